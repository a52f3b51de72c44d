/*
 * Handles the consent SDK's answer on the splash screen: it either opens ConsentActivity for a
 * result or passes three stored or defaulted consent flags to
 * StartupSplashActivity.applyConsentTo. A failed update falls back to the SDK's last known status
 * and takes the same path.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyledex.screenstream.ConsentActivity;
import com.cyledex.screenstream.StartupSplashActivity;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * The consent answer for the startup screen: asks on the consent screen (result code 1) when the user is in the
 * EEA, nothing is known yet and nothing was chosen; else applies the stored choices, which default to the SDK's
 * status in the EEA and to granted outside it.
 */
public class ConsentCallback implements ConsentInfoUpdateListener {
    public final StartupSplashActivity activity;
    public final ConsentInformation consentInformation;

    public ConsentCallback(FeatureFlags.Listener listener, ConsentInformation consentInformation) {
        // The listener must be the StartupSplashActivity, or the cast throws ClassCastException.
        this.activity = (StartupSplashActivity) listener;
        this.consentInformation = consentInformation;
    }

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // FeatureFlags.billingDebugStable forces the in-EEA path whatever the SDK reports.
        boolean inEea = consentInformation.d() || FeatureFlags.billingDebugStable;
        if (inEea && consentStatus == ConsentStatus.UNKNOWN && !prefs.contains("consent_personalized_ads_value")) {
            activity.startActivityForResult(new Intent(activity, ConsentActivity.class), 1);
            return;
        }
        // Outside the EEA with nothing stored, all three flags are true; in the EEA with
        // NON_PERSONALIZED and nothing stored, all three are false. A stored value always wins
        // over these defaults.
        boolean granted = !inEea || consentStatus == ConsentStatus.PERSONALIZED;
        StartupSplashActivity.applyConsentTo(activity,
                prefs.getBoolean("consent_personalized_ads_value", granted),
                prefs.getBoolean("consent_google_analytics_value", granted),
                prefs.getBoolean("consent_partners_analytics_value", granted));
    }

    @Override
    public void onFailedToUpdateConsentInfo(String reason) {
        onConsentInfoUpdated(consentInformation.getConsentStatus());
    }
}
