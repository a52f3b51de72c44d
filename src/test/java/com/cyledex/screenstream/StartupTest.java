/*
 * Robolectric tests of the start flow: country-dependent consent, the config server, consent
 * settings, relaunch extras, subscription, setup and application startup. Most tests launch
 * through an AppDriver and run it until the main screen, then check the screen names it recorded,
 * the default shared preferences and static flags. FeatureFlags, IS_SUBSCRIBED, BillingHelper
 * purchases and the default Locale are static and outlive a test, so the @After method resets them
 * to leave every test a fresh unpaid install.
 */
package com.cyledex.screenstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.cyledex.screenstream.free.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;

import stubserver.DataFileServer;
import unnamed.BillingHelper;
import unnamed.FeatureFlags;
import unnamed.PurchaseInfo;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * A new driver per test, because JUnit creates a new instance of the class for each test
     * method.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void unpaid() {
        AppDriver.endScreens();
        BillingHelper.clearPurchases();
        ScreenStreamActivity.IS_SUBSCRIBED = false;
        // inCountry changes the JVM-wide default locale, so it is put back here or later tests
        // would inherit the last country.
        java.util.Locale.setDefault(java.util.Locale.US);
        // each start is a new process: the ad manager starts uninitialized
        AppDriver.newProcess();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(driver.app);
    }

    /**
     * For "de" this sets the network country to de and the default locale to en_DE. It also clears
     * the mobileads_consent preferences so a consent answer stored by an earlier start can't skip
     * the consent screen.
     */
    private void inCountry(String iso) {
        shadowOf((TelephonyManager) driver.app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(iso);
        driver.app.getSharedPreferences("mobileads_consent", Context.MODE_PRIVATE).edit().clear().commit();
        java.util.Locale.setDefault(new java.util.Locale("en", iso.toUpperCase()));
    }

    @Test
    public void coldStartInTheEeaGoesThroughConfigConsentAndPermissionsToTheMainScreen() throws Exception {
        // The server runs before launch so the config request made during the start screens finds
        // it. It is stopped in finally, so a failed assertion can't leave the port taken.
        DataFileServer server = DataFileServer.start(80);
        try {
            inCountry("de");
            driver.launch(null);
            Activity consent = driver.runUntil(ConsentActivity.class, Duration.ofSeconds(5));
            assertTrue(driver.screens.toString(), consent instanceof ConsentActivity);
            // The flag must already carry the served value here, unlike the server-down test,
            // where a preset value survives.
            assertEquals(900000, FeatureFlags.rewardedExtensionMillis);
            consent.findViewById(R.id.tv_yes).performClick();
            Activity reached = driver.runUntil(ScreenStreamActivity.class, Duration.ofSeconds(30));
            assertTrue(driver.screens.toString(), driver.screens.containsAll(java.util.Arrays.asList(
                    "StartupSplashActivity", "ConsentActivity", "SplashActivity", "ScreenStreamActivity")));
            assertTrue(prefs().getBoolean("consent_personalized_ads_value", false)
                    && prefs().getBoolean("consent_google_analytics_value", false)
                    && prefs().getBoolean("consent_partners_analytics_value", false));
            // The main activity is looked up in the driver's activity stack to check that its
            // streaming layout was inflated.
            Activity main = driver.stack.stream().filter(a -> a instanceof ScreenStreamActivity).findFirst().get();
            assertNotNull(main.findViewById(R.id.streaming_layout));
            assertNotNull(reached);
        } finally {
            server.stop();
        }
    }

    @Test
    public void withTheConfigServerDownTheDefaultsStayAndTheStartGoesOnWithPermissionsGranted() {
        inCountry("us");
        // A marker value: with no server answering, the start must leave it untouched.
        FeatureFlags.rewardedExtensionMillis = 1234;
        driver.grantPermissions = true;
        driver.launch(null);
        driver.runUntil(ScreenStreamActivity.class, Duration.ofSeconds(30));
        assertEquals(1234, FeatureFlags.rewardedExtensionMillis);
        assertTrue(driver.screens.toString(), driver.screens.contains("ScreenStreamActivity"));
        // With a US network no consent screen is expected.
        assertFalse(driver.screens.contains("ConsentActivity"));
    }

    @Test
    public void consentSettingsAskWhetherToKeepChangedSwitchesAndRevertOnNo() {
        prefs().edit().putBoolean("consent_google_analytics_value", true).commit();
        org.robolectric.android.controller.ActivityController<ConsentPreferenceActivity> controller =
                Robolectric.buildActivity(ConsentPreferenceActivity.class).setup();
        // The value changes after the screen has opened, so what the screen recorded as the
        // starting value is still true.
        prefs().edit().putBoolean("consent_google_analytics_value", false).commit();
        // rotated after the change: the recreated screen still asks and restores the first values
        ConsentPreferenceActivity settings = controller.recreate().get();
        settings.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work posted by the click on the main looper before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("consent_google_analytics_value", false));
        // Answering No must restore the opening value and close with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
    }

    @Test
    public void relaunchExtrasContinueToTheMainScreenOrClose() {
        Activity continued = driver.launch(new Intent().putExtra(StartupSplashActivity.continueParam, true));
        // One step is enough for the continue extra to reach the main screen and finish the splash
        // screen.
        driver.step();
        assertTrue(driver.screens.contains("ScreenStreamActivity"));
        assertTrue(continued.isFinishing());
        // A separate driver, so the finish extra is checked on a launch of its own.
        Activity closed = new AppDriver().launch(new Intent().putExtra("ACTIVITY_PARAM_FINISH", true));
        assertTrue(closed.isFinishing());
    }

    @Test
    public void onlyAPurchaseTheBillingAnswerHoldsGivesTheSubscribedPathWithoutAds() {
        inCountry("us");
        driver.grantPermissions = true;
        driver.launch(null);
        driver.runUntil(ScreenStreamActivity.class, Duration.ofSeconds(30));
        assertTrue(driver.screens.contains("SplashActivity"));
        assertFalse(ScreenStreamActivity.IS_SUBSCRIBED);

        // The purchase and the stored subscribed flag are both set before a second driver starts
        // the app again, and that start must skip SplashActivity.
        BillingHelper.addPurchase(new PurchaseInfo("subs", "sku_ssm_subscription_monthly", "order", 1L, 0, true, "token"));
        driver.app.getSharedPreferences(ScreenStreamActivity.class.getName(), Context.MODE_PRIVATE).edit()
                .putBoolean("isSSMSubscribed_value", true).commit();
        AppDriver subscribed = new AppDriver();
        subscribed.grantPermissions = true;
        subscribed.launch(null);
        subscribed.runUntil(ScreenStreamActivity.class, Duration.ofSeconds(30));
        assertFalse(subscribed.screens.toString(), subscribed.screens.contains("SplashActivity"));
        assertTrue(ScreenStreamActivity.IS_SUBSCRIBED);
    }

    @Test
    public void setupGeneratesAPasswordAndFinishSavesTheFields() {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        setup.findViewById(R.id.setupButtonGenerate).performClick();
        String password = ((EditText) setup.findViewById(R.id.setupInfo5)).getText().toString();
        // Eight characters, each a digit or lowercase letter.
        assertTrue(password, password.matches("[0-9a-z]{8}"));
        ((EditText) setup.findViewById(R.id.setupInfo1)).setText("Phone");
        setup.findViewById(R.id.setupButtonFinish).performClick();
        assertEquals("Phone", prefs().getString("setup_info1_value", null));
        assertTrue(prefs().getBoolean("skip_setup", false) && prefs().getBoolean("authenticate_value", false));

        // A second setup with the password emptied must turn authentication off.
        setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        ((EditText) setup.findViewById(R.id.setupInfo5)).setText("");
        setup.findViewById(R.id.setupButtonFinish).performClick();
        assertFalse(prefs().getBoolean("authenticate_value", true));
    }

    @Test
    public void applicationHashesTheDeviceIdAndResetsConsentFromOldVersions() throws Exception {
        String androidId = Settings.Secure.getString(driver.app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // BigInteger with signum 1 reads the digest as positive, and %032X pads it to 32 uppercase
        // hex digits. A digest starting with byte 0x0A therefore keeps its leading "0A" instead of
        // losing the zero.
        String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(androidId.getBytes())));
        assertEquals(md5, ScreenStreamApplication.deviceIdHash);

        prefs().edit().putInt("app_version_code_value", 2150).putBoolean("consent_google_analytics_value", false).commit();
        // The anonymous subclass can call the protected attachBaseContext, which gives onCreate
        // the app's context so it reads the preferences set just above.
        new ScreenStreamApplication() {
            {
                attachBaseContext(driver.app);
            }
        }.onCreate();
        assertFalse(prefs().contains("consent_google_analytics_value"));
    }
}
