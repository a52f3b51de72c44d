/*
 * Runs the app's main screen. onCreate records itself in the static instance, reads the
 * subscription flag, adds StreamingFragment once, opens SetupActivity until skip_setup is set, and
 * starts a background inventory query for two subscription SKUs. Sign-in redirects arrive as
 * intents: the first through onCreate and later ones through onNewIntent. handleIntent turns them
 * into Twitch or YouTube auth state. The static instance, IS_SUBSCRIBED and the Facebook callbacks
 * are shared with other classes, and getCurrent gives those classes the live activity or null.
 */
package com.cyledex.screenstream;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyledex.screenstream.free.R;

import java.util.Arrays;

import net.openid.appauth.AuthorizationResponse;

import unnamed.AppLinkHelper;
import unnamed.AuthState;
import unnamed.AuthStateListener;
import unnamed.AuthorizationService;
import unnamed.BillingClient;
import unnamed.BillingHelper;
import unnamed.CallbackManager;
import unnamed.InventoryRefreshTask;
import unnamed.PurchaseInfo;
import unnamed.StreamingFragment;
import unnamed.TokenResult;
import unnamed.TwitchApiHelper;
import unnamed.YoutubeLiveHelper;

/**
 * The main screen: hosts the streaming fragment, holds the edition state read from the billing answer, and takes
 * the sign-in responses and the camera permission result.
 */
public class ScreenStreamActivity extends AppCompatActivity {
    public static final String EXTRA_RESTART = "EXTRA_RESTART";

    /**
     * Set in onCreate and cleared in onDestroy; getCurrent filters out an instance that is
     * finishing.
     */
    public static Activity instance;
    /** Subscribed (the billing answer, stored under isSSMSubscribed_value): no ads, no time limit. */
    public static boolean IS_SUBSCRIBED;
    public static CallbackManager callbackManager;
    public static unnamed.FacebookCallback<com.facebook.login.LoginResult> sessionCallback;

    public String subscriptionPrice;
    /**
     * An inner-class instance, so its dialog uses this activity as its context.
     */
    public final CastManager castManager = new CastManager();
    public BillingHelper billingHelper;

    public static String getStoreName() {
        return "com.google.play";
    }

    /**
     * Null when no activity is set, when it is not a ScreenStreamActivity, or when it is
     * finishing.
     */
    public static ScreenStreamActivity getCurrent() {
        return instance instanceof ScreenStreamActivity && !instance.isFinishing() ? (ScreenStreamActivity) instance : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // getPreferences(0) is this activity's private preference file, not the default one read
        // for skip_setup below; a missing value counts as not subscribed.
        IS_SUBSCRIBED = getPreferences(0).getBoolean("isSSMSubscribed_value", false);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, new StreamingFragment()).commit();
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.getBoolean("skip_setup", false)) {
            startActivity(new Intent(this, SetupActivity.class));
        }
        billingHelper = new BillingHelper(this);
        // The query runs on its own thread so onCreate does not wait on billing.
        new Thread(new InventoryRefreshTask(billingHelper, true,
                Arrays.asList("sku_ssm_subscription_monthly", "sku_ssm_subscription_monthly_older_1"), null,
                new InventoryQueryListener(this))).start();
        // The intent that launched the activity may already be a sign-in response.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one.
        setIntent(intent);
        handleIntent(intent);
    }

    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        // A null action, or one without this prefix, is ignored. The text after the prefix picks
        // the provider, and any suffix other than TWITCH is treated as YouTube.
        if (action != null && action.startsWith(getPackageName() + ".HANDLE_AUTHORIZATION_RESPONSE_")) {
            // The sign-in result: Twitch's (implicit flow) carries the token, Google's a code that is
            // exchanged for tokens; AuthStateListener saves those. A refused sign-in shows the login error.
            AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
            boolean twitch = action.endsWith("TWITCH");
            if (response == null) {
                Toast.makeText(this, twitch ? R.string.live_stream_twitch_login_error
                        : R.string.live_stream_youtube_login_error, Toast.LENGTH_LONG).show();
            } else if (twitch) {
                AuthState state = new AuthState();
                state.update(new TokenResult(response.accessToken, null, response.idToken,
                        response.accessTokenExpirationTime), null);
                TwitchApiHelper.setAuthState(this, state);
            } else {
                YoutubeLiveHelper.authState = new AuthState();
                AuthorizationService authService = new AuthorizationService(this);
                authService.performTokenRequest(response.authorizationCode, new AuthStateListener(this));
                authService.dispose();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the reference only if it still points here, so an instance created since is not
        // wiped.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 3: the camera, asked for by the service when its preview starts
        if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == 0 && StreamingFragment.streamService != null) {
            StreamingFragment.streamService.startCameraPreview();
        }
    }

    public boolean isValidSubscription(PurchaseInfo purchaseInfo) {
        // Both must hold: purchase state 0 and auto-renewal on, so a purchase whose renewal is off
        // fails.
        return purchaseInfo.purchaseState == 0 && purchaseInfo.autoRenewing;
    }

    public void showInstructions(View view) {
        AppLinkHelper.openFaq(this);
    }

    public void showBuyProApp(View view) {
        // Opens the page of the package named here, in the store that getStoreName gives.
        AppLinkHelper.openAppPage(getStoreName(), this, "com.cyledex.screenstream");
    }

    /** The billing answer's listener: InventoryRefreshTask hands the inventory to this activity. */
    public static class InventoryQueryListener implements BillingClient.InventoryListener {
        /**
         * Held so the billing result can be applied to the activity that asked for it.
         */
        public final ScreenStreamActivity activity;

        public InventoryQueryListener(ScreenStreamActivity activity) {
            this.activity = activity;
        }
    }

    /** Lists the cast devices found on the network; this build finds none. */
    public class CastManager {
        public void showPicker() {
            new AlertDialog.Builder(ScreenStreamActivity.this).setTitle(R.string.cast_picker_title)
                    .setMessage(R.string.cast_picker_empty).setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
