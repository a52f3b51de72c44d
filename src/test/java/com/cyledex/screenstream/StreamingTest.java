package com.cyledex.screenstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.cyledex.screenstream.free.R;
import com.cyledex.screenstream.service.ScreenStreamService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StreamingTest {

    @Test
    public void localHttpModeIsTheDefaultAndTheButtonsPlayPauseAndStop() {
        AppDriver driver = new AppDriver();
        shadowOf((TelephonyManager) driver.app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
        PreferenceManager.getDefaultSharedPreferences(driver.app).edit().putBoolean("skip_setup", true).commit();
        driver.grantPermissions = true;
        driver.launch(null);
        driver.runUntil(ScreenStreamActivity.class, Duration.ofSeconds(30));
        ScreenStreamService service = driver.service;
        assertEquals(4, service.networkMode);
        assertTrue(service.streamUrl, service.streamUrl.matches("http://[0-9.]+:8080/screen"));
        ScreenStreamActivity main = (ScreenStreamActivity) driver.current();
        main.findViewById(R.id.button_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("PLAYING", service.state);
        main.findViewById(R.id.button_pause).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("PAUSED", service.state);
        main.findViewById(R.id.button_stop).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("READY", service.state);
    }
}
