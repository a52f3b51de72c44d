// Stand-in for the app's native GStreamer pipeline (libScreenStream.so on libgstreamer_android.so), which can't be
// had here; ShadowScreenStreamService routes the service's native methods to it. It keeps the settings given by
// nativeUpdateData, reports back through the service's own callbacks (configureMediaEncoder and
// configureInternalAudioRecorder once a capture is granted, onGStreamerInitialized, setMessage with the
// STATE//, RECORD_STATE// and CLIENT_ messages), and carries the encoded video the service writes: in TCP mode (1)
// and HTTP mode (4, where the service passes its port + 1 for the HTTP relay) to every client of a TCP server on
// the given port, in file mode (6) to a file in the recording folder, in playlist mode (5) to HLS segments of one
// second's buffers in files/www (which the service's PlaylistServer serves), each named in its playlist.m3u8 as
// it is closed, the last five listed. It does not mux: clients, files and segments get the codec header
// (nativeSaveFormat) followed by the encoded video buffers. RTSP (2) and RTMP (3) streams are not sent anywhere;
// their states run as with the pipeline, and an RTMP stream counts as received at its address by the YouTube
// stand-in (YouTubeLive) while it plays.
package org.freedesktop.gstreamer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativePipeline {
    // The settings last given by nativeUpdateData, by the names of its parameters.
    public final Map<String, Object> settings = new HashMap<>();
    private final Object service;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private byte[] header = new byte[0];
    private ServerSocket server;
    private Thread accepting;
    private OutputStream file;
    private String filePath;
    private File hls;
    private OutputStream segment;
    private int segments;
    private int segmentBuffers;
    private boolean initialized;
    private boolean muted;
    private long playingSince = -1;
    private long runningTime;
    private long audioBytes;

    public NativePipeline(Object service) {
        this.service = service;
    }

    private void call(String method, Object... args) {
        main.post(() -> invoke(method, args));
    }

    private void invoke(String method, Object... args) {
        try {
            for (Method m : service.getClass().getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    m.invoke(service, args);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private int mode() {
        Object mode = settings.get("networkMode");
        return mode == null ? 0 : (Integer) mode;
    }

    public synchronized void init() {
        finish();
        try {
            if (mode() == 1 || mode() == 4) {
                server = new ServerSocket((Integer) settings.get("port"));
                Thread accept = new Thread(this::accept, "pipeline-server");
                accept.setDaemon(true);
                accept.start();
                accepting = accept;
            } else if (mode() == 6) {
                String format = String.valueOf(settings.get("streamFormat"));
                File dir = new File(String.valueOf(settings.get("recordingPath")));
                dir.mkdirs();
                File out = new File(dir, "Recording_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                        .format(new Date()) + "." + (format.isEmpty() ? "mp4" : format.replace("mpeg-ts", "ts")));
                file = new FileOutputStream(out);
                filePath = out.getAbsolutePath();
            } else if (mode() == 5) {
                hls = new File(((android.content.Context) service).getFilesDir(), "www");
                hls.mkdirs();
                new File(hls, "playlist.m3u8").delete();
                segments = segmentBuffers = 0;
            }
        } catch (IOException | RuntimeException e) {
            finish();
            call("setMessage", mode() == 6 ? "ERROR//error_recording_file" : "ERROR//error_server_port");
            return;
        }
        initialized = true;
        runningTime = 0;
        // With a screen capture granted, the pipeline has the service's Java encoder and internal audio recorder
        // feed it (their JNI callbacks).
        main.post(() -> {
            try {
                if (service.getClass().getField("mediaProjection").get(service) != null) {
                    invoke("configureMediaEncoder");
                    invoke("configureInternalAudioRecorder");
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        call("onGStreamerInitialized");
        call("setMessage", "STATE//READY");
    }

    private void accept() {
        ServerSocket socket = server;
        while (socket != null && !socket.isClosed()) {
            try {
                Socket client = socket.accept();
                synchronized (this) {
                    client.getOutputStream().write(header);
                }
                clients.add(client);
                if (mode() == 1) {
                    call("setMessage", "CLIENT_ADDED//" + client.getInetAddress().getHostAddress());
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    public boolean isUsed() {
        return initialized;
    }

    public synchronized void play() {
        if (initialized) {
            if (playingSince < 0) {
                playingSince = SystemClock.elapsedRealtime();
            }
            if (mode() == 3) {
                unnamed.YouTubeLive.ingestStarted(String.valueOf(settings.get("streamUrl")));
            }
            call("setMessage", "STATE//PLAYING");
        }
    }

    public synchronized void pause() {
        if (initialized) {
            if (playingSince >= 0) {
                runningTime += SystemClock.elapsedRealtime() - playingSince;
                playingSince = -1;
            }
            call("setMessage", "STATE//PAUSED");
        }
    }

    public synchronized long runningTime() {
        return runningTime + (playingSince >= 0 ? SystemClock.elapsedRealtime() - playingSince : 0);
    }

    public synchronized boolean toggleMute() {
        muted = !muted;
        return muted;
    }

    public synchronized void saveFormat(byte[] header1, int length1, byte[] header2, int length2) {
        header = new byte[length1 + length2];
        System.arraycopy(header1, 0, header, 0, length1);
        if (header2 != null) {
            System.arraycopy(header2, 0, header, length1, length2);
        }
        write(header);
    }

    public synchronized void writeVideo(ByteBuffer data, int size) {
        byte[] bytes = new byte[size];
        ByteBuffer view = data.duplicate();
        view.get(bytes, 0, Math.min(size, view.remaining()));
        write(bytes);
        if (hls != null) {
            segment(bytes);
        }
    }

    // Playlist mode: a segment holds a second's buffers (by the frame rate); once closed, the playlist names it.
    private void segment(byte[] bytes) {
        try {
            if (segment == null) {
                segment = new FileOutputStream(new File(hls, "segment" + segments + ".ts"));
                segment.write(header);
            }
            segment.write(bytes);
            if (++segmentBuffers >= (Integer) settings.get("framerate")) {
                segment.close();
                segment = null;
                segmentBuffers = 0;
                new File(hls, "segment" + (++segments - 10) + ".ts").delete();
                StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n"
                        + "#EXT-X-MEDIA-SEQUENCE:" + Math.max(0, segments - 5) + "\n");
                for (int i = Math.max(0, segments - 5); i < segments; i++) {
                    playlist.append("#EXTINF:1.0,\nsegment").append(i).append(".ts\n");
                }
                File next = new File(hls, "playlist.m3u8.tmp");
                Files.write(next.toPath(), playlist.toString().getBytes(StandardCharsets.US_ASCII));
                Files.move(next.toPath(), new File(hls, "playlist.m3u8").toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            call("setMessage", "ERROR//error_recording_file");
        }
    }

    public synchronized void writeAudio(int size) {
        audioBytes += size;
    }

    private void write(byte[] bytes) {
        try {
            if (file != null) {
                file.write(bytes);
            }
        } catch (IOException e) {
            call("setMessage", "ERROR//error_recording_file");
        }
        for (Socket client : clients) {
            try {
                client.getOutputStream().write(bytes);
            } catch (IOException e) {
                clients.remove(client);
                if (mode() == 1) {
                    call("setMessage", "CLIENT_REMOVED//" + client.getInetAddress().getHostAddress());
                }
            }
        }
    }

    // Sends a command to a helper server on this device, if one listens.
    public static void sendCommand(int port, String command) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.getOutputStream().write(command.getBytes("US-ASCII"));
        } catch (IOException ignored) {
        }
    }

    // End of stream: a recording is closed and reported as saved.
    public synchronized void sendEos() {
        String saved = file != null ? filePath : null;
        finish();
        if (saved != null) {
            call("setMessage", "RECORD_STATE//NOTIFY//" + saved);
        }
    }

    public synchronized void finish() {
        if (initialized && mode() == 3) {
            unnamed.YouTubeLive.ingestStopped(String.valueOf(settings.get("streamUrl")));
        }
        initialized = false;
        playingSince = -1;
        try {
            if (file != null) {
                file.close();
            }
            if (segment != null) {
                segment.close();
            }
            if (server != null) {
                server.close();
                // the port is free only once the thread blocked in accept has woken and let go of it
                if (accepting != Thread.currentThread()) {
                    accepting.join(1000);
                }
            }
            for (Socket client : clients) {
                client.close();
            }
        } catch (IOException | InterruptedException ignored) {
        }
        file = null;
        segment = null;
        hls = null;
        server = null;
        clients.clear();
    }
}
