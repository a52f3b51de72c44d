// Stand-in for Connect SDK's cast/DLNA/Roku device (com.connectsdk:connect-sdk-android), which no registry
// here serves. There is no such device on this machine: one is connected only when a caller connects it.
package com.connectsdk.device;

public class ConnectableDevice {
    private final String friendlyName;
    private boolean connected;

    public ConnectableDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void connect() {
        // Set at once; Connect SDK connects asynchronously and tells its listeners.
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
