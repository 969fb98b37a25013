package jallera.com.sms.standin;

import java.util.Map;

/** Stand-in backend actions for books, likes and comments. */
final class LibraryActions {
    private LibraryActions() {}

    static void register(Map<String, Action> actions) {
    }
}
