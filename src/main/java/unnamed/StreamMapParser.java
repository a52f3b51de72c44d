/*
 * Scans a page with a regular expression for every quoted stream-map value. It turns the
 * JSON-escaped ampersands into real ones, then splits the value into comma entries and each entry
 * into key=value parameters, keeping only itag and url.
 */
package unnamed;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a watch page's stream maps ("url_encoded_fmt_stream_map" and "adaptive_fmts": comma
 * separated entries of itag=..&url=..) into itag to URL (still URL-encoded).
 */
public class StreamMapParser {
    /**
     * The value is taken as a run of characters that are not quotes, so the match ends at the
     * first quote, even an escaped one.
     */
    private static final Pattern MAP = Pattern.compile("\"(url_encoded_fmt_stream_map|adaptive_fmts)\"\\s*:\\s*\"([^\"]*)\"");

    public HashMap<Integer, String> parse(String page) {
        HashMap<Integer, String> streams = new HashMap<>();
        Matcher matcher = MAP.matcher(page);
        while (matcher.find()) {
            // The six-character escape text is replaced before splitting on &; otherwise each
            // entry would remain a single parameter.
            for (String entry : matcher.group(2).replace("\\u0026", "&").split(",")) {
                Integer itag = null;
                String url = null;
                for (String param : entry.split("&")) {
                    // Splits at the first =, so url=a=b keeps a=b as the value. Parameters without
                    // = are skipped.
                    int eq = param.indexOf('=');
                    if (eq < 0) {
                        continue;
                    }
                    String key = param.substring(0, eq);
                    if (key.equals("itag")) {
                        try {
                            // A non-numeric itag leaves itag null, which drops the entry.
                            itag = Integer.valueOf(param.substring(eq + 1));
                        } catch (NumberFormatException ignored) {
                        }
                    } else if (key.equals("url")) {
                        url = param.substring(eq + 1);
                    }
                }
                // Entries without both itag and url are dropped. A later entry with the same itag
                // overwrites an earlier one; for example, itag=18&url=abc then itag=18&url=xyz
                // leaves 18 mapped to xyz.
                if (itag != null && url != null) {
                    streams.put(itag, url);
                }
            }
        }
        return streams;
    }
}
