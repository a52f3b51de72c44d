/*
 * Runnable that checks whether the service's playlist server has both a server socket and a
 * thread, and calls start only when one of them is missing. A run while the server is already up
 * therefore does nothing.
 */
package unnamed;

import com.cyledex.screenstream.service.ScreenStreamService;

import java.io.IOException;

/**
 * Starts the playlist server unless it is already running.
 */
public class PlaylistServerStarter implements Runnable {

    /**
     * The service whose playlistServer is checked and started, and whose message receives any
     * start failure.
     */
    public final ScreenStreamService service;

    public PlaylistServerStarter(final ScreenStreamService serviceValue) {
        super();

        service = serviceValue;
    }

    @Override
    public void run() {

        // Running means both socket and thread are set. If either is null, start is called.
        boolean isRunning = service.playlistServer.serverSocket != null && service.playlistServer.thread != null;

        if (!isRunning) {
            try {
                service.playlistServer.start();
            } catch (IOException e) {
                // A start failure is reported through the service message instead of being thrown.
                service.setMessage(e.getMessage());
            }
        }
    }
}
