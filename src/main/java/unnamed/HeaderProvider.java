/*
 * Builder's headers map can be handed to the constructor, which copies it into a read-only map.
 * Later changes to the source never reach getHeaders, and insertion order is kept.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Fixed request headers; a new Builder starts with the device's User-Agent. */
public final class HeaderProvider implements ServiceContract {
    private final Map<String, String> headers;

    public HeaderProvider(Map<String, String> headers) {
        this.headers = Collections.unmodifiableMap(new LinkedHashMap<>(headers));
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    public static final class Builder {
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Builder() {
            String agent = System.getProperty("http.agent");
            if (!TextUtils.isEmpty(agent)) {
                // Header values must be printable ASCII; anything else becomes '?'.
                StringBuilder safe = new StringBuilder(agent.length());
                for (char c : agent.toCharArray()) {
                    // For example, a tab is kept, a newline or DEL (0x7f) becomes '?', and each
                    // non-ASCII char becomes a single '?'.
                    safe.append((c > '\u001f' || c == '\t') && c < '\u007f' ? c : '?');
                }
                headers.put("User-Agent", safe.toString());
            }
        }
    }
}
