/*
 * Shows a consent screen that names the app and leaves it by one of two paths. Agreeing marks all
 * three consent flags true in default shared preferences and finishes with RESULT_OK. The settings
 * link starts ConsentPreferenceActivity, and when that returns RESULT_OK the flags it left in
 * preferences are applied the same way and this activity finishes too. Back is ignored unless the
 * launching intent passes true under the can-go-back key, so a caller can make a choice mandatory.
 */
package com.cyledex.screenstream;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.cyledex.screenstream.free.R;

import unnamed.ConsentUpdater;

public class ConsentActivity extends Activity {
    public TextView mainText;
    public TextView partnersText;
    public TextView yesButton;
    public TextView settingsButton;
    /**
     * Intent extra key read in onCreate; callers set it to true to let back leave this screen.
     */
    public static String canGoBackParam = "ACTIVITY_PARAM_CAN_GO_BACK";

    public boolean canGoBack;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        if(requestCode == 1) {
            SharedPreferences sharedPref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            // Defaults of true match the yes path, so a flag never written counts as granted.
            boolean personalizedAdsEnabledByUser = sharedPref.getBoolean("consent_personalized_ads_value", true);
            boolean googleAnalyticsEnabledByUser = sharedPref.getBoolean("consent_google_analytics_value", true);
            boolean partnersAnalyticsEnabledByUser = sharedPref.getBoolean("consent_partners_analytics_value", true);
            // Any other result, such as RESULT_CANCELED after the user discards changes or leaves
            // the settings untouched, keeps this screen open for another choice.
            if(resultCode == RESULT_OK) {
                if(personalizedAdsEnabledByUser) {
                    ConsentInformation.a(this).a(ConsentStatus.PERSONALIZED, "programmatic");
                } else {
                    ConsentInformation.a(this).a(ConsentStatus.NON_PERSONALIZED, "programmatic");
                }
                // Writing back the values just read stores them explicitly, so flags that existed
                // only as defaults become saved entries.
                SharedPreferences.Editor sharedPrefEdit = sharedPref.edit();
                sharedPrefEdit.putBoolean("consent_personalized_ads_value", personalizedAdsEnabledByUser);
                sharedPrefEdit.putBoolean("consent_google_analytics_value", googleAnalyticsEnabledByUser);
                sharedPrefEdit.putBoolean("consent_partners_analytics_value", partnersAnalyticsEnabledByUser);
                sharedPrefEdit.apply();
                ConsentUpdater.updateConsent(this.getApplication(), partnersAnalyticsEnabledByUser);
                ConsentUpdater.updateConsent(this.getApplication(), googleAnalyticsEnabledByUser, partnersAnalyticsEnabledByUser);
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(canGoBack) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false, so without the extra back does nothing.
        this.canGoBack = getIntent().getBooleanExtra("ACTIVITY_PARAM_CAN_GO_BACK", false);
        setContentView(R.layout.activity_consent);
        mainText = findViewById(R.id.tv_text);
        partnersText = findViewById(R.id.partners_text);
        yesButton = findViewById(R.id.tv_yes);
        settingsButton = findViewById(R.id.tv_settings);
        String appName;
        ApplicationInfo applicationInfo = getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label was given as literal text, which is read from
        // nonLocalizedLabel instead of from resources.
        if(stringId == 0) {
            appName = applicationInfo.nonLocalizedLabel.toString();
        } else {
            appName = getString(stringId);
        }
        mainText.setText(getString(R.string.consent_main_text, appName));
        // Lets links embedded in the consent texts respond to taps.
        mainText.setMovementMethod(LinkMovementMethod.getInstance());
        partnersText.setMovementMethod(LinkMovementMethod.getInstance());
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same sequence as the RESULT_OK branch of onActivityResult, with every flag
                // forced to true.
                ConsentInformation.a(ConsentActivity.this).a(ConsentStatus.PERSONALIZED, "programmatic");
                SharedPreferences sharedPref = PreferenceManager
                        .getDefaultSharedPreferences(ConsentActivity.this);
                SharedPreferences.Editor sharedPrefEdit = sharedPref.edit();
                sharedPrefEdit.putBoolean("consent_personalized_ads_value", true);
                sharedPrefEdit.putBoolean("consent_google_analytics_value", true);
                sharedPrefEdit.putBoolean("consent_partners_analytics_value", true);
                sharedPrefEdit.apply();
                ConsentUpdater.updateConsent(getApplication(), true);
                ConsentUpdater.updateConsent(getApplication(), true, true);
                setResult(RESULT_OK);
                finish();
            }
        });
        // Uppercases the settings label and underlines its full length so it reads as a link.
        final String underlinedSettings = getString(R.string.consent_settings).toUpperCase();
        SpannableString spannableSettings = new SpannableString(underlinedSettings);
        spannableSettings.setSpan(new UnderlineSpan(), 0, spannableSettings.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        settingsButton.setText(spannableSettings, TextView.BufferType.SPANNABLE);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConsentActivity.this, ConsentPreferenceActivity.class);
                startActivityForResult(intent, 1);
            }
        });
    }
}
