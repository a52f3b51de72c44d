/*
 * Starts the app's own screens and the in-app web pages, and opens store pages for other packages.
 * Each method builds an Intent and starts it from the caller's context.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.cyledex.screenstream.ScreenStreamActivity;
import com.cyledex.screenstream.WebViewActivity;

/**
 * Opens the app's own screens and pages and other apps' store pages.
 */
public class AppLinkHelper {

    public static void openMain(Activity activity) {
        Intent intent = new Intent(activity, ScreenStreamActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing main screen and drops the screens above it.
        // The calling activity then finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Opens the page of the package in the given store's app, or on the store's web site when that app is missing.
     */
    public static void openAppPage(String store, Context context, String packageName) {
        boolean amazon = "com.amazon.apps".equals(store);
        Uri app = Uri.parse((amazon ? "amzn://apps/android?p=" : "market://details?id=") + packageName);
        Uri web = Uri.parse((amazon ? "https://www.amazon.com/gp/mas/dl/android?p=" : "https://play.google.com/store/apps/details?id=") + packageName);
        try {
            // The store app's own URI scheme is tried first. ActivityNotFoundException means no
            // app handles it, so the web URI is opened instead. NEW_TASK is needed because the
            // context may not be an Activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, web).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void openFaq(Activity activity) {
        openPage(activity, "http://vendor.example/mirroring/faq.html");
    }

    public static void openNoRootInstructions(Activity activity) {
        openPage(activity, "http://vendor.example/mirroring/noroot.html");
    }

    private static void openPage(Activity activity, String url) {
        // The URL loads in the app's WebViewActivity rather than an outside browser.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    public static boolean isYouTubeSignInEnabled(Context context) {
        // Defaults to true while the setting has never been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_youtube_sign_in", true);
    }
}
