/*
 * The partners choice is only kept in a static flag for other code to read; the three-argument
 * form also switches Firebase Analytics collection on or off.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Hands the user's analytics choices on: Google Analytics collection follows its own choice, the partners'
 * analytics follow theirs.
 */
public class ConsentUpdater {
    public static boolean partnersConsent;

    public static void updateConsent(Context context, boolean partners) {
        partnersConsent = partners;
    }

    public static void updateConsent(Context context, boolean googleAnalytics, boolean partners) {
        updateConsent(context, partners);
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(googleAnalytics);
    }
}
