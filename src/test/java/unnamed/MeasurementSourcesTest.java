/*
 * Exercises the measurement sources against Robolectric shadows of the Android services:
 * permission checks follow granted permissions, record objects write their named columns and
 * report triggers, monitors and collectors read shadowed telephony, wifi, sensor and location
 * state, and network events reach their event buses. Each test first sets the static
 * AppContext.context, because the sources read the application from it. State is planted in the
 * shadows before a source is configured or started, so the source reads the planted values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeasurementSourcesTest {

    @Test
    public void permissionsFollowGrantsAndTelephonyManagersAreListed() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        // Only network state and coarse location are granted, so the phone-state and fine-location
        // checks must report false while the coarse-based location check reports true.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        PermissionStatus status = new PermissionStatus();
        assertTrue(status.hasNetworkStatePermission());
        assertFalse(status.hasPhoneStatePermission());
        assertTrue(status.hasLocationPermission());
        assertFalse(status.hasFineLocationPermission());

        // With no subscriptions configured in the shadow, the first active manager is expected to
        // be the default TelephonyManager system service.
        assertEquals(app.getSystemService(TelephonyManager.class), new TelephonyHelper().getActiveTelephonyManagers(app).get(0));
    }

    @Test
    public void recordsWriteTheirColumnsAndTriggers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        TrafficRecord traffic = new TrafficRecord();
        // Received bytes rise from 1000 to 1500 over 1000 to 61000 ms, so the expected deltas are
        // 500 bytes and 60000 ms.
        traffic.prevRxBytesCell = 1000L;
        traffic.rxBytesCellTotal = 1500L;
        traffic.prevTimestamp = 1000L;
        traffic.timestamp = 61000L;
        ContentValues values = traffic.fillValues(new ContentValues());
        assertEquals(500L, (long) values.getAsLong("DT_DELTA_RX_BYTES_CELL"));
        assertEquals(60000L, (long) values.getAsLong("DT_DELTA_INTERVAL"));
        // A traffic record raises no scheduling trigger and reports EMPTY.
        assertEquals(MonitorScheduler.Trigger.EMPTY, traffic.getTrigger());

        TimeRecord time = new TimeRecord();
        time.time = 42L;
        assertEquals(42L, (long) time.fillValues(new ContentValues()).getAsLong("TIME"));

        ScreenStateSource screen = new ScreenStateSource();
        // Turning the screen off maps to the SCREEN_OFF trigger and a false SCREEN_ON column.
        screen.setScreenOn(false);
        assertEquals(MonitorScheduler.Trigger.SCREEN_OFF, screen.getTrigger());
        assertFalse(screen.fillValues(new ContentValues()).getAsBoolean("SCREEN_ON"));

        // commit writes synchronously, so the flag is in the "measurement" preferences before the
        // provider reads it and reports DEVICE_SHUTDOWN.
        app.getSharedPreferences("measurement", Context.MODE_PRIVATE).edit().putBoolean("is_device_shutting_down", true).commit();
        assertEquals(MonitorScheduler.Trigger.DEVICE_SHUTDOWN, new ShutdownStateProvider().getTrigger());

        StandbyBucketProvider bucket = new StandbyBucketProvider();
        bucket.bucket = 20;
        assertEquals(20, (int) bucket.fillValues(new ContentValues()).getAsInteger("APP_STANDBY_BUCKET"));

        SignalMotionDetector motion = new SignalMotionDetector();
        motion.setDetectDuration(300L);
        assertEquals(300L, (long) motion.fillValues(new ContentValues()).getAsLong("SIG_MOTION_DETECT_DUR"));

        // A freshly built source, with nothing marking a transfer as active, reports
        // INTENSIVE_DATA_TRANSFER_OFF.
        assertEquals(MonitorScheduler.Trigger.INTENSIVE_DATA_TRANSFER_OFF, new IntensiveTransferSource().getTrigger());

        ProximitySensorFactory proximity = new ProximitySensorFactory();
        proximity.value = 5f;
        assertEquals(5f, proximity.fillValues(new ContentValues()).getAsFloat("PROXIMITY"), 0f);

        // The cell is built with Robolectric builders, and the assertions check that the
        // constructor copies its type and identity fields into the json object.
        WcdmaCellInfo cell = new WcdmaCellInfo(CellInfoWcdmaBuilder.newBuilder().setCellIdentity(
                CellIdentityWcdmaBuilder.newBuilder().setMcc("234").setMnc("15").setCid(77).setUarfcn(10700).build()).build(),
                new CellInfoContext(30));
        JSONObject json = cell.json;
        assertEquals("wcdma", json.getString("type"));
        assertEquals("234", json.getString("mcc"));
        assertEquals(77, json.getInt("cid"));
        assertEquals(10700, json.getInt("uarfcn"));
    }

    @Test
    public void signalWifiAndLocationChecksGiveResults() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        AppContext.context = app;
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // Takes the first continuous monitor from the module; the cast assumes it is a
        // PhoneStateMonitor.
        PhoneStateMonitor monitor = (PhoneStateMonitor) new SignalStrengthModule().getContinuousMonitors().iterator().next();
        monitor.start();
        // Drains the monitor's handler-thread looper, so any work queued by start has run before
        // the registered listener is read from the shadow.
        Shadows.shadowOf(monitor.handlerThread.getLooper()).idle();
        PhoneStateListener listener = Shadows.shadowOf(tm).getListener();
        assertTrue(listener instanceof SignalStrengthListener);
        // While the monitor runs, the module's static instances map holds the listener under its
        // TelephonyManager; stop is expected to empty the map.
        assertEquals(listener, SignalStrengthModule.instances.get(tm));
        monitor.stop();
        assertTrue(SignalStrengthModule.instances.isEmpty());

        // Wifi is enabled in the shadow before the collector is configured, so its single result
        // reports WIFI_ON.
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        WifiStateCollector wifi = new WifiStateCollector();
        wifi.configure(null);
        assertEquals(MonitorScheduler.Trigger.WIFI_ON, wifi.getSingleResult().getTrigger());

        WifiOnOffTask network = new WifiOnOffTask();
        network.configure(null);
        assertTrue(((WifiStatus) network.getSingleResult()).type != null);

        RecentLocationCheckTask location = new RecentLocationCheckTask();
        location.configure(null);
        // No location has been set in the shadow, so the check reports LACKS_RECENT_LOCATION.
        assertEquals(MonitorScheduler.Trigger.LACKS_RECENT_LOCATION, location.getSingleResult().getTrigger());
    }

    @Test
    public void sensorWifiAndServiceStateMeasurementsReadTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        Shadows.shadowOf(sensors).addSensor(light);
        // Configure must come before the event is sent, because the shadow delivers sensor events
        // only to listeners already registered.
        MeasurementType.LIGHT.configure(null);
        Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{120f}).build());
        assertEquals(120f, MeasurementType.LIGHT.getSingleResult().fillValues(new ContentValues()).getAsFloat("LIGHT"), 0f);

        // The connection info is placed on the wifi shadow before configure, so the reading picks
        // up the RSSI of -60.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(wifi).setNetworkId(1);
        Shadows.shadowOf(wifi).setRssi(-60);
        Shadows.shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        MeasurementType.CURRENT_WIFI.configure(null);
        assertEquals(-60, (int) MeasurementType.CURRENT_WIFI.getSingleResult().fillValues(new ContentValues()).getAsInteger("WIFI_RSSI"));

        // Phone-state permission and the out-of-service state are both set before configure, so
        // SS_STATE carries STATE_OUT_OF_SERVICE.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ServiceState state = new ServiceState();
        state.setState(ServiceState.STATE_OUT_OF_SERVICE);
        Shadows.shadowOf(app.getSystemService(TelephonyManager.class)).setServiceState(state);
        MeasurementType.SERVICE_STATE.configure(null);
        assertEquals(ServiceState.STATE_OUT_OF_SERVICE, (int) MeasurementType.SERVICE_STATE.getSingleResult().fillValues(new ContentValues()).getAsInteger("SS_STATE"));
    }

    @Test
    public void networkEventsCarryTypeAndExecutorRunsTasks() throws Exception {
        NetworkReceiver receiver = new NetworkReceiver();
        // The detected network's second value, 13, is expected as the second parameter of the
        // NETWORK_DETECTED event.
        new NetworkReceiverListener(receiver).onNetworkDetected(new NetworkInfo(0, 13));
        EventData event = receiver.eventBus.events.get(0);
        assertEquals("NETWORK_DETECTED", event.name);
        assertEquals(13, event.params.get(1).value);

        NetworkMonitor monitor = new NetworkMonitor();
        // A change callback both sets the monitor's networkChanged flag and posts NETWORK_CHANGED
        // on its bus.
        new NetworkChangeListener(monitor).onNetworkChanged(new NetworkInfo(1, 0));
        assertTrue(monitor.networkChanged);
        assertEquals("NETWORK_CHANGED", monitor.eventBus.events.get(0).name);

        CountDownLatch ran = new CountDownLatch(1);
        // The latch proves the task ran on the executor's thread; await returns false, failing the
        // test, if it does not run within five seconds.
        MeasurementExecutor.getInstance().execute(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
