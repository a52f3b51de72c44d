package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;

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
        TrialChecker.appContext = app;
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        PermissionStatus status = new PermissionStatus();
        assertTrue(status.hasNetworkStatePermission());
        assertFalse(status.hasPhoneStatePermission());
        assertTrue(status.hasLocationPermission());
        assertFalse(status.hasFineLocationPermission());

        assertEquals(app.getSystemService(TelephonyManager.class), new TelephonyHelper().getActiveTelephonyManagers(app).get(0));
    }

    @Test
    public void networkEventsCarryTypeAndExecutorRunsTasks() throws Exception {
        NetworkReceiver receiver = new NetworkReceiver();
        new NetworkChangeListener2(receiver).onNetworkDetected(new NetworkInfo(0, 13));
        EventData event = receiver.eventBus.events.get(0);
        assertEquals("NETWORK_DETECTED", event.name);
        assertEquals(13, event.params.get(1).value);

        NetworkMonitor monitor = new NetworkMonitor();
        new NetworkChangeListener(monitor).onNetworkChanged(new NetworkInfo(1, 0));
        assertTrue(monitor.networkChanged);
        assertEquals("NETWORK_CHANGED", monitor.eventBus.events.get(0).name);

        CountDownLatch ran = new CountDownLatch(1);
        MeasurementExecutor.getInstance().execute(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
