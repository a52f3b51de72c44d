/*
 * Parses a mode string into three arrays of equal length, one entry per mode letter.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A mode change "+o-v nick1 nick2" as parallel arrays: one sign, letter and parameter per mode.
 * Modes without a parameter get null.
 */
public class ModeString {
    public char[] signs;
    public char[] letters;
    public String[] params;

    public ModeString(String modes) {
        StringTokenizer st = new StringTokenizer(modes);
        // Only the first token holds the flags; the remaining tokens are parameters, taken in
        // order.
        String flags = st.hasMoreTokens() ? st.nextToken() : "";
        StringBuilder s = new StringBuilder();
        StringBuilder l = new StringBuilder();
        List<String> p = new ArrayList<>();
        // Letters that come before any sign count as '+'.
        char sign = '+';
        for (char c : flags.toCharArray()) {
            if (c == '+' || c == '-') {
                sign = c;
                continue;
            }
            s.append(sign);
            l.append(c);
            // The listed letters always take a parameter, and l takes one only when set, since
            // removing a limit needs none. For "+o-v a b" this gives signs ['+','-'], letters
            // ['o','v'] and params ["a","b"].
            boolean takes = "ovbkeIhqa".indexOf(c) >= 0 || (c == 'l' && sign == '+');
            // When the parameters run out, the mode gets null rather than an error.
            p.add(takes && st.hasMoreTokens() ? st.nextToken() : null);
        }
        signs = s.toString().toCharArray();
        letters = l.toString().toCharArray();
        params = p.toArray(new String[0]);
    }
}
