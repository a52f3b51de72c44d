/*
 * Builds WebViewActivity and WebViewAuthActivity with Robolectric from intents and checks how each
 * uses the intent's data and extras. The first loads the URL with JavaScript on and the UserAgent
 * extra as its user agent. The second finishes when its WebViewClient is asked for /done?code=1
 * with an ExitUrl of /done, but not for /next.
 */
package com.cyledex.screenstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.cyledex.screenstream.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebViewActivityTest {
    @Test
    public void loadsTheIntentsUrlWithJavaScript() {
        Intent intent = new Intent().setData(Uri.parse("http://localhost:8080/screen")).putExtra("UserAgent", "test-agent");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("http://localhost:8080/screen", shadowOf(webView).getLastLoadedUrl());
        assertEquals(true, webView.getSettings().getJavaScriptEnabled());
        assertEquals("test-agent", webView.getSettings().getUserAgentString());
    }

    // The sign-in page closes once a navigation heads to the exit URL (the page shown is still the old one).
    @Test
    public void authPageClosesWhenNavigationHeadsToTheExitUrl() {
        Intent intent = new Intent().setData(Uri.parse("http://localhost:8080/login")).putExtra("ExitUrl", "http://localhost:8080/done");
        WebViewAuthActivity activity = Robolectric.buildActivity(WebViewAuthActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // The client is called directly, as the WebView would when a link is followed; the looper
        // then runs so that any posted finish takes effect.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost:8080/next");
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost:8080/done?code=1");
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
