/*
 * Runs a speed test and builds its result. configure refuses to start while another run is active
 * unless the request is manual, prepares signal, data usage and location sub-measurements, and
 * starts a MeasurementMonitor with a completion listener. That listener merges the monitor
 * settings, each signal listener, an optional location and the data usage into a
 * MeasurementResult, which it inserts into the "speed" table when requested. It then notifies
 * listeners, registers the schedule, and either chains a video or UDP test or finishes. The other
 * methods read and delete rows of the "speed" table.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class SpeedTestModule extends CheckTaskBase implements CheckTask, MeasurementGroup, CursorClient {
    /**
     * Static, so one flag covers all instances: set when a run starts and cleared when the monitor
     * reports completion.
     */
    public static boolean running;
    @NonNull
    public final transient List<CompletionListener> listeners = new CopyOnWriteArrayList<>();
    public SignalStrengthModule rc;
    public LocationMeasurement lc;
    @Nullable
    public MeasurementMonitor monitor;
    public MeasurementResult result;
    public DataUsageMeasurement stats;

    @Override
    public void configure(@NonNull final RoutineInstruction ri) {
        // While a run is active, only a request of type "manual" goes on, and it sets
        // MeasurementMonitor.manualRun; any other request returns without effect.
        if (running) {
            if (ri.type.equals("manual")) {
                MeasurementMonitor.manualRun = true;
            } else {
                return;
            }
        }
        reset();
        running = true;

        // Sub-measurements get a copy with save turned off; the original ri keeps its own save
        // flag, which later decides whether the merged row is inserted.
        RoutineInstruction tri = new RoutineInstruction(ri);
        tri.save = false;

        rc = new SignalStrengthModule();
        rc.configure(tri);

        this.stats = new DataUsageMeasurement();
        this.stats.configure(tri);

        lc = new LocationMeasurement();
        lc.configure(tri);

        ri.startTime = System.currentTimeMillis();
        final TestConfigProvider testConfigProvider = TestConfigProvider.InstanceHolder.INSTANCE;
        ServerConfig config = testConfigProvider.config;

        final ServerConfig configSource = config;
        Context context = AppContext.context;
        ConnectivityTracker connectivityTracker = new ConnectivityTracker(PermissionStatus.InstanceHolder.instance, null);
        TelephonyHelper telephonyHelper = DeviceInfoHolder.telephonyHelper;
        RecordProvider recordProvider = config.isEnabled() ? new LiveRecordProvider(telephonyHelper) : new CachedRecordProvider(telephonyHelper);
        TelephonyEventSource telephonyEventSource = new TelephonyEventSource(context, telephonyHelper);
        monitor = new MeasurementMonitor(null, telephonyEventSource, null, connectivityTracker, recordProvider);
        CompletionListener onComplete = new CompletionListener() {
            @Override
            public void onComplete() {
                // Cleared first, so a new configure can start even if a later step throws.
                running = false;
                Map<TelephonyManager, ContentValuesProvider> results =
                        rc.getResults();
                SpeedTestModule test = SpeedTestModule.this;
                RoutineInstruction finalRequest =
                        ri;
                LocationMeasurement lc = test.lc;
                MeasurementMonitor monitor = test.monitor;
                DataUsageMeasurement stats = test.stats;

                // One merged result is built per TelephonyManager entry, skipping null entries.
                // test.result is overwritten each time, so getSingleResult returns the last one,
                // while each result is inserted when save is set.
                for (ContentValuesProvider contentValuesProvider : results.values()) {
                    if (contentValuesProvider == null) {
                        continue;
                    }
                    SignalStrengthListener result = (SignalStrengthListener) contentValuesProvider;
                    result.tag = finalRequest.type;
                    LocationResult locationResult = (LocationResult) lc.getSingleResult();

                    // Location is attached only when it exists and reports a nonzero accuracy.
                    if (locationResult != null
                            && locationResult.getDetails().getLocation() != null
                            && locationResult.getDetails().getLocation().accuracy != 0) {
                        result.attachments.put(LocationResult.class, locationResult);
                    }

                    MeasurementResult.Builder builder = new MeasurementResult.Builder();
                    builder.add(monitor.settings);
                    builder.add(result);

                    // Data usage is configured again with the original request before its result
                    // is read for each entry.
                    stats.configure(finalRequest);
                    builder.add(stats.getSingleResult());
                    test.result = new MeasurementResult(builder);

                    if (finalRequest.save) {
                        SpeedDatabase.getInstance();
                        MeasurementResult savedResult = test.result;
                        ContentValues values = new ContentValues();
                        Utils.fillBaseValues(values);
                        savedResult.getClass().getSimpleName();
                        savedResult.fillValues(values);
                        SpeedDatabase.database.insert("speed", null, values);
                    }
                }

                // The listener list is copy-on-write, so callbacks that add or remove listeners do
                // not disturb this loop.
                for (CompletionListener cl : listeners) {
                    cl.onComplete();
                }

                SessionState sessionState = SessionState.InstanceHolder.INSTANCE;
                sessionState.serverConfig = configSource;

                // Registers the speed test with Frequency, using the current device info, only
                // when CORE_X_SPEED is enabled in the session.
                if (sessionState.isEnabled(MeasurementType.CORE_X_SPEED)) {
                    DeviceInfo deviceInfo = DeviceInfo.create(DeviceInfoSource.Holder.INSTANCE);
                    Frequency frequency = Frequency.Holder.INSTANCE;
                    frequency.deviceInfo = deviceInfo;
                    frequency.register(MeasurementType.CORE_X_SPEED, test, SpeedDatabase.getInstance(), Frequency.FrequencyDaily.IMMEDIATE, configSource);
                }

                if (finalRequest.runVideo) {
                    // A chained video runs with the configured probability; when it is skipped, a
                    // UDP test runs if enabled, otherwise the module finishes.
                    if (shouldRunVideoAfterSpeedTest(testConfigProvider)) {
                        MeasurementConfig mc = testConfigProvider.getWeightedTest();
                        String videoType = mc.name;

                        Measurement mt = null;

                        // Picks the measurement whose label equals the weighted config name; with
                        // no match the module finishes.
                        for (Map.Entry<MeasurementType, String> labelEntry : TestConfigProvider.exoPlayerLabels.entrySet()) {
                            String label = labelEntry.getValue();
                            if (label.equals(videoType)) {
                                mt = labelEntry.getKey();
                                break;
                            }
                        }

                        if (mt != null) {
                            // The four EXOPLAYER video types need a network; without one the
                            // module finishes instead of starting them.
                            if ((mt.getType() == MeasurementType.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST
                                    || mt.getType() == MeasurementType.CORE_X_OPENSIGNAL_EXOPLAYER_VIDEOTEST
                                    || mt.getType() == MeasurementType.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST
                                    || mt.getType() == MeasurementType.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST) && !NetworkUtils.hasNetwork(AppContext.context)) {
                                test.finish();
                            } else {
                                RoutineInstruction videoRequest = new TestInstruction(mt.getType(), true, mc, null);
                                if (ri.type != null && !ri.type.isEmpty()) {
                                    videoRequest.type = chooseType(ri.type);
                                }
                                mt.configure(videoRequest);

                            }
                        } else {
                            test.finish();
                        }

                        // With UDP enabled, a FinishCallback for this module is attached to the
                        // video measurement's finish listenable; if that listenable is null,
                        // nothing is attached.
                        if (testConfigProvider.shouldUseUdp() && mt != null) {
                            MeasurementType measurementType = (MeasurementType) mt;
                            FinishCallback callback = new FinishCallback(test);
                            measurementType.ensureMeasurement();
                            FinishListenable finishListenable = measurementType.finishListenable;
                            if (finishListenable != null) {
                                finishListenable.addFinishListener(callback);
                            }
                        }
                    } else {
                        if (testConfigProvider.shouldUseUdp()) {
                            test.startUdpTest("udp_after_speed");
                        } else {
                            test.finish();
                        }
                    }
                } else {
                    test.finish();
                }
            }
        };
        monitor.listeners.add(onComplete);
        monitor.start(ri);
    }

    /**
     * Maps a speed request type to a video type; any type other than the two speed types listed,
     * such as "manual", becomes "video".
     */
    private String chooseType(String defaultType) {
        String type;

        switch (defaultType) {
            case "speeds_wifi":
                type = "video_wifi";
                break;
            case "speeds_oneshot":
                type = "video_oneshot";
                break;
            default:
                type = "video";
        }

        return type;
    }

    private boolean shouldRunVideoAfterSpeedTest(TestConfigProvider testConfigProvider) {
        // Draws a number from 0 to 99 and passes when it is below video_probability_post_speed. A
        // value of 30 passes 30 of 100 draws, a missing or unreadable key leaves 0 so the check
        // never passes, and 100 or more always passes.
        int random = new Random().nextInt(100);

        JSONObject json = testConfigProvider.config.data.object;

        int videoProbability = 0;

        try {
            videoProbability = json.getInt("video_probability_post_speed");
        } catch (Exception e) {
        }

        return random < videoProbability;
    }

    @Override
    public Cursor getCursor() {
        SpeedDatabase.getInstance();
        // Returns the newest 1000 rows first, ordered by descending _id.
        return SpeedDatabase.database.rawQuery("select * from speed order by _id desc limit 1000", null);
    }

    @Override
    @NonNull
    public Set<ContinuousMonitor> getContinuousMonitors() {
        return new SignalStrengthModule().getContinuousMonitors();
    }

    @NonNull
    @Override
    public MeasurementType getType() {
        return MeasurementType.CORE_X_SPEED;
    }

    @Override
    public ContentValuesProvider getSingleResult() {
        return result;
    }

    @Override
    public int getResultCount() {
        // rc is set only by configure, so this needs a prior configure; SignalStrengthModule
        // reports 0, so the result is 20000.
        return Math.max(rc.getResultCount(), 20000);
    }

    @Override
    public DatabaseSession getSession() {
        return SpeedDatabase.getInstance();
    }

    @Override
    public void deleteRows(int firstId, int lastId) {
        SpeedDatabase.getInstance();
        SQLiteDatabase database = SpeedDatabase.database;
        // Deletes the inclusive _id range firstId..lastId.
        String query = "delete from speed where _id>=" + firstId + " AND _id<=" + lastId;
        try {
            // A failure in either statement is ignored on its own, so vacuum runs even when the
            // delete failed; vacuum rebuilds the SQLite file to reclaim freed space.
            database.execSQL(query);
        } catch (Exception e) {
        }
        try {
            database.execSQL("vacuum;");
        } catch (Exception e) {
        }
    }

    public final void startUdpTest(@NonNull String instruction) {
        UdpDataCollector udpDataCollector = new UdpDataCollector();
        RoutineInstruction ri = new RoutineInstruction(instruction, MeasurementType.CORE_X_UDP, true);
        // The module finishes only when the UDP collector reports completion.
        udpDataCollector.addListener(new FinishListener() {
            @Override
            public void onComplete() {
                SpeedTestModule.this.finish();
            }
        });
        udpDataCollector.configure(ri);
    }

    @Override
    @NonNull
    public String getQueryText() {
        return "speed";
    }

}
