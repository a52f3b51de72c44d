/*
 * Robolectric tests that drive the routine system through real SQLite tables and shadowed Android
 * services. RoutineManagerImpl stores routines as rows in a routines table. It runs their
 * measurements when a trigger fires, writing rows to composite_measurements or cell_scan, and asks
 * MonitorScheduler to arm a timer, a job, an alarm or a broadcast receiver. Other tests cover
 * reading config from a private JSON file and passing results to clients bound over a Messenger.
 * The database and receiver singletons are static, so setUp clears them before each test, and the
 * static SchedulerConfig.jobService flag is put back by the test that changes it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.opensignal.datacollection.measurements.CoreMeasurementListenerService;
import com.opensignal.datacollection.schedules.timebased.PeriodicReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.MonitorScheduler.Trigger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoutineSchedulingTest {
    private Application app;

    @Before
    public void setUp() {
        // AppContext.context must be set before any getInstance call, because the databases and
        // services reached through these singletons are expected to use this test's application.
        app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        // Nulling the static instances makes the next getInstance build a fresh one, so rows,
        // alarms and timers left by an earlier test are not seen here.
        RoutineDatabase.instance = null;
        AlarmDatabase.instance = null;
        MeasurementDatabase.instance = null;
        MeasurementDatabase.database = null;
        PeriodicReceiver.instance = null;
    }

    /**
     * Reads the single number in the first column of the first row; the queries given here are all
     * count(*), which always returns exactly one row, so moveToFirst cannot miss. The cursor is
     * closed by try-with-resources even when an assertion fails later.
     */
    private static long count(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * Builds a routine with no interrupter rules and the given measurements in order, always
     * passing true as the last constructor argument.
     */
    private static Routine routine(String name, RoutineSchedule schedule, MeasurementType... measurements) {
        return new Routine(name, schedule, new ArrayList<InterrupterRule>(), Arrays.asList(measurements), true);
    }

    @Test
    public void routinesAreStoredReplacedAndRemoved() {
        RoutineManagerImpl manager = new RoutineManagerImpl();
        SQLiteDatabase db = manager.routineDatabase.getDatabase();
        manager.registerOrUpdateRoutine(new Routine("r1", new EventSchedule(Collections.singletonList(Trigger.SCREEN_ON)),
                Collections.singletonList(new InterrupterRule(Trigger.BATTERY_LOW, Collections.singletonList(Trigger.BATTERY_OKAY))),
                Collections.singletonList(MeasurementType.TIME), true));
        // One row holds the routine's trigger and one of its measurements, so this query finds
        // exactly the SCREEN_ON/TIME pair.
        assertEquals(1, count(db, "select count(*) from routines where NAME = 'r1' and EVENT = 'SCREEN_ON' and MEASUREMENT = 'TIME'"));
        // An interrupter rule is stored in the same table under its own event, with INTERRUPTER
        // set to 1.
        assertEquals(1, count(db, "select count(*) from routines where NAME = 'r1' and EVENT = 'BATTERY_LOW' and INTERRUPTER = 1"));

        // Registering under an existing name replaces that routine's rows rather than adding to
        // them, so TIME is gone and only DATA_USAGE remains.
        manager.registerOrUpdateRoutine(routine("r1", new EventSchedule(Collections.singletonList(Trigger.SCREEN_ON)), MeasurementType.DATA_USAGE));
        assertEquals(0, count(db, "select count(*) from routines where NAME = 'r1' and MEASUREMENT = 'TIME'"));
        assertEquals(1, count(db, "select count(*) from routines where NAME = 'r1' and MEASUREMENT = 'DATA_USAGE'"));

        manager.registerOrUpdateRoutine(routine("r2", new EventSchedule(Collections.singletonList(Trigger.SCREEN_OFF)), MeasurementType.TIME));
        manager.registerOrUpdateRoutine(routine("r3", new EventSchedule(Collections.singletonList(Trigger.SCREEN_OFF)), MeasurementType.TIME));
        manager.removeRoutine("r1");
        assertEquals(0, count(db, "select count(*) from routines where NAME = 'r1'"));
        // r3 is left in place on purpose, so the reset below has a routine still stored to delete.
        manager.removeRoutines(Arrays.asList("r2"));
        assertEquals(0, count(db, "select count(*) from routines where NAME = 'r2'"));

        // A trigger time stored under a name that no routine uses; resetRoutines must clear alarm
        // times as well as routines, and a cleared name reads back as 0.
        AlarmDatabase.getInstance().setTriggerTime("stale", 5L);
        manager.resetRoutines();
        assertEquals(0, count(db, "select count(*) from routines"));
        assertEquals(0, AlarmDatabase.getInstance().getTriggerTime("stale"));
    }

    @Test
    public void triggerRunsItsMeasurementsOnceAndSchedulesFollowUps() throws Exception {
        RoutineManagerImpl manager = new RoutineManagerImpl();
        // With this setting the second PERIODIC run of "p" below must not add a row, so the count
        // stays at 1 after two runs.
        manager.configManager.config.loadFromJson("{\"settings\": {\"duplicate_check_method\": 1}}");
        manager.registerOrUpdateRoutine(routine("p", new PeriodicSchedule(Trigger.REFRESH_BASE_ROUTINES, 0L, 120000L,
                new ArrayList<Trigger>()), MeasurementType.TIME));
        SQLiteDatabase measurements = MeasurementDatabase.getInstance().getDatabase();

        manager.performTasksForEvent(Trigger.PERIODIC, "p");
        manager.performTasksForEvent(Trigger.PERIODIC, "p");
        assertEquals(1, count(measurements, "select count(*) from composite_measurements where TIME is not null"));

        manager.registerOrUpdateRoutine(routine("e", new EventSchedule(Collections.singletonList(Trigger.POWER_CONNECTED)), MeasurementType.TIME));
        // An event routine is found by its trigger alone, with no routine name, and its TIME row
        // is not held back by the duplicate check, taking the count to 2.
        manager.performTasksForEvent(Trigger.POWER_CONNECTED, null);
        assertEquals(2, count(measurements, "select count(*) from composite_measurements where TIME is not null"));

        // Refreshing base routines arms exactly one alarm, for the periodic routine "p", and
        // stores its next trigger time; the event routine "e" gets no alarm.
        manager.performTasksForEvent(Trigger.REFRESH_BASE_ROUTINES, null);
        assertEquals(1, Shadows.shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        assertTrue(AlarmDatabase.getInstance().getTriggerTime("p") > 0);

        // a removed routine no longer runs when its event fires
        manager.removeRoutine("e");
        manager.performTasksForEvent(Trigger.POWER_CONNECTED, null);
        assertEquals(2, count(measurements, "select count(*) from composite_measurements where TIME is not null"));
    }

    @Test
    public void schedulingPicksTimerJobOrAlarmAndCancelRemovesThem() {
        MonitorScheduler scheduler = new MonitorScheduler();
        // With the job service off, this routine is expected to run on an in-process timer kept in
        // PeriodicReceiver.timers under its name.
        SchedulerConfig.jobService = false;
        TimedRoutine fast = new TimedRoutine("fast", 1000L, 5000L);
        scheduler.schedule(fast);
        assertNotNull(PeriodicReceiver.timers.get("fast"));
        scheduler.cancel(fast);
        assertNull(PeriodicReceiver.timers.get("fast"));

        // With the flag on, the same routine becomes a single JobScheduler job, and cancel removes
        // it.
        SchedulerConfig.jobService = true;
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        scheduler.schedule(fast);
        assertEquals(1, jobs.getAllPendingJobs().size());
        scheduler.cancel(fast);
        assertEquals(0, jobs.getAllPendingJobs().size());
        // The flag is static, so it is put back before the slow case and so it does not leak into
        // later tests.
        SchedulerConfig.jobService = false;

        TimedRoutine slow = new TimedRoutine("slow", 60000L, 120000L);
        // With these values the routine goes to AlarmManager instead, as a repeating alarm whose
        // interval is 120000 ms, the third constructor argument.
        scheduler.schedule(slow);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertEquals(120000L, Shadows.shadowOf(alarms).getScheduledAlarms().get(0).getIntervalMs());
        long due = AlarmDatabase.getInstance().getTriggerTime("slow");
        // Scheduling the same routine again keeps the stored due time, so repeated schedule calls
        // do not keep pushing the next run later.
        scheduler.schedule(slow);
        assertEquals(due, AlarmDatabase.getInstance().getTriggerTime("slow"));
        scheduler.cancel(slow);
        assertEquals(0, Shadows.shadowOf(alarms).getScheduledAlarms().size());

        // A one-shot routine is armed as a single alarm, and cancel removes it.
        OneShotRoutine once = new OneShotRoutine("once", 120000L);
        scheduler.schedule(once);
        assertEquals(1, Shadows.shadowOf(alarms).getScheduledAlarms().size());
        scheduler.cancel(once);
        assertEquals(0, Shadows.shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void triggerRoutineStoresWhatTheDeviceGives() {
        // A sticky broadcast is what a receiver registered with no callback gets back at once, so
        // the battery measurement reads level 42 and the USB plug state from it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        // Total 500 packets less 200 mobile gives the 300 Wi-Fi packets expected in
        // DT_TOT_TX_PACKETS_WIFI below.
        ShadowTrafficStats.setTotalTxPackets(500);
        ShadowTrafficStats.setMobileTxPackets(200);
        SignalStrength signal = SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(new CellSignalStrengthGsm(-90, 0, 0))).build();
        ShadowTelephonyManager phone = Shadows.shadowOf(app.getSystemService(TelephonyManager.class));
        // The cell identity with cid 77 is expected back inside the JSON stored in cell_scan.
        phone.setAllCellInfo(Collections.<CellInfo>singletonList(
                CellInfoWcdmaBuilder.newBuilder().setCellIdentity(CellIdentityWcdmaBuilder.newBuilder().setCid(77).build()).build()));
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // The proximity sensor has to be registered with the shadow first, or no listener could be
        // added for it and the event sent below would reach nothing.
        Shadows.shadowOf(sensors).addSensor(proximity);

        RoutineManagerImpl manager = new RoutineManagerImpl();
        manager.registerOrUpdateRoutine(routine("device", new EventSchedule(Collections.singletonList(Trigger.POWER_CONNECTED)),
                MeasurementType.BATTERY, MeasurementType.WIFI_ON_OFF, MeasurementType.SIGNAL_STRENGTH, MeasurementType.PROXIMITY,
                MeasurementType.DATA_USAGE, MeasurementType.CELL_SCAN));
        // The refresh starts the monitors. Idling the PhoneStateMonitor thread's looper then lets
        // its setup finish before the signal strength is set, so that update has a listener to
        // reach.
        manager.performTasksForEvent(Trigger.REFRESH_BASE_ROUTINES, null);
        Shadows.shadowOf(((PhoneStateMonitor) SignalStrengthMonitor.Holder.INSTANCE).handlerThread.getLooper()).idle();
        phone.setSignalStrength(signal);
        manager.performTasksForEvent(Trigger.POWER_CONNECTED, null);
        // The sensor event is sent after the trigger, so the proximity measurement started by
        // POWER_CONNECTED is already listening and stores the value 3.
        Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity)
                .setValues(new float[]{3f}).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(1L).build());

        SQLiteDatabase db = MeasurementDatabase.getInstance().getDatabase();
        // Six measurements run, but CELL_SCAN writes to its own cell_scan table, so five composite
        // rows carry the current SDK level.
        assertEquals(5, DatabaseUtils.longForQuery(db, "select count(*) from composite_measurements where ANDROID_SDK = ?",
                new String[]{String.valueOf(Build.VERSION.SDK_INT)}));
        // Each pair is a where clause and the value bound to it. The signal values are read back
        // from the SignalStrength object itself, so the test does not depend on how the builder
        // turns -90 dBm into a level.
        String[][] rows = {{"BATTERY_LEVEL = ? and BATTERY_PLUGGED = 1", "42"}, {"WIFI_ON = ?", "0"},
                {"SS_LEVEL = ?", String.valueOf(signal.getLevel())}, {"SS_GSM_SIGNAL_STRENGTH = ?", String.valueOf(signal.getGsmSignalStrength())},
                {"PROXIMITY = ?", "3"}, {"DT_TOT_TX_PACKETS_WIFI = ?", "300"}};
        for (String[] row : rows) {
            // The clause doubles as the assertion message, so a failing check names which column
            // was wrong.
            assertEquals(row[0], 1, DatabaseUtils.longForQuery(db, "select count(*) from composite_measurements where " + row[0], new String[]{row[1]}));
        }
        assertEquals(1, DatabaseUtils.longForQuery(db, "select count(*) from cell_scan where CS_CELL_INFO like ?", new String[]{"%\"cid\":77%"}));
    }

    @Test
    public void monitoringStartsAndStopsTheReceiver() {
        // an event-driven routine is scheduled and cancelled by its trigger's monitor
        MonitorScheduler scheduler = new MonitorScheduler();
        // The routine is named after its trigger, so scheduling it starts that trigger's monitor
        // rather than a timer or alarm.
        ScheduledRoutine onScreenOn = new ScheduledRoutine(Trigger.SCREEN_ON.name());
        scheduler.schedule(onScreenOn);
        // Starting the screen-on monitor keeps its receiver in the static
        // ScreenOnReceiver.instance, and cancel both unregisters it and clears the field.
        assertNotNull(ScreenOnReceiver.instance.receiver);
        assertTrue(Shadows.shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
        scheduler.cancel(onScreenOn);
        assertNull(ScreenOnReceiver.instance.receiver);
        assertFalse(Shadows.shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
        // This monitor is only checked to start and stop without throwing.
        Trigger.LACKS_RECENT_LOCATION.startMonitor();
        Trigger.LACKS_RECENT_LOCATION.stopMonitor();
    }

    @Test
    public void testConfigsComeFromTheStoredFileOrDefaults() throws Exception {
        // Mode 0 writes a private file in the app's files directory, the name TestConfigProvider
        // reads its settings from.
        try (FileOutputStream out = app.openFileOutput("default_config.json", 0)) {
            out.write(("{\"settings\": {\"udp_probability_post_speed\": 100},"
                    + " \"udp_tests\": {\"tests\": [{\"host\": \"127.0.0.1\", \"remote_port\": 4000, \"packet_count\": 3}]},"
                    + " \"measurement_tests\": {\"tests\": [{\"name\": \"a\", \"weight\": 0}, {\"name\": \"b\", \"weight\": 5}]}}").getBytes());
        }
        TestConfigProvider provider = new TestConfigProvider();
        UdpTestConfig udp = provider.getRandomTestConfig();
        assertEquals("127.0.0.1", udp.host);
        assertEquals(3, udp.packetCount);
        // "a" has weight 0, so a weighted pick can only give "b".
        assertEquals("b", provider.getWeightedTest().name);
        // udp_probability_post_speed at 100 makes shouldUseUdp return true here.
        assertTrue(provider.shouldUseUdp());

        try (FileOutputStream out = app.openFileOutput("default_config.json", 0)) {
            // Input that is not JSON must not throw; the provider falls back to its default
            // configs and turns UDP off.
            out.write("{ this is not json".getBytes());
        }
        TestConfigProvider broken = new TestConfigProvider();
        assertTrue(broken.getRandomTestConfig() instanceof DefaultUdpTestConfig);
        assertTrue(broken.getWeightedTest() instanceof DefaultMeasurementConfig);
        assertFalse(broken.shouldUseUdp());
    }

    @Test
    public void resultsReachBoundClientsAndTimedOutTestsDeliver() throws Exception {
        CoreMeasurementListenerService service = Robolectric.buildService(CoreMeasurementListenerService.class).create().get();
        // Handing the service's binder to the connection is expected to fill
        // BoundServiceHolder.serviceInterface, which the registration below sends through.
        new MeasurementServiceConnection().onServiceConnected(null, service.onBind(new Intent()));
        final List<Integer> received = new ArrayList<>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        });
        // A message with what 1 and a replyTo registers that Messenger as a client. Idling the
        // main looper delivers it before any result is published.
        Message register = Message.obtain(null, 1);
        register.replyTo = client;
        BoundServiceHolder.serviceInterface.send(register);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        TimeMeasurement time = new TimeMeasurement();
        time.configure(null);
        // Publishing a finished measurement sends what 3 to every registered client, so the client
        // receives exactly [3].
        new ResultPublisher(time).onComplete();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(3), received);

        final List<Object> results = new ArrayList<>();
        // stop() is overridden to leave a partial result, which the timeout path has to hand on.
        TimedTest test = new TimedTest() {
            @Override
            public void stop() {
                result = "partial";
            }
        };
        test.listener = (TestListener) results::add;
        // Running the timeout task marks the test as timed out, calls stop, and passes the partial
        // result to the listener exactly once.
        new TestTimeoutTask(test).run();
        assertTrue(test.timedOut);
        assertEquals(Collections.singletonList("partial"), results);
    }
}
