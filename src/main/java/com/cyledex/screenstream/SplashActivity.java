/*
 * Runs the splash screen shown between startup and the main app. In one mode it is a rate prompt,
 * and in the other a loading screen. onCreate reads the intent extras, counts rate showings in
 * default preferences, picks which layouts are visible and sets a store badge. onResume schedules
 * a CloseTimerTask that either finishes the rate screen or calls AdManager.showSplashInterstitial
 * for the loading screen. onPause switches that task off. In landscape, both onCreate and
 * onConfigurationChanged swap the width and height of four views so the layout turns with the
 * device.
 */
package com.cyledex.screenstream;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyledex.screenstream.free.R;

import unnamed.AdManager;
import unnamed.AppLinkHelper;

public class SplashActivity extends Activity {
    /**
     * The values of these three fields match the literal extra keys read in onCreate, so renaming
     * one side without the other breaks the lookup.
     */
    public static String showRateParam = "SPLASH_PARAM_SHOW_RATE";
    public static String closeImageParam = "SPLASH_PARAM_CLOSE_IMAGE_TIMEOUT";
    public static String freeVersionParam = "ACTIVITY_PARAM_IS_FREE_VERSION";

    /**
     * This field is static, so a value read from the intent stays for later instances. For
     * example, after a launch with 5000 in the extra, a later launch without the extra also waits
     * 5000 ms instead of 9000.
     */
    public static int closeImageTimeout = 9000;

    public boolean showRate;
    public boolean isFreeVersion;

    public LinearLayout splashLayout;
    public LinearLayout splashRateLayout;
    public LinearLayout splashLoadingLayout;

    public ImageView splashImage;
    public ImageView splashRateImage;
    public ImageView splashCloseImage;
    public ImageView splashStoreImage;

    /**
     * onResume replaces this with a new task each time, and onPause deactivates only the task held
     * here.
     */
    public CloseTimerTask closeTimerTask = null;

    @Override
    public void onBackPressed() {
        // Back leaves only the rate screen, and only for a non-free user. In every other case the
        // key is ignored, and the splash ends through its timer, close image or rate action.
        if(showRate && !isFreeVersion)
            super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Each delivered configuration change sets the row direction from the new orientation and
        // then swaps the view sizes below.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            splashLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            splashLayout.setOrientation(LinearLayout.VERTICAL);
        }

        // Swap width and height of each view for the new orientation
        int splashImageHeight = splashImage.getLayoutParams().height;
        int splashImageWidth = splashImage.getLayoutParams().width;

        splashImage.getLayoutParams().height = splashImageWidth;
        splashImage.getLayoutParams().width = splashImageHeight;

        splashImageHeight = splashRateLayout.getLayoutParams().height;
        splashImageWidth = splashRateLayout.getLayoutParams().width;

        splashRateLayout.getLayoutParams().height = splashImageWidth;
        splashRateLayout.getLayoutParams().width = splashImageHeight;

        splashImageHeight = splashLoadingLayout.getLayoutParams().height;
        splashImageWidth = splashLoadingLayout.getLayoutParams().width;

        splashLoadingLayout.getLayoutParams().height = splashImageWidth;
        splashLoadingLayout.getLayoutParams().width = splashImageHeight;

        splashImageHeight = splashRateImage.getLayoutParams().height;
        splashImageWidth = splashRateImage.getLayoutParams().width;

        splashRateImage.getLayoutParams().height = splashImageWidth;
        splashRateImage.getLayoutParams().width = splashImageHeight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // When the extra is absent, the splash shows as a loading screen.
        showRate = getIntent().getBooleanExtra("SPLASH_PARAM_SHOW_RATE", false);
        // With no extra, the current static value is kept, which starts as 9000 ms.
        closeImageTimeout = getIntent().getIntExtra("SPLASH_PARAM_CLOSE_IMAGE_TIMEOUT", closeImageTimeout);
        // With no extra, the screen counts as free unless the preferences file named after
        // ScreenStreamActivity records a subscription.
        isFreeVersion = getIntent().getBooleanExtra("ACTIVITY_PARAM_IS_FREE_VERSION", !getSharedPreferences("com.cyledex.screenstream.ScreenStreamActivity", 0).getBoolean("isSSMSubscribed_value", false));

