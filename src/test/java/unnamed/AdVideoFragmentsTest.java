/*
 * Drives ad and video-player classes through their public fields and callbacks under Robolectric,
 * where timed work on the main looper runs only when the test idles it. A VAST XML string is
 * parsed into a document, its ads, media files and tracking events. Timers, fade animations and
 * click handlers are then checked for the state they leave on views and on the activity. Mediation
 * listeners are checked to pass on load results, metadata and dismiss or visibility callbacks in
 * the order they run, and the debugger activity is checked to swap its spinner for the list once
 * networks arrive.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.applovin.impl.adview.AdViewControllerImpl;
import com.applovin.impl.sdk.AppLovinAdBase;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdVideoFragmentsTest {

    /**
     * The Robolectric application, used to build the plain views and the dialog that the runnables
     * act on.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void vastDocumentReadsAdsMediaFilesAndTrackingEvents() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // The Extensions block comes before the Ad, so the parser has to step over an element it
        // does not use; the media file URL has spaces on both sides, which must be trimmed to
        // match the expected list.
        parser.setInput(new StringReader("<VAST version=\"3.0\"><Extensions><X/></Extensions>"
                + "<Ad id=\"7\"><InLine><Creatives><Creative><Linear><TrackingEvents>"
                + "<Tracking event=\"start\">https://t.test/start</Tracking>"
                + "<Tracking event=\"complete\">https://t.test/done</Tracking></TrackingEvents>"
                + "<MediaFiles><MediaFile type=\"video/mp4\"> https://cdn.test/ad.mp4 </MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>"));
        // nextTag moves the parser onto the VAST start tag, so VastDocument begins reading at that
        // element rather than at the document start event.
        parser.nextTag();
        VastDocument document = new VastDocument(parser);
        assertEquals("3.0", document.get("version"));
        assertTrue(document.hasAds());
        VastAd ad = document.ads.get(0);
        assertEquals("7", ad.get("id"));
        assertEquals(List.of("https://cdn.test/ad.mp4"), ad.mediaFiles);
        assertEquals(List.of("https://t.test/start"), ad.trackingEvents.get("start"));
        assertEquals(List.of("https://t.test/done"), ad.trackingEvents.get("complete"));
    }

    @Test
    public void videoPlayerPiecesDoTheirSteps() throws Exception {
        // A 3000 ms buffering timeout; the starter runs once, and everything after it happens only
        // as the main looper is idled.
        BufferingPlayer player = new BufferingPlayer(3000);
        List<String> events = new ArrayList<>();
        player.listener = (name, params) -> events.add(name);
        new BufferingTimeoutStarter(player).run();
        // After 1500 ms the remaining time has dropped below 3000 but no event has fired yet;
        // another 3 s brings the total to 4500 ms, past the timeout, and exactly one
        // TIMEOUT_BUFFERING arrives with bufferingState and status both at 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(player.bufferingTimeRemaining < 3000);
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("TIMEOUT_BUFFERING"), events);
        assertEquals(2, player.bufferingState);
        assertEquals(2, player.status);

        AdPresenter presenter = new AdPresenter();
        presenter.muteButton = new View(context);
        // The same runnable is run twice so both directions are covered: the button's activated
        // flag follows videoMuted on every run, not only the first.
        VideoMuteRunnable mute = new VideoMuteRunnable(presenter);
        presenter.videoMuted = true;
        mute.run();
        assertTrue(presenter.muteButton.isActivated());
        presenter.videoMuted = false;
        mute.run();
        assertFalse(presenter.muteButton.isActivated());

        AdDialog dialog = new AdDialog(context, new SdkCore());
        // The dialog is shown first so its close button exists before the fade-in task touches it.
        dialog.show();
        // The fade-in makes the button visible at once but leaves it unclickable for the 500 ms
        // animation; idling 1 s lets the animation finish, after which it is clickable.
        new FadeInCloseButtonTask(dialog).run();
        assertEquals(View.VISIBLE, dialog.closeButton.getVisibility());
        assertFalse(dialog.closeButton.isClickable());
        assertEquals(500, dialog.closeButton.getAnimation().getDuration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dialog.closeButton.isClickable());

        // The activity is only created, not started; sdk, logger and currentAd are then set by
        // hand because the click listener reads them from the activity.
        ActivityController<InterstitialAdActivity> controller = Robolectric.buildActivity(InterstitialAdActivity.class);
        InterstitialAdActivity activity = controller.create().get();
        activity.sdk = new SdkCore();
        activity.logger = activity.sdk.logger;
        // With video_clickable true and a click URL, a click on the video opens an Intent whose
        // data string is that URL.
        activity.currentAd = new AppLovinAdBase(new JSONObject("{\"video_clickable\":true,\"video_click_url\":\"https://ads.test/click\"}"), activity.sdk);
        new VideoClickListener(activity).onClick(null, new PointF(3, 4));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://ads.test/click", opened.getDataString());

        // With tap_to_fade set, a click animates the overlay over 750 ms and the button web view
        // over the configured 300 ms; the button view starts invisible.
        activity.currentAd = new AppLovinAdBase(new JSONObject("{\"video_button_properties\":{\"tap_to_fade\":true,"
                + "\"tap_to_fade_duration_milliseconds\":300}}"), activity.sdk);
        activity.overlayView = new View(context);
        activity.videoButtonWebView = new View(context);
        activity.videoButtonWebView.setVisibility(View.INVISIBLE);
        new VideoClickListener(activity).onClick(null, new PointF(3, 4));
        assertEquals(750, activity.overlayView.getAnimation().getDuration());
        assertEquals(300, activity.videoButtonWebView.getAnimation().getDuration());

        // One listener serves all three buttons: skip marks the postitial as displayed,
        // click-through records where the button was last touched, and close finishes the
        // activity.
        VideoButtonListener buttons = new VideoButtonListener(activity);
        buttons.onSkipVideo(null);
        assertTrue(activity.postitialWasDisplayed);
        ClickableView button = new VideoButton(context);
        // An ACTION_DOWN at (5, 6) gives the button the touch point that onClickThroughVideo then
        // copies into lastClickLocation.
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 6, 0));
        buttons.onClickThroughVideo(button);
        assertEquals(new PointF(5, 6), activity.lastClickLocation);
        buttons.onCloseAd(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mediationListenersForwardTheirEvents() {
        List<Object> received = new ArrayList<>();
        AppLovinAdLoadListener listener = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                received.add(ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                received.add(errorCode);
            }
        };
        // The load listener sits in the controller's field w; the failure runnable hands it 204
        // and the notifier then hands it the ad, so the list holds both in run order.
        AdViewControllerImpl adView = new AdViewControllerImpl();
        adView.w = listener;
        new AdLoadFailedRunnable(adView, 204).run();
        AdLoader loader = new AdLoader();
        loader.listener = listener;
        AppLovinAd ad = new AppLovinAd() {
        };
        new AdReceivedNotifier(loader, ad).run();
        assertEquals(List.of(204, ad), received);

        AbstractAdViewAdapter adapter = new AbstractAdViewAdapter() {
        };
        // Run once with no rewarded interstitial and no listener set; it must return without
        // throwing before the real case below.
        new AdMetadataForwarder(adapter).onAdMetadataChanged();
        adapter.rewardedInterstitial = new InterstitialAd(context);
        adapter.rewardedInterstitial.getAdMetadata().putString("campaign", "spring");
        List<Bundle> metadata = new ArrayList<>();
        // A bundle-taking listener collects what the forwarder passes on, and the campaign entry
        // put on the interstitial's metadata must arrive unchanged.
        adapter.rewardedListener = metadata::add;
        new AdMetadataForwarder(adapter).onAdMetadataChanged();
        assertEquals("spring", metadata.get(0).getString("campaign"));

        List<String> calls = new ArrayList<>();
        // Each listener runs its runnable on its callback; a null argument and a false visibility
        // still trigger it.
        new DismissRunnableListener(null, () -> calls.add("dismissed")).onDismiss(null);
        new VisibilityListener(() -> calls.add("changed")).onVisibilityChanged(false);
        assertEquals(List.of("dismissed", "changed"), calls);
    }

    @Test
    public void mediationDebuggerShowsSpinnerUntilNetworksLoad() {
        ActivityController<MediationDebuggerActivity> controller = Robolectric.buildActivity(MediationDebuggerActivity.class);
        MediationDebuggerActivity activity = controller.create().get();
        // The adapter is set before start while it is still empty, so once the activity starts the
        // spinner is a child of contentView.
        MediationAdapter adapter = new MediationAdapter();
        activity.setListAdapter(adapter, new AdapterOptions());
        controller.start();
        assertNotNull(activity.loadingSpinner);
        assertEquals(activity.contentView, activity.loadingSpinner.getParent());
        // Giving the adapter its networks removes the spinner and nulls the field; the list then
        // has one row per network, two here.
        adapter.setNetworks(List.of("AdMob", "Meta"));
        assertNull(activity.loadingSpinner);
        assertEquals(2, ((ListView) activity.findViewById(com.applovin.sdk.R.id.listView)).getAdapter().getCount());
        // Stopped before destroyed, following the activity lifecycle order.
        controller.stop().destroy();
    }
}
