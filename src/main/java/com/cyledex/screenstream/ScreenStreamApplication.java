/*
 * Runs process-wide startup. It publishes the application context to shared holders, derives an
 * uppercase hex hash of the device's Android ID, fetches the advertising ID in the background and
 * turns on analytics collection. Consent is handled in two stages. First, stored consent choices
 * are wiped once when the previously saved version code falls under a threshold. Then a consent
 * info update is requested, and its callback decides from the reported status and any saved
 * choices whether to pass consent on to ConsentUpdater. The two static fields hold results for
 * other classes to read.
 */
package com.cyledex.screenstream;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.AppContext;
import unnamed.ConsentUpdater;
import unnamed.FeatureFlags;
import unnamed.SdkContext;
import unnamed.AnalyticsInitializer;

public class ScreenStreamApplication extends MultiDexApplication {

    /**
     * Uppercase MD5 hex of the Android ID, 32 characters long, or an empty string if MD5 is
     * unavailable.
     */
    public static String deviceIdHash;
    /**
     * Null until the background lookup finishes, and it stays null if the lookup fails or returns
     * no info, so readers must handle null.
     */
    public static String advertisingId;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so everything started later in onCreate can reach a context through these
        // holders.
        AppContext.context = this;
        SdkContext.applicationContext = this;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        //Get device ID hash
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String hash = "";
        try {
            //Now we need to zero pad it
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(deviceId.getBytes());
            byte[] digest = m.digest();
            StringBuffer hexString = new StringBuffer();
            // Each byte is masked to 0-255 before formatting, because toHexString of a negative
            // byte gives eight digits. For example, byte -1 becomes ff, and byte 10 becomes a,
            // which is padded to 0a.
            for (int i=0; i<digest.length; i++) {
                String h = Integer.toHexString(0xFF & digest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            hash = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        deviceIdHash = hash.toUpperCase();
        // getAdvertisingIdInfo blocks and may not be called on the main thread, so the lookup runs
        // on AsyncTask's shared executor. Its listed exceptions are swallowed.
        AsyncTask.execute(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(this);
                advertisingId = info != null ? info.getId() : null;
            } catch (IOException | GooglePlayServicesRepairableException |
                    GooglePlayServicesNotAvailableException ignored) {
            }
        });

        AnalyticsInitializer.init();
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);

        //Consent update
        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pinfo != null) {
            // A version code that was never saved reads as 0, which skips the reset below.
            int currentVersionCode = prefs.getInt("app_version_code_value", 0);
            // Codes above 1000 lose their first digit. For example, 2174 becomes 174, which falls
            // under the reset threshold, while 1180 becomes 180, which does not.
            if (currentVersionCode > 1000) {
                currentVersionCode = Integer.parseInt(String.valueOf(currentVersionCode).substring(1));
            }
            if (currentVersionCode > 0 && currentVersionCode < 175) {
                //Reset consent info for older versions
                ConsentInformation consentInformation = ConsentInformation.getInstance(this);
                consentInformation.setConsentStatus(ConsentStatus.UNKNOWN);
                // commit() writes synchronously, so the cleared consent store and the removed
                // choices are on disk before the update is requested below.
                getSharedPreferences("mobileads_consent", MODE_PRIVATE).edit().clear().commit();

                prefs.edit()
                        .remove("consent_personalized_ads_value")
                        .remove("consent_google_analytics_value")
                        .remove("consent_partners_analytics_value")
                        .commit();
            }
        }

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        // The listener runs later, after onCreate has moved on, and uses the prefs and
        // consentInformation captured from this method.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                boolean inEea = consentInformation.d();
                boolean switchToBillingDebugStable = FeatureFlags.billingDebugStable;

                // In this branch, consent is forwarded only when the status is known or an
                // analytics choice has been saved; otherwise nothing is called.
                if(inEea || switchToBillingDebugStable) {
                    if (consentStatus != ConsentStatus.UNKNOWN || prefs.contains("consent_google_analytics_value")) {
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ScreenStreamApplication.this);
                        // A saved choice wins. Without one, each consent defaults to true only
                        // when the status is PERSONALIZED.
                        boolean isConsentAnalytics = pref.getBoolean("consent_google_analytics_value", consentStatus == ConsentStatus.PERSONALIZED);
                        boolean isConsentPartners = pref.getBoolean("consent_partners_analytics_value", consentStatus == ConsentStatus.PERSONALIZED);
                        // ConsentUpdater is called only when partner consent is true; when it is
                        // false, no call is made.
                        if (isConsentPartners) {
                            ConsentUpdater.updateConsent(ScreenStreamApplication.this, isConsentAnalytics, isConsentPartners);
                        }
                    }
                } else {
                    // Outside that branch both consents are passed as granted, whatever the
                    // status.
                    ConsentUpdater.updateConsent(ScreenStreamApplication.this, true, true);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String reason) {
                Log.e("ScreenStreamApplication", "Failed to update consent info: " + reason);
                // On failure the last stored consent status is used in place of a fresh one, with
                // the same saved-choice override and partner check as above.
                ConsentStatus consentStatus = consentInformation.getConsentStatus();
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ScreenStreamApplication.this);
                boolean isConsentAnalytics = pref.getBoolean("consent_google_analytics_value", consentStatus == ConsentStatus.PERSONALIZED);
                boolean isConsentPartners = pref.getBoolean("consent_partners_analytics_value", consentStatus == ConsentStatus.PERSONALIZED);
                if (isConsentPartners) {
                    ConsentUpdater.updateConsent(ScreenStreamApplication.this, isConsentAnalytics, isConsentPartners);
                }
            }
        });
    }
}
