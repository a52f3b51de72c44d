/*
 * Startup gate that runs before the app. It loads remote settings into FeatureFlags, requests
 * consent information, and then walks the user through permissions. The walk is a chain:
 * applyConsent (audio), requestLocationPermission, requestOverlayPermission,
 * ensureOverlaySettings, and continueToApp. Each step either finds its permission already present
 * and calls the next one, or shows a dialog whose dismissal fires a system request.
 * onRequestPermissionsResult and onActivityResult then pick the chain up again by request code.
 * The three consent booleans are set during the chain, and continueToApp reads them at the end to
 * start ads or open the main screen.
 */
package com.cyledex.screenstream;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.ads.consent.ConsentInformation;
import com.cyledex.screenstream.free.R;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdManager;
import unnamed.AppContext;
import unnamed.AppLinkHelper;
import unnamed.DialogHelper;
import unnamed.AudioPermissionDismissListener;
import unnamed.AudioPermissionShowListener;
import unnamed.ConfigFetcher;
import unnamed.ConsentCallback;
import unnamed.ConsentUpdater;
import unnamed.FeatureFlags;
import unnamed.MessageBuilder;

public class StartupSplashActivity extends AppCompatActivity implements FeatureFlags.Listener {
    /**
     * The value of this field matches the literal key checked in onCreate.
     */
    public static String continueParam = "ACTIVITY_PARAM_CONTINUE";

    /**
     * These consent choices are filled by applyConsent or, on activity result 1, from default
     * preferences. continueToApp reads them.
     */
    public boolean personalizedAds;
    public boolean googleAnalytics;
    public boolean partnersAnalytics;

    @Override
    public void onBackPressed() { }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 reloads the three consent flags from preferences, with each defaulting to
        // true when unset, and restarts the chain at the audio step.
        if(requestCode == 1) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            googleAnalytics = preferences.getBoolean("consent_google_analytics_value", true);
            personalizedAds = preferences.getBoolean("consent_personalized_ads_value", true);
            partnersAnalytics = preferences.getBoolean("consent_partners_analytics_value", true);

