package unnamed;

/**
 * Feature and ad settings. StartupSplashActivity overwrites them from the remote config; until then, and when the
 * config can't be fetched, these defaults apply.
 */
public class FeatureFlags {
    // app_config
    public static int ssmBuyMode = 0;
    public static boolean ssmBcro = false;
    public static boolean timeExtensionEnabled = true;
    public static boolean watchVideoEnabled = true;
    public static boolean scstrMenu = true;
    public static boolean svfxMenu = true;
    public static boolean svdcMenu = true;
    public static boolean otherAppEnabled = true;
    public static int rewardedExtensionMillis = 1200000;
    public static boolean buyProEnabled = true;
    public static boolean cau = false;
    // ad_config: frameworks are 2 = Appodeal, 3 = AdMob
    public static boolean splashAdEnabled = true;
    public static int splashAdFramework = 2;
    public static int startupAdFramework = 3;
    public static int afterPipelineAdFramework = 3;
    public static int bnAd = 0;
    public static int rewardedAdFramework = 2;
    public static int adIntervalMillis = 90000;
    public static int startupAdIntervalMillis = 90000;
    public static int adAskBuyInter = 5;
    public static int svfxAd = 0;
    // splash_config: the rate prompt after so many launches and days, and the free close-button delay
    public static int freeRateLaunchLimit = 3;
    public static int freeRateWaitLimit = 2;
    public static int freeSplashCloseTimeout = 3000;
    public static int premiumRateLaunchLimit = 5;
    public static int premiumRateWaitLimit = 5;

    public static boolean billingDebugStable = false;

    /** Handed to ConsentCallback by the activity that asks for consent. */
    public interface Listener {
    }
}
