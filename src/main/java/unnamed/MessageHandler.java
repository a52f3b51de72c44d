/*
 * Subclasses supply createState, handleLine and finish; each numeric reply is passed to handle,
 * which routes it by code to the state of its key. A state lives in states from its first line
 * until its end code arrives, so a key whose end code never comes stays there.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Gathers a run of numeric replies into one state per key (a channel or nick): each line code adds
 * a line to the key's state, made on first use, and the end code finishes it. Codes of the first
 * array that are neither are claimed and ignored.
 */
public abstract class MessageHandler {
    /**
     * codes lists every code the handler claims, lineCodes the codes that add a line, and end the
     * code that closes a key's run.
     */
    public int[] codes;
    public int[] lineCodes;
    public int end;
    public final Map<String, Object> states = new HashMap<>();

    public MessageHandler(int[] codes, int[] lineCodes, int end) {
        this.codes = codes;
        this.lineCodes = lineCodes;
        this.end = end;
    }

    public MessageHandler(int[] codes, int lineCode, int end) {
        this(codes, new int[] { lineCode }, end);
    }

    public abstract Object createState(String name);

    public abstract void handleLine(Object state, int code, String prefix, String line);

    public abstract void finish(Object state);

    /** The key of a line: the word after our nick, or "" when there is none. */
    public String channelNameFrom(int code, String prefix, String text) {
        // Splits the prefix on whitespace and skips its first word, so a prefix "mynick #chan"
        // gives the key "#chan". An empty prefix makes the first nextToken throw
        // NoSuchElementException.
        StringTokenizer st = new StringTokenizer(prefix);
        st.nextToken();
        return st.hasMoreTokens() ? st.nextToken() : "";
    }

    /** Returns whether the code is one of this handler's. */
    public boolean handle(int code, String prefix, String suffix) {
        // A code that is both a line code and the end code adds its line and then finishes, in the
        // same call.
        boolean line = contains(lineCodes, code);
        // Other codes create no state; they are claimed only if they are listed in codes.
        if (!line && code != end)
            return contains(codes, code);
        String key = channelNameFrom(code, prefix, suffix);
        Object state = states.get(key);
        // State is made on first use, so an end code with no lines before it still calls
        // createState and then finish on a fresh state.
        if (state == null) {
            state = createState(key);
            states.put(key, state);
        }
        if (line)
            handleLine(state, code, prefix, suffix);
        if (code == end) {
            // Removed before finish, so the next run for the same key starts fresh even if finish
            // throws.
            states.remove(key);
            finish(state);
        }
        return true;
    }

    private static boolean contains(int[] codes, int code) {
        for (int c : codes) {
            if (c == code)
                return true;
        }
        return false;
    }

    public static String removeFirstWord(String s) {
        return ReplyDispatcher.removeFirstWord(s);
    }
}
