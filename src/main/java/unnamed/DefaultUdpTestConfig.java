/*
 * A UdpTestConfig built from fixed literal arguments rather than from any caller input.
 */
package unnamed;

import org.json.JSONObject;

public class DefaultUdpTestConfig extends UdpTestConfig {
    public DefaultUdpTestConfig() {
        // Starts with an empty JSON object and all three flags false.
        super(new JSONObject(), false, false, false);
    }
}
