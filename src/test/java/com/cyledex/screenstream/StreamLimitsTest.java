/*
 * Drives the whole app through AppDriver under Robolectric to check the service's free-time limit
 * and its rewarded extension, the order of ads, refused capture requests and a pipeline error, NSD
 * registration, the reaction to a changed Wi-Fi address, and the rate prompt. Each test first
 * resets process-wide state, stores its settings in the default SharedPreferences, and starts the
 * app with start(), which waits until the driver has refused three capture requests. Where
 * streaming is needed, the test then calls acceptCapture. idle only moves the main looper's
 * virtual clock, while runUntil mixes driver steps, real sleeps and looper time, because the app's
 * worker threads run in real time.
 */
package com.cyledex.screenstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.cyledex.screenstream.free.R;
import com.cyledex.screenstream.service.ScreenStreamService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import unnamed.AdManager;
import unnamed.FeatureFlags;

/** The service's free-time limit, capture refusals and errors, NSD, address watch and rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class StreamLimitsTest {
    /**
     * One driver per test instance; JUnit makes a new instance for each test, so its app, service
     * and screens are not shared between tests.
     */
    private final AppDriver driver = new AppDriver();

    /** Each start is a new process: the ad manager starts uninitialized (other tests may leave it set). */
    @Before
    @After
    public void newProcess() {
        // Screens are ended before the subscription flag and the process state are reset, so no
        // open screen acts on the reset state. Running both before and after each test keeps one
        // test's leftovers away from the next.
        AppDriver.endScreens();
        // Unsubscribed, so the free-time limit and the ads apply.
        ScreenStreamActivity.IS_SUBSCRIBED = false;
        AppDriver.newProcess();
    }

    private SharedPreferences prefs() {
        // The same default preferences the app reads, so values written here become the app's
        // settings.
        return PreferenceManager.getDefaultSharedPreferences(driver.app);
    }

    private static void idle(Duration duration) {
        // Only the looper's virtual clock moves; threads the app started in real time do not
        // advance with it.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** A port that is free, with the next one free too (HTTP mode: the relay takes the port, the pipeline port + 1). */
    private static int freePort() throws Exception {
        // Loops until a pair of adjacent ports is free. Example: if ServerSocket(0) gets 41000 and
        // 41001 is busy, the second constructor throws, both sockets close, and a new pair is
        // tried. Both sockets are closed on return, so the pair is only known free at that moment.
        while (true) {
            try (ServerSocket first = new ServerSocket(0); ServerSocket second = new ServerSocket(first.getLocalPort() + 1)) {
                return first.getLocalPort();
            } catch (java.io.IOException busy) {
                // next try
            }
        }
    }

    /**
     * Starts the app to the main screen in the mode, on the port. The first reset comes from the main screen's
     * 5-second refresh (a real-time timer), and the driver refuses the capture requests that follow.
     */
    private ScreenStreamActivity start(String mode, int port) throws Exception {
        // Set before launch, so anything the app reads at start already sees the country "us".
        shadowOf((TelephonyManager) driver.app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
        // skip_setup sends the launch straight to the main screen; the mode and the port are
        // stored as strings.
        prefs().edit().putBoolean("skip_setup", true).putString("network_mode_value", mode)
                .putString("server_port_value", String.valueOf(port)).commit();
        // Permissions are granted, but the capture requests are still refused by the driver, so
        // the service settles without a projection.
        driver.grantPermissions = true;
        driver.launch(null);
        driver.runUntil(ScreenStreamActivity.class, Duration.ofSeconds(30));
        ScreenStreamService service = driver.service;
        // Three refusals is where the app stops asking on its own (refusedCaptureIsAskedThrice
        // checks that no fourth request follows). ready and not starting mean the service has
        // settled.
        runUntil(() -> service.refusedCaptureCount == 3 && service.ready && !service.starting);
        return (ScreenStreamActivity) driver.current();
    }

    /** The user taps the main screen's capture prompt and accepts the system's capture dialog. */
    private void acceptCapture(ScreenStreamActivity main) throws Exception {
        // The click makes the screen request capture for a result, and that request is answered
        // here rather than by the driver.
        main.findViewById(R.id.start_service_information_layout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(request);
        // Clears the next activity started from the application context, so it is not left for a
        // later check.
        shadowOf(driver.app).getNextStartedActivity();
        // RESULT_OK with a data intent is what the service keeps as its projection intent; the
        // wait below looks for exactly that.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent("capture-granted"));
        ScreenStreamService service = driver.service;
        runUntil(() -> service.projectionIntent != null && service.ready && !service.starting);
    }

    /** Runs the app (and the real-time threads it starts) until the condition holds, at most about 45 s. */
    private void runUntil(java.util.function.BooleanSupplier condition) throws Exception {
        // 300 rounds of a 50 ms sleep plus 100 ms of looper time, about 45 s in all. The sleep
        // gives real threads time and the idle moves the app's timers. It returns without failing
        // when time runs out, so callers assert the condition again afterwards.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            // step returns true while there is something to answer, so every pending request is
            // handled before the round waits.
            while (driver.step()) {
                // the driver answers what the app asks
            }
            Thread.sleep(50);
            idle(Duration.ofMillis(100));
        }
    }

    /**
     * Plays in mode 4 and lets the virtual clock pass the free-time limit: at 29 minutes the
     * pipeline still runs, and at 31 it has stopped and the end-time screen shows. The reward
     * button then sets rewardedExtensionMillis as the remaining time, and a stop followed by play
     * streams again with an auto-stop timer.
     */
    @Test
    public void freeTimeRunsOutThenARewardedVideoExtendsItAndTheStreamRestarts() throws Exception {
        // the code's defaults (an earlier test's remote config may have changed them): Appodeal's rewarded video, 20 min
        FeatureFlags.rewardedAdFramework = 2;
        FeatureFlags.rewardedExtensionMillis = 1200000;
        // With overlay permission and stream control allowed, the service has its floating play
        // and pause buttons, which the limit must hide.
        ShadowSettings.setCanDrawOverlays(true);
        prefs().edit().putBoolean("allow_stream_control_value", true).commit();
        ScreenStreamActivity main = start("4", freePort());
        ScreenStreamService service = driver.service;
        acceptCapture(main);
        main.findViewById(R.id.button_play).performClick();
        // Five seconds of looper time let the play request reach PLAYING.
        idle(Duration.ofSeconds(5));
        assertEquals("PLAYING", service.state);
        // These two checks, at 29 and then 31 minutes, bracket the moment the limit is reached.
        idle(Duration.ofMinutes(29));
        assertFalse(service.limitReached);
        assertTrue(service.nativeIsPipelineUsed() && service.pauseButton.isOrWillBeShown());
        idle(Duration.ofMinutes(2));
        assertTrue(service.limitReached);
        assertFalse(service.nativeIsPipelineUsed());
        // isOrWillBeHidden also counts a hide that is still pending on the looper.
        assertTrue(service.playButton.isOrWillBeHidden() && service.pauseButton.isOrWillBeHidden());
        View endTime = main.findViewById(R.id.endTime_layout);
        // The screen shows the end-time layout in reaction to the service, which needs more than
        // looper time, so runUntil is used.
        runUntil(endTime::isShown);
        assertTrue(endTime.isShown());
        assertEquals(View.GONE, main.findViewById(R.id.streaming_layout).getVisibility());

        View reward = main.findViewById(R.id.endTime_reward_button);
        assertEquals(View.VISIBLE, reward.getVisibility());
        reward.performClick();
        idle(Duration.ofSeconds(1));
        // The remaining time becomes exactly the extension, 1200000 ms or 20 minutes, with nothing
        // left over from before.
        assertEquals(1200000, service.remainingMillis);
        assertFalse(service.limitReached);
        runUntil(() -> endTime.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.streaming_layout).getVisibility());

        main.findViewById(R.id.button_stop).performClick();
        // Stop restarts the pipeline; play is only clicked once nativeIsPipelineUsed holds again
        // and starting has ended.
        runUntil(() -> service.nativeIsPipelineUsed() && !service.starting);
        main.findViewById(R.id.button_play).performClick();
        idle(Duration.ofSeconds(5));
        assertEquals("PLAYING", service.state);
        // The auto-stop timer is set again, so the new play counts down the extended time.
        assertNotNull(service.autoStopTimer);
    }

    /**
     * Both ads use the same framework and there is no wait between ads, so what maybeShowAds does
     * next depends only on the startup ad having been shown.
     */
    @Test
    public void afterTheStartupAdTheNextAdIsTheAfterPipelineOne() throws Exception {
        // AdMob for both, and no wait between ads (the remote config may set either)
        FeatureFlags.startupAdFramework = FeatureFlags.afterPipelineAdFramework = 3;
        FeatureFlags.adIntervalMillis = 0;
        // The finally block restores the 90000 ms interval even when an assertion fails, since
        // FeatureFlags is static and outlives the test.
        try {
            ScreenStreamActivity main = start("4", freePort());
            assertTrue(AdManager.startupAdShown);
            // A short real wait plus a second of looper time, so some time has passed since the
            // startup ad while the interval is 0.
            Thread.sleep(10);
            idle(Duration.ofSeconds(1));
            AdManager.maybeShowAds(main, driver.service);
            assertTrue(AdManager.startupAd.isLoaded());
            // After the startup ad has been shown, the startup ad is still loaded and the
            // after-pipeline ad is not.
            assertFalse(AdManager.afterPipelineAd.isLoaded());
        } finally {
            FeatureFlags.adIntervalMillis = 90000;
        }
    }

    @Test
    public void refusedCaptureIsAskedThriceAndAPipelineErrorShowsItsText() throws Exception {
        // The port stays bound for the whole test, so the app's server cannot bind it;
        // try-with-resources releases it at the end.
        try (ServerSocket taken = new ServerSocket(0)) {
            // Mode 1 on the taken port. start still returns, because capture is refused before any
            // server is started.
            ScreenStreamActivity main = start("1", taken.getLocalPort());
            ScreenStreamService service = driver.service;
            assertEquals(3, service.refusedCaptureCount);
            // Stop restarts the service, but after three refusals it does not ask again: no new
            // capture request, and the count stays at 3.
            main.findViewById(R.id.button_stop).performClick();
            runUntil(() -> !service.starting);
            assertNull(shadowOf(main).getNextStartedActivityForResult());
            assertEquals(3, service.refusedCaptureCount);

            acceptCapture(main);
            // With capture accepted, the pipeline tries the taken port and ends in ERROR.
            assertEquals("ERROR", service.state);
            TextView message = main.findViewById(R.id.streaming_message);
            // The message view is filled by the screen, so the test waits for it. contentEquals
            // compares the CharSequence without turning it into a String.
            runUntil(() -> main.getString(R.string.error_server_port).contentEquals(message.getText()));
            assertEquals(main.getString(R.string.error_server_port), message.getText().toString());
            // The streaming layout stays visible so that the error text can be seen.
            assertEquals(View.VISIBLE, main.findViewById(R.id.streaming_layout).getVisibility());
        }
    }

    /**
     * HTTP mode registers as _ssmhttp._tcp under the app name and the device model. After
     * switching to mode 2 and stopping, the stream registers again as _ssmrtsp._udp, with a name
     * built from setup_info2_value and setup_info4_value.
     */
    @Test
    public void streamIsRegisteredForDiscoveryInHttpAndRtspModes() throws Exception {
        ScreenStreamActivity main = start("4", freePort());
        ScreenStreamService service = driver.service;
        acceptCapture(main);
        NsdManager nsd = (NsdManager) driver.app.getSystemService(Context.NSD_SERVICE);
        NsdServiceInfo info = shadowOf(nsd).getRegisteredServiceInfo(service.registrationListener);
        assertEquals(main.getString(R.string.app_name) + " (" + Build.MODEL + ")", info.getServiceName());
        // A trailing dot is removed, so the check holds whether or not the type is returned with
        // one.
        assertEquals("_ssmhttp._tcp", info.getServiceType().replaceAll("\\.$", ""));

        prefs().edit().putString("network_mode_value", "2").putString("setup_info2_value", "Hall")
                .putString("setup_info4_value", "TV").commit();
        main.findViewById(R.id.button_stop).performClick();
        // The new mode takes effect on stop; serviceRegistered makes sure the new registration is
        // in place before it is read.
        runUntil(() -> service.networkMode == 2 && service.ready && !service.starting && service.serviceRegistered);
        info = shadowOf(nsd).getRegisteredServiceInfo(service.registrationListener);
        // setup_info2_value "Hall" and setup_info4_value "TV" give "Hall (TV)".
        assertEquals("Hall (TV)", info.getServiceName());
        assertEquals("_ssmrtsp._udp", info.getServiceType().replaceAll("\\.$", ""));
    }

    @Test
    public void aChangedAddressStopsTheStream() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) driver.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) driver.app.getSystemService(Context.WIFI_SERVICE);
        // The address is set through the shadow, since WifiInfo offers no public setter.
        WifiInfo address = ShadowWifiInfo.newInstance();
        shadowOf(address).setInetAddress(InetAddress.getByName("192.0.2.10"));
        shadowOf(wifi).setConnectionInfo(address);
        int port = freePort();
        ScreenStreamActivity main = start("4", port);
        ScreenStreamService service = driver.service;
        assertEquals("http://192.0.2.10:" + port + "/screen", service.streamUrl);
        main.findViewById(R.id.button_play).performClick();
        idle(Duration.ofSeconds(5));
        assertEquals("PLAYING", service.state);

        WifiInfo changed = ShadowWifiInfo.newInstance();
        shadowOf(changed).setInetAddress(InetAddress.getByName("192.0.2.20"));
        shadowOf(wifi).setConnectionInfo(changed);
        // Nothing tells the app of the change here, so the test waits for the app to notice it
        // rather than idling for a fixed time.
        runUntil(() -> "READY".equals(service.state));
        assertEquals("READY", service.state);
        assertEquals("http://192.0.2.20:" + port + "/screen", service.streamUrl);
    }

    /**
     * Starts from 4 launches and a first launch four days ago. After "Later", launch_count returns
     * to 0 and date_firstlaunch to now. After "No thanks", dontshowagain is set, and no further
     * prompt shows.
     */
    @Test
    public void ratePromptAfterSixLaunchesAndThreeDaysKeepsLaterAndNoThanks() throws Exception {
        SharedPreferences rater = driver.app.getSharedPreferences("apprater", 0);
        long fourDaysAgo = System.currentTimeMillis() - Duration.ofDays(4).toMillis();
        rater.edit().putLong("launch_count", 4).putLong("date_firstlaunch", fourDaysAgo).commit();
        start("4", freePort());
        // start counts its launch: 4 becomes 5.
        assertEquals(5, rater.getLong("launch_count", 0));

        // A second main screen is the sixth launch, past both the launch and the three-day
        // thresholds, so the prompt shows.
        Robolectric.buildActivity(ScreenStreamActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // now is taken before the click, so a date_firstlaunch reset by the click is at or after
        // it.
        long now = System.currentTimeMillis();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rater.getLong("launch_count", -1));
        assertTrue(rater.getLong("date_firstlaunch", 0) >= now);

        // Nine stored launches, so the next screen reaches the threshold again.
        rater.edit().putLong("launch_count", 9).putLong("date_firstlaunch", fourDaysAgo).commit();
        Robolectric.buildActivity(ScreenStreamActivity.class).setup();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rater.getBoolean("dontshowagain", false));
        Robolectric.buildActivity(ScreenStreamActivity.class).setup();
        // getLatestDialog is still the dismissed dialog, so "not showing" means no new prompt
        // appeared.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Ten from the nine stored means only one of the two screens created since then counted a
        // launch.
        assertEquals(10, rater.getLong("launch_count", 0));
    }
}
