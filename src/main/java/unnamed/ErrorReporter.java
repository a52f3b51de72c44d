package unnamed;

import java.util.LinkedList;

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
}
