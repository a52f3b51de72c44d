package unnamed;

import android.os.Build;

import java.util.LinkedList;
import java.util.List;

public class ErrorReporter {
    /**
     * Splits a message on the CTCP delimiter \u0001: even tokens are plain text, odd tokens CTCP
     * commands. Empty tokens are null, so "\u0001ACTION waves\u0001" gives [null, "ACTION waves", null].
     */
    public static LinkedList<String> tokenize(String message) {
        LinkedList<String> tokens = new LinkedList<>();
        int start = 0;
        while (true) {
            int end = message.indexOf('\u0001', start);
            String token = end < 0 ? message.substring(start) : message.substring(start, end);
            tokens.add(token.length() == 0 ? null : token);
            if (end < 0)
                return tokens;
            start = end + 1;
        }
    }

    /** Throws a NullPointerException with the message when the value is null. */
    public static <T> T checkNotNull(T value, Object message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }

    /** Throws an IllegalArgumentException with the message when the text is null or empty. */
    public static String checkNotEmpty(String value, Object message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
        return value;
    }

    /** The items joined by single spaces, as an OAuth scope; null for no items. */
    public static String iterableToString(List<String> items) {
        return items == null || items.isEmpty() ? null : String.join(" ", items);
    }

    /** Whether android.system.Os (setenv, unsetenv) is there: Android 5.0 and later. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
