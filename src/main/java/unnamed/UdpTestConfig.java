/*
 * Reads one UDP test's parameters from JSON and uses defaults for missing keys. The three flags
 * come from the caller, not from the JSON.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A UDP packet-train test: packetCount bursts of burstSize packets of packetSize bytes, one burst
 * every sendInterval ms, to host:remotePort from localPort (0: any); duration ms to wait for
 * replies after the last send.
 */
public class UdpTestConfig extends TestConfig {
    public final int packetCount;
    public final int burstSize;
    public final int packetSize;
    public final long sendInterval;
    public final long duration;
    public final String host;
    public final int remotePort;
    public final int localPort;
    public final boolean randomPayload;
    public final boolean useHeaderSizeInTimeout;
    public final boolean accountForDuplication;
    public final boolean useScheduler;

    public UdpTestConfig(JSONObject json, boolean useHeaderSizeInTimeout, boolean accountForDuplication, boolean useScheduler) {
        super(json.optString("name", "udp"));
        // Defaults to 0 bursts, so without packet_count the receiver expects no replies and
        // returns at once.
        packetCount = json.optInt("packet_count", 0);
        // Example: {"packet_count":10,"burst_size":5,"packet_size":100} gives 50 packets of 100
        // bytes in ten bursts.
        burstSize = json.optInt("burst_size", 1);
        packetSize = json.optInt("packet_size", 0);
        sendInterval = json.optLong("send_interval", 0L);
        // The wait for replies defaults to 2000 ms.
        duration = json.optLong("duration", 2000L);
        host = json.optString("host", "");
        remotePort = json.optInt("remote_port", 0);
        localPort = json.optInt("local_port", 0);
        randomPayload = json.optBoolean("random_payload", false);
        this.useHeaderSizeInTimeout = useHeaderSizeInTimeout;
        this.accountForDuplication = accountForDuplication;
        this.useScheduler = useScheduler;
    }
}
