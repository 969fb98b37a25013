package jallera.com.sms.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Message dialogs and the date and time texts the screens send to the backend.
 */
public class Utilities {

    private static Utilities instance;

    /**
     * There is a single instance, and the context argument plays no part in it.
     */
    public static synchronized Utilities getInstance(Context context) {
        if (instance == null) {
            instance = new Utilities();
        }
        return instance;
    }

    /** Shows a message (an error or a success) with an OK button. */
    public void dialogError(Context context, String message) {
        // The context must be an Activity, since a dialog cannot be shown from the application
        // context.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /** Date of a comment, read back by CommentsAdapter as "yy-MM-dd HH:mm:ss". */
    public static String getCurrentDate() {
        // The two-digit year must stay in step with the pattern CommentsAdapter parses.
        return now("yy-MM-dd");
    }

    public static String getCurrentTime() {
        return now("HH:mm:ss");
    }

    /**
     * Event dates use a four-digit year, unlike comment dates.
     */
    public static String getCurrentEventDate() {
        return now("yyyy-MM-dd");
    }

    public static String getCurrentEventTime() {
        return now("HH:mm:ss");
    }

    /** Last-seen date, shown as it is. */
    public String getCurrentOnlineDate() {
        return now("dd MMM yyyy");
    }

    public String getCurrentOnlineTime() {
        // This is a 12-hour clock with an AM/PM marker, so it does not sort as text.
        return now("hh:mm a");
    }

    private static String now(String pattern) {
        // Locale.US keeps ASCII digits and English month names on any device language. The time
        // zone is the device's. A new formatter is made per call because SimpleDateFormat is not
        // thread-safe.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
