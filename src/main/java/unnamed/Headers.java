/*
 * Setting a header again updates its value but keeps the first spelling and position.
 */
package unnamed;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * HTTP headers: values by lower-case name, and the names as first set, in order, for writing.
 */
public class Headers {
    public final Map<String, String> values = new HashMap<String, String>();
    public final Map<String, String> names = new LinkedHashMap<String, String>();

    public void set(String name, String value) {
        String key = name.toLowerCase(Locale.US);
        values.put(key, value);
        // For example, set("Content-Type", a) then set("content-type", b) leaves b as the value
        // and "Content-Type" as the written name.
        if (!names.containsKey(key)) names.put(key, name);
    }
}
