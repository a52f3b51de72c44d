package unnamed;

import org.json.JSONObject;

public class DataPayload extends UdpTestConfig {
    public DataPayload() {
        // Starts with an empty JSON object and all three flags false.
        super(new JSONObject(), false, false, false);
    }
}