            applyConsent(personalizedAds, googleAnalytics, partnersAnalytics);
        }
        else if(requestCode == 2) {
            // Code 2 is the overlay settings screen started in ensureOverlaySettings. The app
            // continues whatever the user chose there.
            continueToApp();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This lets another screen start this activity only to have it close.
        if(getIntent().getBooleanExtra("ACTIVITY_PARAM_FINISH", false)) {
            finish();
            return;
        }

        // This skips the config fetch, consent and permissions and goes straight to the main
        // screen.
        if(getIntent().getBooleanExtra("ACTIVITY_PARAM_CONTINUE", false)) {
            AppLinkHelper.openMain(this);
            return;
        }

        FeatureFlags.Listener configListener = this;
        // When offline, no fetch happens and every FeatureFlags value keeps what it already holds.
        if(AppContext.isOnline(this)) {
            String configFileUrl = MessageBuilder.create("http://appconfig.example/app_config/").append(getString(R.string.online_config_file)).toString();
            ConfigFetcher configFetcher = new ConfigFetcher();
            JSONObject config = null;
            try {
                // get() makes onCreate wait for the fetch to finish. If the fetch is interrupted
                // or fails, config stays null and the parsing is skipped.
                config = configFetcher.new FetchConfigTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, configFileUrl).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            if(config != null) {
                try {
                    JSONObject appConfig = config.getJSONObject("app_config");
                    if(appConfig != null) {
                        try {
                            // Each key has its own try, so a missing or mistyped key leaves only
                            // that flag unchanged while the others are still read.
                            int ssmBuyMode = appConfig.getInt("ssm_buy_mode");
                            FeatureFlags.ssmBuyMode = ssmBuyMode;
                        }
                        catch (JSONException ignored)
                        {
                        }
                        try {
                            boolean bcro = appConfig.getBoolean("ssm_bcro");
                            FeatureFlags.ssmBcro = bcro;
                        }
                        catch (JSONException ignored)
                        {
                        }
                        try {
                            boolean tetUseRv = appConfig.getBoolean("tet_use_rv");
                            FeatureFlags.timeExtensionEnabled = tetUseRv;
                        }
                        catch (JSONException ignored)
                        {
                        }
                        try {
                            boolean estUseRv = appConfig.getBoolean("est_use_rv");
                            FeatureFlags.watchVideoEnabled = estUseRv;
                        }
                        catch (JSONException ignored)
                        {
                        }
                        try {
                            boolean scstrMenu = appConfig.getBoolean("scstr_menu");
                            FeatureFlags.scstrMenu = scstrMenu;
                        }
                        catch (JSONException ignored)
                        {
                        }
                        try {
                            boolean svfxMenu = appConfig.getBoolean("svfx_menu");
                            FeatureFlags.svfxMenu = svfxMenu;
                        }
                        catch (JSONException ignored)
                        {
                        }
                        try {
                            boolean svdcMenu = appConfig.getBoolean("svdc_menu");
                            FeatureFlags.svdcMenu = svdcMenu;
                        }
                        catch (JSONException ignored)
                        {
                        }
                        try {
                            boolean soappLayout = appConfig.getBoolean("soapp_layout");
                            FeatureFlags.otherAppEnabled = soappLayout;
                        }
                        catch (JSONException ignored)
                        {
                        }
                        try {
                            int fvrt = appConfig.getInt("fvrt");
                            // Larger values are ignored. For example, 2000000 is dropped and the
                            // previous rewardedExtensionMillis remains.
                            if(fvrt <= 1800276) {
                                FeatureFlags.rewardedExtensionMillis = fvrt;
                            }
                        }
                        catch (JSONException ignored)
                        {
                        }
                        try {
                            boolean sbpb = appConfig.getBoolean("sbpb");
                            FeatureFlags.buyProEnabled = sbpb;
                        }
                        catch (JSONException ignored)
                        {
                        }
                        // This key has no inner try. If it is missing, the outer catch takes the
                        // exception, and because it is the last key here the earlier values in
                        // this block are already set.
                        FeatureFlags.cau = appConfig.getBoolean("cau");
                    }
                }
                catch (JSONException ignored) {
                }
                try {
                    JSONObject adConfig = config.getJSONObject("ad_config");
                    if(adConfig != null) {
                        try {
                            boolean sSpAd = adConfig.getBoolean("s_sp_ad");
                            FeatureFlags.splashAdEnabled = sSpAd;
                        }
                        catch (JSONException ignored)
                        {
                        }
                        try {
                            int splashAd = adConfig.getInt("splash_ad");
                            FeatureFlags.splashAdFramework = splashAd;
                        }
                        catch (JSONException ignored)
                        {
                        }
                        try {
                            int startupAd = adConfig.getInt("startup_ad");
                            FeatureFlags.startupAdFramework = startupAd;
                        }
                        catch (JSONException ignored)
                        {
                        }
                        try {
                            int afterPAd = adConfig.getInt("after_pipeline_ad");
                            FeatureFlags.afterPipelineAdFramework = afterPAd;
                        }
                        catch (JSONException ignored)
                        {
                        }
                        try {
                            int bnAd = adConfig.getInt("bn_ad");
                            FeatureFlags.bnAd = bnAd;
                        }
                        catch (JSONException ignored)
                        {
                        }
                        try {
                            int rteAd = adConfig.getInt("rte_ad");
                            FeatureFlags.rewardedAdFramework = rteAd;
                        }
                        catch (JSONException ignored)
                        {
                        }
                        try {
                            int adInter = adConfig.getInt("ad_inter");
                            // The bounds are inclusive, from 30000 to 150000 ms. For example,
                            // 20000 is ignored and 60000 is applied.
                            if(adInter >= 30000 && adInter <= 150000) {
                                FeatureFlags.adIntervalMillis = adInter;
                            }
                        }
                        catch (JSONException ignored)
                        {
                        }
                        try {
                            int startupAdInter = adConfig.getInt("startup_ad_inter");
                            if(startupAdInter >= 30000 && startupAdInter <= 150000) {
                                FeatureFlags.startupAdIntervalMillis = startupAdInter;
                            }
                        }
                        catch (JSONException ignored)
                        {
                        }
                        try {
                            int adAskBuyInterstitial = adConfig.getInt("ad_ask_buy_inter");
                            // This applies only a value from 3 to 15, with both ends included.
                            if(adAskBuyInterstitial >= 3 && adAskBuyInterstitial <= 15) {
                                FeatureFlags.adAskBuyInter = adAskBuyInterstitial;
                            }
                        }
                        catch (JSONException ignored)
                        {
                        }
                        // This key is read outside an inner try, so a missing value ends the ad
                        // block through the outer catch after all the other ad keys are applied.
                        int svfxAd = adConfig.getInt("svfx_ad");
                        FeatureFlags.svfxAd = svfxAd;
                    }
                }
                catch (JSONException ignored) {
                }
                try {
                    JSONObject splashConfig = config.getJSONObject("splash_config");
                    if(splashConfig != null) {
                        try {
                            int srsFr = splashConfig.getInt("srs_fr");
                            // Launch limits take effect only from 2 to 10, with both ends
                            // included.
                            if(srsFr >= 2 && srsFr <= 10) {
                                FeatureFlags.freeRateLaunchLimit = srsFr;
                            }
                        }
                        catch (JSONException ignored)
                        {
                        }
                        try {
                            int srwFr = splashConfig.getInt("srw_fr");
                            // A value from 0 to 6 is accepted. For example, 7 keeps the old value.
                            if(srwFr >= 0 && srwFr <= 6) {
                                FeatureFlags.freeRateWaitLimit = srwFr;
                            }
                        }
                        catch (JSONException ignored)
                        {
                        }
                        try {
                            int scitFr = splashConfig.getInt("scit_fr");
                            // Any value that is not negative is applied, including 0.
                            if(scitFr >= 0) {
                                FeatureFlags.freeSplashCloseTimeout = scitFr;
                            }
                        }
                        catch (JSONException ignored)
                        {
                        }
                        try {
                            int srsFu = splashConfig.getInt("srs_fu");
                            // Only an upper bound is checked here, so a negative value is still
                            // applied.
                            if(srsFu <= 5) {
                                FeatureFlags.premiumRateLaunchLimit = srsFu;
                            }
                        }
                        catch (JSONException ignored)
                        {
                        }
                        // There is no inner try: a missing srw_fu is swallowed by the outer catch,
                        // and a value outside 1 to 10 is ignored.
                        int srwFu = splashConfig.getInt("srw_fu");
                        if(srwFu >= 1 && srwFu <= 10) {
                            FeatureFlags.premiumRateWaitLimit = srwFu;
                        }
                    }
                }
                catch (JSONException ignored) {
                }
            }
        }
        // This runs whether or not the config was loaded. The callback gets this activity as its
        // FeatureFlags.Listener together with the consent information.
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        ConsentCallback callback = new ConsentCallback(configListener, consentInformation);

        consentInformation.requestConsentInfoUpdate(publisherIds, callback);
    }

    public final void continueToApp() {
        // The analytics choices are passed on before the app branches, so both the free path and
        // the subscribed path apply them.
        ConsentUpdater.updateConsent(this.getApplication(), googleAnalytics, partnersAnalytics);

        // The subscription flag is read from the preferences file named after
        // ScreenStreamActivity, with a default of false. It is the same source SplashActivity uses
        // for its free-version default.
        boolean isSubscribed = getSharedPreferences(ScreenStreamActivity.class.getName(), MODE_PRIVATE).getBoolean("isSSMSubscribed_value", false);
        if(!isSubscribed) {
            // Ads are set up only for users without a subscription. SplashActivity is then told
            // explicitly that this is the free version, so it runs as a loading screen that ends
            // in an interstitial.
            AdManager.initialize(this, personalizedAds);
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra(SplashActivity.freeVersionParam, true);
            startActivity(intent);
        }
        else
        {
            AppLinkHelper.openMain(this);
        }
    }

    public final void applyConsent(boolean personalizedAds, boolean googleAnalytics, boolean partnersAnalytics) {
        this.personalizedAds = personalizedAds;
        this.googleAnalytics = googleAnalytics;
        this.partnersAnalytics = partnersAnalytics;

        // This is the first step of the permission chain. If audio is already granted, the chain
        // moves straight to location.
        if(ContextCompat.checkSelfPermission(StartupSplashActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog warningDialog = new AlertDialog.Builder(StartupSplashActivity.this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.consent_permissions_request_dialog_title)
                    .setMessage(R.string.consent_audio_record_permission_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .setOnDismissListener(new AudioPermissionDismissListener(this))
                    .create();
            // The audio dialog's show and dismiss handling live in separate listener classes that
            // receive this activity.
            warningDialog.setOnShowListener(new AudioPermissionShowListener(this, warningDialog));
            warningDialog.show();
            DialogHelper.activateAppLinkForDialog(warningDialog);
        }
        else
        {
            requestLocationPermission();
        }
    }

    public final void requestLocationPermission() {
        // All location permissions must be present to skip the dialog. Background location is
        // checked only from API 29 on. For example, on API 28 coarse plus fine is enough, while on
        // API 30 background is needed as well.
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && (Build.VERSION.SDK_INT < 29 || ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                == PackageManager.PERMISSION_GRANTED))
        {
            requestOverlayPermission();
        }
        else
        {
            final AlertDialog warningDialog = new AlertDialog.Builder(StartupSplashActivity.this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.consent_permissions_request_dialog_title)
                    .setMessage(R.string.consent_location_permission_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            StartupSplashActivity.requestLocationPermissions(StartupSplashActivity.this);
                        }
                    })
                    .create();
            // Buttons exist only once the dialog is showing, so focus is moved to OK here rather
            // than before show.
            warningDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    warningDialog.getButton(AlertDialog.BUTTON_POSITIVE).setFocusable(true);
                    warningDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
                }
            });
            warningDialog.show();
            DialogHelper.activateAppLinkForDialog(warningDialog);
        }
    }

    public final void requestOverlayPermission() {
        // Overlay permission
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog leads to the same request with code 1, which the direct request
            // below also uses. Both paths end in case 1 of onRequestPermissionsResult.
            if(ActivityCompat.shouldShowRequestPermissionRationale(StartupSplashActivity.this, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                final AlertDialog warningDialog = new AlertDialog.Builder(StartupSplashActivity.this)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.consent_permissions_request_dialog_title)
                        .setMessage(R.string.consent_permissions_request_dialog_message)
                        .setPositiveButton(android.R.string.ok, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                StartupSplashActivity.requestSystemAlertWindowPermission(StartupSplashActivity.this);
                            }
                        })
                        .create();
                warningDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        warningDialog.getButton(AlertDialog.BUTTON_POSITIVE).setFocusable(true);
                        warningDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
                    }
                });
                warningDialog.show();
                DialogHelper.activateAppLinkForDialog(warningDialog);
            }
            else {
                ActivityCompat.requestPermissions(StartupSplashActivity.this,
                        new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW},
                        1);
            }
        }
        else {
            ensureOverlaySettings();
        }
    }

    public final void ensureOverlaySettings() {
        // Below API 23 there is no canDrawOverlays check and the chain ends at once. From API 23
        // on, missing overlay access sends the user to that app's overlay settings page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            final AlertDialog warningDialog = new AlertDialog.Builder(StartupSplashActivity.this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.consent_permissions_request_dialog_title)
                    .setMessage(R.string.consent_draw_overlays_permission_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            // This builds a URI of the form package:<name> so the settings screen
                            // opens on this app.
                            intent.setData(Uri.parse(MessageBuilder.create("package:").append(StartupSplashActivity.this.getPackageName()).toString()));
                            // Request code 2 brings the flow back through onActivityResult to
                            // continueToApp.
                            StartupSplashActivity.this.startActivityForResult(intent, 2);
                        }
                    })
                    .create();
            warningDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    warningDialog.getButton(AlertDialog.BUTTON_POSITIVE).setFocusable(true);
                    warningDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
                }
            });
            warningDialog.show();
            DialogHelper.activateAppLinkForDialog(warningDialog);
        }
        else
        {
            continueToApp();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        // The codes match the requests in this class: 1 is the overlay request, 2 is audio, and 3
        // is location. Each case moves to the next step whether or not the permission was granted.
        switch (requestCode) {
            case 1: {
                if(grantResults.length > 0) {
                    // This finds RECORD_AUDIO among the returned names and, if it is present,
                    // refreshes PreferenceActivity.recordAudioAllowed. If the name is absent, the
                    // flag is left as it was.
                    int indexAudioPermission = 0;
                    while(indexAudioPermission < permissions.length &&
                            !permissions[indexAudioPermission].equals(Manifest.permission.RECORD_AUDIO)) {
                        indexAudioPermission++;
                    }
                    if(indexAudioPermission < permissions.length &&
                            permissions[indexAudioPermission].equals(Manifest.permission.RECORD_AUDIO)) {
                        PreferenceActivity.recordAudioAllowed = AppContext.checkRecordAudio(this);
                    }
                }
                // After the overlay request, the chain goes on to the settings-level overlay
                // check.
                ensureOverlaySettings();
            } break;
            case 2: {
                if(grantResults.length > 0) {
                    int indexAudioPermission = 0;
                    while(indexAudioPermission < permissions.length &&
                            !permissions[indexAudioPermission].equals(Manifest.permission.RECORD_AUDIO)) {
                        indexAudioPermission++;
                    }
                    if(indexAudioPermission < permissions.length &&
                            permissions[indexAudioPermission].equals(Manifest.permission.RECORD_AUDIO)) {
                        PreferenceActivity.recordAudioAllowed = AppContext.checkRecordAudio(this);
                    }
                }
                // After the audio request, the chain moves on to location.
                requestLocationPermission();
                break;
            }
            case 3: {
                // After the location request, the chain moves on to overlay. This is the last
                // case, so falling out of the switch is harmless.
                requestOverlayPermission();
            }
        }
    }

    /**
     * This static entry point lets outside helpers start the chain on a given activity.
     */
    public static void applyConsentTo(StartupSplashActivity startupSplashActivity, boolean personalizedAds, boolean googleAnalytics, boolean partnersAnalytics) {
        startupSplashActivity.applyConsent(personalizedAds, googleAnalytics, partnersAnalytics);
    }

    public static void requestAudioPermission(StartupSplashActivity startupSplashActivity) {
        // Request code 2 is answered in onRequestPermissionsResult, which then continues to
        // location.
        ActivityCompat.requestPermissions(startupSplashActivity,
                new String[]{Manifest.permission.RECORD_AUDIO},
                2);
    }

    public static void requestSystemAlertWindowPermission(StartupSplashActivity startupSplashActivity) {
        // This uses request code 1, the same code requestOverlayPermission uses for its direct
        // request.
        ActivityCompat.requestPermissions(startupSplashActivity,
                new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW},
                1);
    }

    public static void requestLocationPermissions(StartupSplashActivity startupSplashActivity) {
        // All three location permissions go in one request. The result arrives as request code 3.
        ActivityCompat.requestPermissions(startupSplashActivity,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                3);
    }
}
