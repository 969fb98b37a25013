/*
 * Stand-in for the payment service (the outside billing provider that takes the money; it is not
 * rebuilt here). It charges nothing and answers unpaid, unless a test's own call to
 * answerPaidForTests(true) has set it to answer paid. Nothing in the app sets that answer.
 */
package com.example.billing;

public final class PaymentService {

    private static boolean answerPaid;

    private PaymentService() {
    }

    /** Asks the service to take the amount for the reference; true when it was paid. */
    public static boolean pay(String reference, String amount) {
        return answerPaid;
    }

    /** For tests only: the answer every later payment gets. */
    public static void answerPaidForTests(boolean paid) {
        answerPaid = paid;
    }
}
