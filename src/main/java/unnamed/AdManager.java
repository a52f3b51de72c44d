/*
 * Shows interstitial and rewarded video ads from two frameworks, AdMob and Appodeal, choosing one
 * per placement from FeatureFlags values. initialize runs once and records the consent choice. It
 * creates AdMob interstitials for the splash, startup and after-pipeline placements, preloading
 * only those whose flag selects AdMob, then sets up the rewarded video listeners and configures
 * Appodeal. The static fields are shared state: which ads were shown, a show count, and
 * lastAdShownTime. Ad open and close callbacks refresh lastAdShownTime, and maybeShowAds compares
 * it against FeatureFlags intervals to space ads apart. Completed rewarded videos extend
 * StreamingFragment.streamService's time and then toast the remaining minutes.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.cyledex.screenstream.ScreenStreamActivity;
import com.cyledex.screenstream.SplashActivity;
import com.cyledex.screenstream.StartupSplashActivity;
import com.cyledex.screenstream.free.R;
import com.cyledex.screenstream.service.ScreenStreamService;

import java.lang.ref.WeakReference;

public class AdManager {
    /**
     * Set only at the end of initialize and never cleared, so initialization work runs at most
     * once per process.
     */
    public static boolean initialized;

    /**
     * Marks that a splash ad was shown. initialize starts it as true when splash ads are disabled
     * by flag, so that state reads the same as a splash ad already shown.
     */
    public static boolean adShown;
    /**
     * Selects the branch in maybeShowAds: while false, the startup placement is tried; once true,
     * every later call uses the after-pipeline placement instead.
     */
    public static boolean startupAdShown;

    /**
     * Set in initialize to the activity passed there; splashInterstitialCallbacks uses it as the
     * context for launching the next screen.
     */
    public static Activity currentActivity;

    /**
     * When false, every AdMob request built here carries "npa"="1" to ask for non-personalized
     * ads; initialize also passes it to Clock and Appodeal.
     */
    public static boolean personalizedAds;

    public static InterstitialAd splashAd;
    public static InterstitialAd startupAd;
    public static InterstitialAd afterPipelineAd;

    public static RewardedVideoAd rewardedVideoAd;

    /**
     * Epoch milliseconds from System.currentTimeMillis, refreshed at initialize and whenever an ad
     * opens or closes. Example: with an interval of 120000 ms and an ad closed at time t,
     * maybeShowAds shows nothing until the clock passes t + 120000.
     */
    public static long lastAdShownTime;

    public static int adShownCount;

    /**
     * Appodeal callbacks for placements other than splash. Only the shown and closed events change
     * state, so the spacing interval is measured from the later of the two.
     */
    public static InterstitialCallbacks defaultInterstitialCallbacks = new InterstitialCallbacks() {
        @Override
        public void onInterstitialLoaded(boolean b) {

        }

        @Override
        public void onInterstitialFailedToLoad() {

        }

        @Override
        public void onInterstitialShown() {
            lastAdShownTime = System.currentTimeMillis();
        }

        @Override
        public void onInterstitialClicked() {

        }

        @Override
        public void onInterstitialClosed() {
            lastAdShownTime = System.currentTimeMillis();
        }

        @Override
        public void onInterstitialExpired() {

        }

        @Override
        public void onInterstitialShowFailed() {

        }
    };

    /**
     * Installed only just before an Appodeal splash interstitial is shown; its close handler
     * carries the app past the splash.
     */
    public static InterstitialCallbacks splashInterstitialCallbacks = new InterstitialCallbacks() {
        @Override
        public void onInterstitialLoaded(boolean b) {

        }

        @Override
        public void onInterstitialFailedToLoad() {

        }

        @Override
        public void onInterstitialShown() {
            lastAdShownTime = System.currentTimeMillis();
        }

        @Override
        public void onInterstitialClicked() {

        }

        @Override
        public void onInterstitialClosed() {
            lastAdShownTime = System.currentTimeMillis();
            // Opens StartupSplashActivity with continueParam in a fresh task that clears the old
            // one, because the splash activity has already finished. Default callbacks are
            // restored afterwards so that later Appodeal interstitials don't restart this flow.
            Intent nextIntent = new Intent(AdManager.currentActivity, StartupSplashActivity.class);
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            nextIntent.putExtra(StartupSplashActivity.continueParam, true);
            AdManager.currentActivity.startActivity(nextIntent);
            Appodeal.setInterstitialCallbacks(defaultInterstitialCallbacks);
        }

        @Override
        public void onInterstitialExpired() {

        }

        @Override
        public void onInterstitialShowFailed() {

        }
    };

    /**
     * Loading is asynchronous, so isLoaded on the ad becomes true only later; callers that find no
     * loaded ad call this and show nothing on that pass.
     */
    public static void loadInterstitial(InterstitialAd interstitialAd) {
        Bundle extras = new Bundle();
        if (!personalizedAds) {
            extras.putString("npa", "1");
        }
        final AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * With Appodeal selected and an ad ready, the ad is shown and the activity is finished;
     * splashInterstitialCallbacks then continues on close. If show returns false, the default
     * callbacks are restored and the AdMob path is tried. Every other case goes straight to
     * showLoadedSplashAd.
     */
    public static void showSplashInterstitial(final Activity activity) {
        // 2 = Appodeal, 3 = AdMob
        if (FeatureFlags.splashAdFramework == 2) {
            if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                // The splash callbacks must be in place before show so that this ad's close event
                // is routed to them.
                Appodeal.setInterstitialCallbacks(splashInterstitialCallbacks);
                adShown = Appodeal.show(activity, Appodeal.INTERSTITIAL, "splash");
                if (adShown) {
                    adShownCount++;
                    activity.finish();
                } else {
                    Appodeal.setInterstitialCallbacks(defaultInterstitialCallbacks);
                    showLoadedSplashAd(activity);
                }
            } else {
                showLoadedSplashAd(activity);
            }
        } else {
            showLoadedSplashAd(activity);
        }
    }

    /**
     * The Appodeal rewarded callbacks are registered again on every call, replacing the previous
     * ones. The AdMob rewarded instance and its listener are created only on the first call, while
     * rewardedVideoAd is null.
     */
    public static void initRewardedVideo(final Context appContext) {
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean b) {

            }

            @Override
            public void onRewardedVideoFailedToLoad() {

            }

            @Override
            public void onRewardedVideoShowFailed() {

            }

            @Override
            public void onRewardedVideoShown() {
                lastAdShownTime = System.currentTimeMillis();
            }

            @Override
            public void onRewardedVideoFinished(double v, String s) {
                // Appodeal's reward amount v is not used. The extension is rewardedExtensionMillis
                // capped at 1200000 ms, so a flag value of 1800000 yields 1200000.
                new WeakReference<>(StreamingFragment.streamService).get().extendTime(FeatureFlags.rewardedExtensionMillis > 1200000 ? 1200000 : FeatureFlags.rewardedExtensionMillis);
            }

            @Override
            public void onRewardedVideoClosed(boolean finished) {
                lastAdShownTime = System.currentTimeMillis();
                if (finished) {
                    // The toast is posted through a Handler on the main looper so it is created
                    // there, whichever thread delivers this callback.
                    final Handler handler = new Handler(appContext.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            long remainingMillis = new WeakReference<>(StreamingFragment.streamService).get().remainingMillis;
                            // The long division runs before the rounding, so 359999 ms becomes 5
                            // minutes.
                            int remainingCount = Math.round(remainingMillis / 60000);
                            Toast.makeText(appContext, appContext.getString(R.string.dialog_watch_video_done, remainingCount), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void onRewardedVideoExpired() {

            }

            @Override
            public void onRewardedVideoClicked() {

            }
        });

        if (rewardedVideoAd == null) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(appContext);
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                // Cleared when a video starts and set in onRewarded, so the close handler toasts
                // only after a video that actually granted a reward.
                public boolean rewarded;

                @Override
                public void onRewardedVideoAdLoaded() {

                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {
                    rewarded = false;
                    lastAdShownTime = System.currentTimeMillis();
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // Starts loading the next video as soon as this one closes, so one can be
                    // ready for the next request.
                    AdManager.loadRewardedVideo(appContext, AdManager.rewardedVideoAd);
                    lastAdShownTime = System.currentTimeMillis();
                    if (rewarded) {
                        final Handler handler = new Handler(appContext.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                long remainingMillis = new WeakReference<>(StreamingFragment.streamService).get().remainingMillis;
                                int remainingCount = Math.round(remainingMillis / 60000);
                                Toast.makeText(appContext, appContext.getString(R.string.dialog_watch_video_done, remainingCount), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // The amount is capped at 20 and treated as minutes. An amount of 30 becomes
                    // 20, which is 1200000 ms, the same cap as the Appodeal path.
                    int extraCount = rewardItem.getAmount() > 20 ? 20 : rewardItem.getAmount();
                    new WeakReference<>(StreamingFragment.streamService).get().extendTime((long) (extraCount * 60 * 1000));
                    rewarded = true;
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onRewardedVideoCompleted() {

                }
            });

            // Preloads only when AdMob is the rewarded framework; otherwise the instance sits idle
            // until showRewardedVideo loads it.
            if (FeatureFlags.rewardedAdFramework == 3) {
                loadRewardedVideo(appContext, rewardedVideoAd);
            }
        }
    }

    /**
     * Requires initialize to have created splashAd. The activity is always finished; without a
     * loaded ad, a load starts for next time and the main screen opens instead.
     */
    public static void showLoadedSplashAd(Activity activity) {
        if (splashAd.isLoaded()) {
            splashAd.show();
            // adShown is set as soon as show is called, without waiting for the ad's listener.
            adShown = true;
            adShownCount++;
        } else {
            loadInterstitial(splashAd);
            AppLinkHelper.openMain(activity);
        }
        activity.finish();
    }

    /**
     * Uses the same consent extra as loadInterstitial; the ad unit id comes from string resources.
     */
    public static void loadRewardedVideo(Context appContext, RewardedVideoAd rewardedVideoAd) {
        Bundle extras = new Bundle();
        if (!personalizedAds) {
            extras.putString("npa", "1");
        }
        final AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        rewardedVideoAd.loadAd(appContext.getString(R.string.rewarded_time_extend_ad_unit_id), adRequest);
    }

    /**
     * Idempotent: the ad is built only while startupAd is null. Its listener reloads after each
     * close so the placement can show again, and it stamps lastAdShownTime on open and on close.
     */
    public static void initStartupAd(Context appContext) {
        if (startupAd == null) {
            startupAd = new InterstitialAd(appContext);
            startupAd.setAdUnitId(appContext.getString(R.string.startup_ad_unit_id));
            startupAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitial(startupAd);
                    lastAdShownTime = System.currentTimeMillis();
                }

                @Override
                public void onAdOpened() {
                    lastAdShownTime = System.currentTimeMillis();
                }
            });
            if (FeatureFlags.startupAdFramework == 3) {
                loadInterstitial(startupAd);
            }
        }
    }

    /**
     * Same lazy creation, reload-on-close and time-stamping pattern as initStartupAd, for the
     * after-pipeline placement.
     */
    public static void initAfterPipelineAd(Context appContext) {
        if (afterPipelineAd == null) {
            afterPipelineAd = new InterstitialAd(appContext);
            afterPipelineAd.setAdUnitId(appContext.getString(R.string.after_pipeline_ad_unit_id));
            afterPipelineAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitial(afterPipelineAd);
                    lastAdShownTime = System.currentTimeMillis();
                }

                @Override
                public void onAdOpened() {
                    lastAdShownTime = System.currentTimeMillis();
                }
            });
            if (FeatureFlags.afterPipelineAdFramework == 3) {
                loadInterstitial(afterPipelineAd);
            }
        }
    }

    /**
     * The parameter shadows the static field, hence the AdManager. qualifier. MobileAds.initialize
     * runs before any AdMob ad object is created below.
     */
    public static void initialize(Activity activity, final boolean personalizedAds) {
        if (!initialized) {
            AdManager.personalizedAds = personalizedAds;

            adShown = !FeatureFlags.splashAdEnabled;

            startupAdShown = false;
            adShownCount = 0;
            // Starting the clock here means the first startup ad waits one full interval after
            // initialization.
            lastAdShownTime = System.currentTimeMillis();

            MobileAds.initialize(activity);

            Clock.initialize(personalizedAds);

            currentActivity = activity;

            if (splashAd == null) {
                splashAd = new InterstitialAd(activity);
                splashAd.setAdUnitId(activity.getString(R.string.splash_ad_unit_id));
                splashAd.setAdListener(new SplashAdListener());
                if (FeatureFlags.splashAdFramework == 3) {
                    loadInterstitial(splashAd);
                }
            }

            // These two calls build the placements now, so later show paths only find them already
            // in place.
            initStartupAd(activity);

            initAfterPipelineAd(activity);

            initRewardedVideo(activity);

            // Network exclusions, muting and the default interstitial callbacks are all applied
            // ahead of Appodeal.initialize below.
            Appodeal.disableLocationPermissionCheck();
            Appodeal.muteVideosIfCallsMuted(true);
            Appodeal.disableNetwork(activity, "adcolony");
            Appodeal.disableNetwork(activity, "flurry");
            Appodeal.disableNetwork(activity, "startapp");
            Appodeal.disableNetwork(activity, "vungle");
            Appodeal.disableNetwork(activity, "ogury");
            Appodeal.disableNetwork(activity, "ironsource");
            Appodeal.disableNetwork(activity, "yandex");
            Appodeal.disableNetwork(activity, "mopub");
            Appodeal.setInterstitialCallbacks(defaultInterstitialCallbacks);
            Appodeal.initialize(activity, "YOUR_APPODEAL_APP_KEY", 135, personalizedAds);

            // Set last, so an exception in any earlier step leaves it false and the next call
            // repeats the whole sequence.
            initialized = true;
        }
    }

    /**
     * On the AdMob path, initRewardedVideo makes sure the instance exists. If no video is loaded,
     * this call only starts a load and shows nothing, so the user must ask again. On the Appodeal
     * path, nothing happens when no video is loaded.
     */
    public static void showRewardedVideo(Activity activity) {
        if (FeatureFlags.rewardedAdFramework == 3) {
            initRewardedVideo(activity);
            if (rewardedVideoAd.isLoaded()) {
                rewardedVideoAd.show();
            } else {
                loadRewardedVideo(activity, rewardedVideoAd);
            }
        } else if (Appodeal.isLoaded(128)) {
            // 128 = Appodeal rewarded video
            Appodeal.show(activity, 128, "rewarded_time_extension");
        }
    }

    /**
     * Runs two independent steps: a rate prompt, at most once per service instance while
     * ratePromptChecked stays true, and then, for non-subscribers, at most one interstitial per
     * call. No interstitial is shown while a cast device is set or before the interval since
     * lastAdShownTime has passed.
     */
    public static void maybeShowAds(Activity activity, ScreenStreamService streamService) {

        // Every call makes the startup interval equal to the general interval, so both branches
        // below wait the same adIntervalMillis.
        FeatureFlags.startupAdIntervalMillis = FeatureFlags.adIntervalMillis;

        // Setting ratePromptChecked lets this rate-prompt block run at most once while the flag stays true.
        if (streamService.ready && AppContext.isActive(activity) && ScreenStreamActivity.getCurrent() != null && !streamService.ratePromptChecked) {
            streamService.ratePromptChecked = true;
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = pref.edit();
            // The comparison below uses the count read before it was incremented. Example: with a
            // wait limit of 3, stored values 0, 1 and 2 give no prompt, and the pass that reads 3
            // can open the prompt. launchCount is only read here.
            int splashWaitCount = pref.getInt("splash_rate_wait_count", 0);
            editor.putInt("splash_rate_wait_count", splashWaitCount + 1);
            editor.commit();
            int launchCount = pref.getInt("splash_rate_launch_count", 0);
            // Subscribers and free users each get their own limits from FeatureFlags.
            int splashLaunchLimit = !ScreenStreamActivity.IS_SUBSCRIBED ? FeatureFlags.freeRateLaunchLimit : FeatureFlags.premiumRateLaunchLimit;
            int splashWaitLimit = !ScreenStreamActivity.IS_SUBSCRIBED ? FeatureFlags.freeRateWaitLimit : FeatureFlags.premiumRateWaitLimit;
            if (splashWaitCount >= splashWaitLimit && launchCount < splashLaunchLimit) {
                Intent intent = new Intent(activity, SplashActivity.class);
                Bundle extra = new Bundle();
                extra.putBoolean(SplashActivity.showRateParam, true);
                // Only free users get a close timeout passed to the splash screen.
                if (!ScreenStreamActivity.IS_SUBSCRIBED) {
                    int showSplashTime = FeatureFlags.freeSplashCloseTimeout;
                    extra.putInt(SplashActivity.closeImageParam, showSplashTime);
                }
                intent.putExtras(extra);
                activity.startActivity(intent);
            }
        }

        if (!ScreenStreamActivity.IS_SUBSCRIBED && activity != null) {
            if (!startupAdShown) {
                if (streamService.castDevice == null && (System.currentTimeMillis() - lastAdShownTime > FeatureFlags.startupAdIntervalMillis)) {
                    if (FeatureFlags.startupAdFramework == 3) {
                        initStartupAd(activity);
                        if (startupAd.isLoaded()) {
                            startupAd.show();
                            // For AdMob, the startup ad counts as shown as soon as show is called;
                            // it is never tried again in this process.
                            startupAdShown = true;
                            adShownCount++;
                            FeatureFlags.startupAdIntervalMillis = FeatureFlags.adIntervalMillis;
                        } else {
                            loadInterstitial(startupAd);
                        }
                    } else {
                        if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                            // For Appodeal, show's return value decides whether the startup ad
                            // counts as shown; on false, later calls try the startup placement
                            // again.
                            startupAdShown = Appodeal.show(activity, Appodeal.INTERSTITIAL, "startup");
                            if (startupAdShown) {
                                adShownCount++;
                                FeatureFlags.startupAdIntervalMillis = FeatureFlags.adIntervalMillis;
                            }
                        }
                    }
                }
            } else {
                // The after-pipeline placement has no once-only flag, so it can repeat each time
                // the interval elapses. The ad's callbacks refresh lastAdShownTime to restart the
                // wait.
                if (streamService.castDevice == null && (System.currentTimeMillis() - lastAdShownTime > FeatureFlags.adIntervalMillis)) {
                    if (FeatureFlags.afterPipelineAdFramework == 3) {
                        initAfterPipelineAd(activity);
                        if (afterPipelineAd.isLoaded()) {
                            afterPipelineAd.show();
                            adShownCount++;
                        } else {
                            loadInterstitial(afterPipelineAd);
                        }
                    } else {
                        if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                            Appodeal.show(activity, Appodeal.INTERSTITIAL, "after_pipeline");
                        }
                        adShownCount++;
                    }
                }
            }
        }
    }
}
