/*
 * Holds one fee together with its payment details for a student, all as strings. This covers the
 * fee amount, penalty, currency symbol, due date and recurrence interval, plus the date paid,
 * payment method, amount paid, remaining balance and status. Because every amount is text, any
 * arithmetic, such as checking that amount paid plus remaining balance equals the fee amount, must
 * parse the values first, and this class never checks that the figures agree. Create it complete
 * with the fifteen-argument constructor, or empty and filled through setters.
 */
package jallera.com.sms.Model;

public class Fees {
    /**
     * These fields have no access modifier, so they are package-private. Any class in
     * jallera.com.sms.Model can read or change them directly, bypassing the setters. Amounts keep
     * whatever formatting was supplied; a value like "1,500.00" would need its separator removed
     * before Double.parseDouble accepts it.
     */
    String id,feetitle,feeamount,currencysymbol,penaltyfee,classlevel,feemethod,duedate,intervalofrecurrence,date_paid,
           method_of_payment,amountpaid,remainingbalance,paymentstatus,studentid;

    /**
     * All fifteen fields start null, including id and studentid, unlike the models here whose int
     * ids default to 0.
     */
    public Fees(){
        super();
    }

    /**
     * Every parameter is a String, so the compiler cannot catch a swapped pair such as amountpaid
     * and remainingbalance. The values simply land in each other's fields.
     */
    public Fees(String id,String feetitle,String feeamount,String currencysymbol,String penaltyfee,
                String classlevel,String feemethod,String duedate,String intervalofrecurrence,
                String date_paid,String method_of_payment,String amountpaid,String remainingbalance,
                String paymentstatus,String studentid){
        this.id = id;
        this.feetitle = feetitle;
        this.feeamount = feeamount;
        this.currencysymbol = currencysymbol;
        this.penaltyfee = penaltyfee;
        this.classlevel = classlevel;
        this.feemethod = feemethod;
        this.duedate = duedate;
        this.intervalofrecurrence = intervalofrecurrence;
        this.date_paid = date_paid;
        this.method_of_payment = method_of_payment;
        this.amountpaid = amountpaid;
        this.remainingbalance = remainingbalance;
        this.paymentstatus = paymentstatus;
        this.studentid = studentid;
    }

    public String getStudentid() {
        return studentid;
    }

    public void setStudentid(String studentid) {
        this.studentid = studentid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFeetitle() {
        return feetitle;
    }

    public void setFeetitle(String feetitle) {
        this.feetitle = feetitle;
    }

    public String getFeeamount() {
        return feeamount;
    }

    public void setFeeamount(String feeamount) {
        this.feeamount = feeamount;
    }

    public String getCurrencysymbol() {
        return currencysymbol;
    }

    public void setCurrencysymbol(String currencysymbol) {
        this.currencysymbol = currencysymbol;
    }

    public String getPenaltyfee() {
        return penaltyfee;
    }

    public void setPenaltyfee(String penaltyfee) {
        this.penaltyfee = penaltyfee;
    }

    public String getClasslevel() {
        return classlevel;
    }

    public void setClasslevel(String classlevel) {
        this.classlevel = classlevel;
    }

    public String getFeemethod() {
        return feemethod;
    }

    public void setFeemethod(String feemethod) {
        this.feemethod = feemethod;
    }

    public String getDuedate() {
        return duedate;
    }

    public void setDuedate(String duedate) {
        this.duedate = duedate;
    }

    public String getIntervalofrecurrence() {
        return intervalofrecurrence;
    }

    public void setIntervalofrecurrence(String intervalofrecurrence) {
        this.intervalofrecurrence = intervalofrecurrence;
    }

    public String getDate_paid() {
        return date_paid;
    }

    public void setDate_paid(String date_paid) {
        this.date_paid = date_paid;
    }

    public String getMethod_of_payment() {
        return method_of_payment;
    }

    public void setMethod_of_payment(String method_of_payment) {
        this.method_of_payment = method_of_payment;
    }

    public String getAmountpaid() {
        return amountpaid;
    }

    public void setAmountpaid(String amountpaid) {
        this.amountpaid = amountpaid;
    }

    public String getRemainingbalance() {
        return remainingbalance;
    }

    public void setRemainingbalance(String remainingbalance) {
        this.remainingbalance = remainingbalance;
    }

    public String getPaymentstatus() {
        return paymentstatus;
    }

    public void setPaymentstatus(String paymentstatus) {
        this.paymentstatus = paymentstatus;
    }
}