        // Each rate showing adds one to splash_rate_launch_count in default preferences. commit
        // writes the value synchronously before the views are set up.
        if(showRate) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            int currentLaunchAndPlayed = prefs.getInt("splash_rate_launch_count", 0);
            editor.putInt("splash_rate_launch_count", currentLaunchAndPlayed + 1);
            editor.commit();
        }

        splashLayout = findViewById(R.id.splash_layout);
        splashRateLayout = findViewById(R.id.splash_rate_layout);
        splashLoadingLayout = findViewById(R.id.splash_loading_layout);
        splashImage = findViewById(R.id.splash_image);
        splashRateImage = findViewById(R.id.splash_rate_image);
        splashCloseImage = findViewById(R.id.splash_close_image);
        splashStoreImage = findViewById(R.id.splash_store_image);

        // The rate panel and the loading panel are never visible together: showRate chooses
        // exactly one of them.
        if(showRate) {
            splashRateLayout.setVisibility(View.VISIBLE);
            splashRateImage.setVisibility(View.VISIBLE);
            splashLoadingLayout.setVisibility(View.GONE);
        }
        else
        {
            splashLoadingLayout.setVisibility(View.VISIBLE);
            splashRateLayout.setVisibility(View.GONE);
            splashRateImage.setVisibility(View.GONE);
        }

        if(showRate) {
            // A non-free user can close the rate screen at once through the close image.
            if(!isFreeVersion) {
                splashCloseImage.setVisibility(View.VISIBLE);
                splashCloseImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            else {
                splashCloseImage.setVisibility(View.GONE);

                // For a free user, the close image stays hidden for closeImageTimeout ms. This
                // Handler belongs to the main thread, so runOnUiThread below runs its body
                // directly.
                final Handler closeImageHandler = new Handler();
                closeImageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SplashActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                splashCloseImage.setVisibility(View.VISIBLE);

                                splashCloseImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                }, closeImageTimeout);
            }
        }

        // Only these two store names change the badge. A null or any other name leaves whatever
        // image the layout sets.
        if(ScreenStreamActivity.getStoreName() != null && ScreenStreamActivity.getStoreName().equals("com.google.play")) {
            splashStoreImage.setImageResource(R.drawable.play_store_badge);
        }
        else if(ScreenStreamActivity.getStoreName() != null && ScreenStreamActivity.getStoreName().equals("com.amazon.apps")) {
            splashStoreImage.setImageResource(R.drawable.amazon_store_badge);
        }

        // The layout is portrait by default, so only a landscape start needs the size swap. A
        // later rotation is handled by onConfigurationChanged.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            splashLayout.setOrientation(LinearLayout.HORIZONTAL);

            int splashImageHeight = splashImage.getLayoutParams().height;
            int splashImageWidth = splashImage.getLayoutParams().width;

            splashImage.getLayoutParams().height = splashImageWidth;
            splashImage.getLayoutParams().width = splashImageHeight;

            splashImageHeight = splashRateLayout.getLayoutParams().height;
            splashImageWidth = splashRateLayout.getLayoutParams().width;

            splashRateLayout.getLayoutParams().height = splashImageWidth;
            splashRateLayout.getLayoutParams().width = splashImageHeight;

            splashImageHeight = splashLoadingLayout.getLayoutParams().height;
            splashImageWidth = splashLoadingLayout.getLayoutParams().width;

            splashLoadingLayout.getLayoutParams().height = splashImageWidth;
            splashLoadingLayout.getLayoutParams().width = splashImageHeight;

            splashImageHeight = splashRateImage.getLayoutParams().height;
            splashImageWidth = splashRateImage.getLayoutParams().width;

            splashRateImage.getLayoutParams().height = splashImageWidth;
            splashRateImage.getLayoutParams().width = splashImageHeight;
        }
        else {
            splashLayout.setOrientation(LinearLayout.VERTICAL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The already posted task still runs, but with active set to false it does nothing. A
        // later onResume schedules a new one.
        if(closeTimerTask != null) {
            closeTimerTask.active = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The rate screen closes itself after 8 s. The loading screen hands off to the
        // interstitial after 6 s. Each resume restarts this countdown.
        if(showRate) {
            closeTimerTask = new CloseTimerTask();
            final Handler rateClickHandler = new Handler();
            rateClickHandler.postDelayed(closeTimerTask, 8000);
        }
        else {
            closeTimerTask = new CloseTimerTask();
            final Handler closeHandler = new Handler();
            closeHandler.postDelayed(closeTimerTask, 6000);
        }
    }

    /**
     * Takes a View so it can serve as a click handler. It counts the launch, hands off to
     * AppLinkHelper.openAppPage and closes the splash.
     */
    public void startRate(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // This uses the same counter that onCreate increments, so one rate screen followed by a
        // tap on rate adds two.
        int currentLaunchAndPlayed = prefs.getInt("splash_rate_launch_count", 0);
        editor.putInt("splash_rate_launch_count", currentLaunchAndPlayed + 1);
        editor.commit();

        AppLinkHelper.openAppPage(ScreenStreamActivity.getStoreName(), this, getPackageName());
        finish();
    }

    /**
     * A posted task that acts only while active is still true. It reads showRate from the
     * enclosing activity when it runs.
     */
    public class CloseTimerTask implements Runnable {
        public boolean active = true;
        @Override
        public void run() {
            if(active) {
                if(showRate) {
                    // finish is called only on the rate screen. The loading screen does not finish
                    // here; it calls showSplashInterstitial with this activity instead.
                    finish();
                }
                else {
                    AdManager.showSplashInterstitial(SplashActivity.this);
                }
            }
        }
    }
}
