/*
 * Runs a one-shot throughput test on a background thread. start reads the server URL and byte
 * counts from the shared test config and records the network and operator. It then runs download
 * and upload in sequence; each times its transfer with System.nanoTime and stores its byte count
 * and speed in settings. Any exception ends the run and only its text is kept. Afterwards
 * manualRun is cleared and every listener's onComplete is called on that same thread;
 * SpeedSettings then turns the values into ContentValues columns.
 */
package unnamed;

import android.content.ContentValues;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The speed test: downloads and uploads the configured byte counts from and to the configured
 * server (settings speed_url, speed_download_bytes, speed_upload_bytes) on its own thread, then
 * tells its listeners. The speeds are in kbit/s.
 */
public class MeasurementMonitor {
    /**
     * Cleared at the end of every run; being volatile, the new value is seen by other threads
     * without locking.
     */
    public static volatile boolean manualRun;

    public final TelephonyEventSource telephonyEventSource;
    public final ConnectivityTracker connectivityTracker;
    public final RecordProvider recordProvider;
    /**
     * CopyOnWriteArrayList lets listeners be added or removed while the test thread is iterating
     * them to call onComplete.
     */
    public final List<CompletionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Shared by all runs and written field by field, so a field the current run does not reach
     * keeps the value from an earlier run.
     */
    public final SpeedSettings settings = new SpeedSettings();

    /**
     * The first and third arguments are not stored.
     */
    public MeasurementMonitor(Object unused, TelephonyEventSource telephonyEventSource, Object unused2,
                              ConnectivityTracker connectivityTracker, RecordProvider recordProvider) {
        this.telephonyEventSource = telephonyEventSource;
        this.connectivityTracker = connectivityTracker;
        this.recordProvider = recordProvider;
    }

    /**
     * Returns at once and does not read the instruction; each call starts a new thread that writes
     * into the same settings object.
     */
    public void start(RoutineInstruction instruction) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read from the TestConfigProvider singleton when the thread runs, so a config
                // change applies to the next run.
                JsonWrapper config = TestConfigProvider.getInstance().config.settings;
                settings.host = config.object.optString("speed_url", "");
                settings.networkConnectionType = connectivityTracker.getNetworkType();
                settings.networkType = telephonyEventSource.getNetworkType();
                settings.operatorName = recordProvider.getOperatorName();
                try {
                    // Upload runs only after download returns normally, so a download failure
                    // skips it. The defaults are 1,000,000 bytes down and 500,000 bytes up.
                    download(settings.host, config.object.optLong("speed_download_bytes", 1000000L));
                    upload(settings.host, config.object.optLong("speed_upload_bytes", 500000L));
                } catch (Exception e) {
                    // The listeners are still notified after a failure; the run's outcome is told
                    // apart only by this text.
                    settings.error = e.toString();
                }
                manualRun = false;
                for (CompletionListener listener : listeners) {
                    listener.onComplete();
                }
            }
        }, "SpeedTest").start();
    }

    /**
     * Asks the server for the byte count as a query parameter and counts what actually arrives.
     * The stored count is the received one, not the requested one, and the timing includes
     * connecting.
     */
    public void download(String url, long bytes) throws Exception {
        long start = System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "?bytes=" + bytes).openConnection();
        long read = 0;
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[16384];
            int n;
            // The data is discarded; only the number of bytes is summed.
            while ((n = in.read(buffer)) > 0) {
                read += n;
            }
        } finally {
            // In finally, so the connection is closed even when reading throws.
            connection.disconnect();
        }
        settings.downloadBytes = read;
        settings.downloadSpeed = kbps(read, System.nanoTime() - start);
    }

    /**
     * Posts the given number of bytes taken from a buffer that is never filled, so every byte sent
     * is zero. The timing covers connecting, sending and waiting for the reply.
     */
    public void upload(String url, long bytes) throws Exception {
        long start = System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        // Fixed-length streaming sends a Content-Length and streams the body without holding all
        // of it in memory; the loop below must write exactly bytes bytes.
        connection.setFixedLengthStreamingMode(bytes);
        byte[] buffer = new byte[16384];
        try (OutputStream out = connection.getOutputStream()) {
            // Writes full 16384-byte chunks and then a shorter last one. For 500,000 bytes that is
            // 30 chunks of 16384, which is 491,520 bytes, and then 8,480 bytes.
            for (long left = bytes; left > 0; left -= buffer.length) {
                out.write(buffer, 0, (int) Math.min(buffer.length, left));
            }
        }
        // Reading the response code waits for the server's reply. Any status outside 200 to 299
        // throws and ends the run through the catch in start.
        if (connection.getResponseCode() / 100 != 2) {
            throw new java.io.IOException("upload answered " + connection.getResponseCode());
        }
        connection.disconnect();
        // The requested count is stored, since all of it was written before the reply.
        settings.uploadBytes = bytes;
        settings.uploadSpeed = kbps(bytes, System.nanoTime() - start);
    }

    /**
     * Bits per millisecond, which equals kbit/s. For example, 1,000,000 bytes in 2 s gives
     * 8,000,000 × 1,000,000 / 2,000,000,000 = 4000. A duration of zero or less yields 0 instead of
     * an infinite or negative speed.
     */
    private static double kbps(long bytes, long nanos) {
        return nanos <= 0 ? 0 : bytes * 8.0 * 1000000.0 / nanos;
    }

    /**
     * The speed test's values.
     */
    public static class SpeedSettings implements ContentValuesProvider {
        public String host;
        public long downloadBytes;
        public long uploadBytes;
        public double downloadSpeed;
        public double uploadSpeed;
        public int networkConnectionType;
        public int networkType;
        public String operatorName;
        public String error;

        @Override
        public MonitorScheduler.Trigger getTrigger() {
            return MonitorScheduler.Trigger.EMPTY;
        }

        @Override
        public ContentValues fillValues(ContentValues values) {
            values.put("SPEED_HOST", host);
            values.put("DL_BYTES", downloadBytes);
            values.put("UL_BYTES", uploadBytes);
            values.put("DL_SPEED", downloadSpeed);
            values.put("UL_SPEED", uploadSpeed);
            values.put("NETWORK_CONNECTION_TYPE", networkConnectionType);
            values.put("NETWORK_TYPE_INT", networkType);
            values.put("OPERATOR_NAME", operatorName);
            values.put("SPEED_ERROR", error);
            return values;
        }
    }
}
