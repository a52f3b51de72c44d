// Stand-in for the AppLovin SDK's core (com.applovin.impl.sdk.j, not served here): its logger and the settings
// the ad server sent, each read with its key's default when not sent.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class SdkCore {
    public final SdkLogger logger = new SdkLogger();
    public final Map<String, Object> settings = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getSetting(SdkSettings<T> key) {
        Object value = settings.get(key.name);
        return value != null ? (T) value : key.defaultValue;
    }
}
