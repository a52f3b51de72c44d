/*
 * Holds one process-wide ServerConfig, filled at construction from a cached default_config.json,
 * and picks tests from it at random. getRandomTestConfig chooses uniformly among the configured
 * UDP tests, getWeightedTest chooses a measurement test by the weights in its entries, and
 * shouldUseUdp flips a percentage coin; each falls back to a default object or false when the
 * configuration is missing or malformed. exoPlayerLabels maps the four video-test measurement
 * types to label strings.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestConfigProvider {
    public static Map<MeasurementType, String> exoPlayerLabels = new HashMap<>();

    public enum LatencyBucket {
        MAX_LATENCY_THRESHOLD, UNKNOWN
    }

    static {
        exoPlayerLabels.put(MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST, "ExoPlayer-youtube");
        exoPlayerLabels.put(MeasurementType.CORE_X_OPENSIGNAL_EXOPLAYER_VIDEOTEST, "ExoPlayer-opensignal");
        exoPlayerLabels.put(MeasurementType.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST, "ExoPlayer-facebook");
        exoPlayerLabels.put(MeasurementType.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST, "ExoPlayer-netflix");
    }

    @NonNull
    public final ServerConfig config;

    public static final class InstanceHolder {
        /**
         * The holder class delays construction, and so the file read, until getInstance is first
         * called.
         */
        public static final TestConfigProvider INSTANCE = new TestConfigProvider();
    }

    public static TestConfigProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public TestConfigProvider() {
        config = new ServerConfig();

        loadDefaultConfig();
    }

    public UdpTestConfig getRandomTestConfig() {
        List<UdpTestConfig> testsConfig = new ArrayList<>();
        // A JSON error part-way through keeps the entries parsed before it; a missing tests array
        // leaves the list empty.
        try {
            JSONArray jsonArray = config.udpTests.getArray("tests");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject testJsonConfig = jsonArray.getJSONObject(i);
                // The three flags are read from the udpTests object, not the entry, so all entries
                // share them; each defaults to false.
                testsConfig.add(new UdpTestConfig(testJsonConfig, config.udpTests.getBooleanOr("use_packet_header_size_in_timeout_calculation", false), config.udpTests.getBooleanOr("account_for_packet_duplication", false), config.udpTests.getBooleanOr("use_scheduler_to_send_packets", false)));
            }
        } catch (JSONException e) {
        }

        if (testsConfig.isEmpty()) {
            // With no parsed test a DefaultUdpTestConfig is returned rather than null.
            return new DefaultUdpTestConfig();
        } else {
            int randomIndex = new Random().nextInt(testsConfig.size());
            return testsConfig.get(randomIndex);
        }
    }

    public MeasurementConfig getWeightedTest() {

        List<MeasurementConfig> tests = getTests();
        if (tests.isEmpty()) {
            return new DefaultMeasurementConfig();
        }

        int[] probabilities = new int[tests.size()];
        for (int index = 0; index < tests.size(); index++) {
            MeasurementConfig test = tests.get(index);
            // Each entry's weight fills the same slot in the array passed to
            // WeightedRandom.pickIndex, index for index.
            probabilities[index] = test.weight;
        }

        int pickedTest = WeightedRandom.pickIndex(probabilities);

        MeasurementConfig config;

        try {
            config = tests.get(pickedTest);
        } catch (IndexOutOfBoundsException e) {
            // An index outside the list falls back to the default test config.
            config = new DefaultMeasurementConfig();
        }

        return config;
    }

    @VisibleForTesting
    @NonNull
    public List<MeasurementConfig> getTests() {
        List<MeasurementConfig> tests = new ArrayList<>();
        try {
            JSONArray testsArray = config.measurementTests.getArray("tests");
            for (int i = 0; i < testsArray.length(); i++) {
                JSONObject testJsonObject = testsArray.getJSONObject(i);
                MeasurementConfig test = new MeasurementConfig(testJsonObject);
                tests.add(test);
            }
        } catch (JSONException e) {
        }

        return tests;
    }

    public boolean shouldUseUdp() {
        // Draws 0 to 99; with a threshold of 30 the values 0 to 29 win, about 30 percent of calls,
        // while a missing or unreadable key leaves 0 and the answer is always false.
        int randomNumber = new Random().nextInt(100);
        JSONObject settings = config.settings.object;
        int udpPercentageThreshold = 0;
        try {
            udpPercentageThreshold = settings.getInt("udp_probability_post_speed");
        } catch (Exception e) {
        }
        boolean shouldUseUdp = randomNumber < udpPercentageThreshold;
        return shouldUseUdp;
    }

    public void loadDefaultConfig() {
        FileInputStream fis = null;
        String configText = null;

        // The file is read only when an application context exists and the device timestamp is
        // positive; otherwise config stays as new ServerConfig() left it.
        if (AppContext.context != null && DeviceInfoSource.Holder.INSTANCE.getTimestamp() > 0) {
            try {
                fis = AppContext.context.openFileInput("default_config.json");
                configText = StreamUtils.readToString(fis);

                // Text of 10 characters or fewer is treated as no file.
                if (configText.length() <= 10) {
                    configText = null;
                }
            } catch (Exception e) {
            } finally {
                AppContext.closeQuietly(fis);
            }
        }

        if (configText == null || configText.isEmpty()) {
            return;
        }

        try {
            config.loadFromJson(configText);
        } catch (JSONException e) {
        }
        // apply runs even when loadFromJson threw, since that exception is swallowed above.
        ConfigApplier.apply(config);

    }
}
