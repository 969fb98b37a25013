/*
 * Sorts the gap between now and a Date into minutes, hours or days, using integer division, so
 * each count is a whole number rounded down.
 */
package jallera.com.sms.utils;

import java.util.Date;

/**
 * How long ago a moment was, in words ("just now", "5 minutes ago", "yesterday", "3 days ago").
 */
public class TimeAgo {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public String getTimeAgo(Date date) {
        long diff = System.currentTimeMillis() - date.getTime();
        // A date in the future gives a negative diff and so also reads "just now".
        if (diff < MINUTE) {
            return "just now";
        } else if (diff < 2 * MINUTE) {
            return "a minute ago";
        } else if (diff < HOUR) {
            // Rounds down: a gap of 3,594,000 ms (59.9 minutes) gives "59 minutes ago".
            return diff / MINUTE + " minutes ago";
        } else if (diff < 2 * HOUR) {
            return "an hour ago";
        } else if (diff < DAY) {
            return diff / HOUR + " hours ago";
        } else if (diff < 2 * DAY) {
            return "yesterday";
        }
        // Any gap of two days or more lands here, e.g. 2.5 days gives "2 days ago".
        return diff / DAY + " days ago";
    }
}
