package unnamed;

/**
 * multicast related constants
 */
public final class MdnsConstants {

    /**
     * allows to override the port to be used
     */
    public static final int port = Integer.parseInt(System.getProperty("net.mdns.port", "5353"));

}
