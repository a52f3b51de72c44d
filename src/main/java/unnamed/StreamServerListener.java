/*
 * Answers StreamServer.Listener queries by reading ScreenStreamService fields at call time, so the
 * server always sees the current codec, format, device name and address, not values copied at
 * construction. The service also serves as the Context and receives setMessage.
 */
package unnamed;

import android.content.Context;

import com.cyledex.screenstream.service.ScreenStreamService;

/**
 * The streaming service as its HTTP viewer server sees it: settings context, codec, container,
 * cast target and address, and the status messages for clients coming and going.
 */
public class StreamServerListener implements StreamServer.Listener {

    public final ScreenStreamService owner;

    public StreamServerListener(ScreenStreamService owner) {
        this.owner = owner;
    }

    @Override
    public Context getContext() {
        return owner;
    }

    @Override
    public int getVideoCodec() {
        return owner.videoCodec;
    }

    @Override
    public String getStreamFormat() {
        return owner.streamFormat;
    }

    @Override
    public String getDeviceName() {
        return owner.deviceName;
    }

    @Override
    public boolean isCasting() {
        // The server counts the service as casting exactly when it holds a non-null castDevice.
        return owner.castDevice != null;
    }

    @Override
    public String getHostAddress() {
        return owner.ipAddress;
    }

    @Override
    public void setMessage(String message) {
        owner.setMessage(message);
    }
}
