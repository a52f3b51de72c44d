/*
 * Holds two int codes fixed at construction. NetworkMonitor and NetworkReceiverListener copy them
 * into the TYPE and SUBTYPE event parameters.
 */
package unnamed;

/**
 * A network event's connection type and subtype (ConnectivityManager / TelephonyManager values).
 */
public class NetworkInfo {
    public final int type;
    public final int subtype;

    public NetworkInfo(int type, int subtype) {
        this.type = type;
        this.subtype = subtype;
    }
}
