/*
 * Shows a web page with JavaScript, a transparent background and a progress spinner, and closes
 * itself when navigation reaches a given URL. The start URL comes from the intent data. The user
 * agent comes from the UserAgent extra and the exit prefix from the ExitUrl extra. The progress
 * bar follows the WebViewClient page start and finish callbacks.
 */
package com.cyledex.screenstream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.cyledex.screenstream.free.R;

public class WebViewAuthActivity extends Activity {
    /**
     * This is set from the ExitUrl extra in onCreate. While it is null, the page never closes
     * itself.
     */
    public String exitUrl = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        final WebView webView = findViewById(R.id.webview);
        final ProgressBar progressBar = findViewById(io.vallelin.locs.R.id.progressBar);
        // This tints the spinner's indeterminate drawable with the accent color.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.myAccentColor), PorterDuff.Mode.SRC_IN);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Every finished page hides the spinner, and every started page shows it again, so
                // it reflects the most recent load.
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Close the activity once navigation reaches the exit URL
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if(exitUrl != null && url.startsWith(exitUrl)) {
                            WebViewAuthActivity.this.finish();
                        }
                    }
                };
                // Posted so the check runs after this callback returns, against the URL being
                // navigated to. Because of startsWith, extra path or query after the exit URL still
                // matches.
                webView.post(runnable);

                // Calling super lets the WebView load the URL itself, even when the posted check
                // is about to finish the activity.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // This makes the WebView transparent so the layout behind it shows through.
        webView.setBackgroundColor(Color.TRANSPARENT);

        Intent intent = getIntent();
        webSettings.setUserAgentString(intent.getStringExtra("UserAgent"));
        // This is read before loadUrl below, so the very first navigation already compares against
        // it.
        exitUrl = intent.getStringExtra("ExitUrl");

        Uri data = intent.getData();

        if(data != null) {
            webView.loadUrl(data.toString());
        }
    }
}
