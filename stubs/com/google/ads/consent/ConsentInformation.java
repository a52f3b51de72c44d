// Stand-in for Google's consent SDK (com.google.android.ads.consent:consent-library), which no registry here
// serves. The status is UNKNOWN until the app sets it and is kept in the SDK's "mobileads_consent" preferences;
// "in the EEA or unknown" (d()) comes from the device's network country, else its locale, instead of a server.
// a(Context) and a(ConsentStatus, String) are the obfuscated names the app calls.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentInformation {
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI",
            "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES",
            "SE", "IS", "LI", "NO", "GB", "CH");
    private static ConsentInformation instance;

    private Context context;

    // One instance, bound to the application context of its latest caller.
    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return instance;
    }

    public static ConsentInformation a(Context context) {
        return getInstance(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("mobileads_consent", Context.MODE_PRIVATE);
    }

    // Answers on the main thread, as the SDK does after its request.
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        prefs().edit().putBoolean("is_request_in_eea_or_unknown", inEeaOrUnknown()).apply();
        ConsentStatus status = getConsentStatus();
        // Here publisherIds are ignored and onFailedToUpdateConsentInfo is never called, while the
        // SDK sends the ids in its request and reports a failed request through that callback.
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(status));
    }

    public void setConsentStatus(ConsentStatus status) {
        a(status, "programmatic");
    }

    public void a(ConsentStatus status, String source) {
        prefs().edit().putString("consent_status", status.name()).putString("consent_source", source).apply();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs().getString("consent_status", ConsentStatus.UNKNOWN.name()));
    }

    // Whether the last request came from the EEA or from an unknown place.
    public boolean d() {
        return prefs().getBoolean("is_request_in_eea_or_unknown", inEeaOrUnknown());
    }

    private boolean inEeaOrUnknown() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm != null ? tm.getNetworkCountryIso() : null;
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return TextUtils.isEmpty(country) || EEA.contains(country.toUpperCase(Locale.US));
    }
}
