/*
 * Which way counted traffic flows: sent from the device, or received by it.
 */
package unnamed;

public enum DataDirection {
    UPLOAD,
    DOWNLOAD
}
