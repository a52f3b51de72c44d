/*
 * Sends one HTTP POST of the device info JSON, encoded as UTF-8, to the URL in the config's
 * report_url setting, and returns whether it succeeded.
 */
package unnamed;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts the device info as JSON to the config's report_url.
 */
public class ReportTask {
    public final DeviceInfo deviceInfo;
    public final ServerConfig config;

    public ReportTask(DeviceInfo deviceInfo, ServerConfig config) {
        this.deviceInfo = deviceInfo;
        this.config = config;
    }

    public boolean send() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(config.settings.object.getString("report_url")).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            // try-with-resources closes the body stream before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(deviceInfo.json.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            // Any 2xx code counts as sent: 204 / 100 is 2, while 302 / 100 is 3 and fails.
            return code / 100 == 2;
        } catch (Exception e) {
            // Every failure, from a missing report_url to a connection error, becomes false
            // instead of an exception.
            return false;
        }
    }
}
