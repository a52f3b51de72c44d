/*
 * URL-decoding that returns null on bad input, plus an http/https scheme check.
 */
package unnamed;

import java.net.URLDecoder;

public class UrlHelper {
    /**
     * The URL-decoded text, or null.
     */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Example: "a%20b+c" gives "a b c"; a malformed escape throws and yields null.
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isValid(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
