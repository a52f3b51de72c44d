/*
 * Shows one web page in a WebView that has JavaScript enabled. The URL comes from the intent data
 * and the user agent comes from the UserAgent extra.
 */
package com.cyledex.screenstream;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyledex.screenstream.free.R;

public class WebViewActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        WebView webView = findViewById(R.id.webview);
        // A plain WebViewClient keeps followed links loading inside this WebView instead of
        // passing them to another app.
        webView.setWebViewClient(new WebViewClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        Intent intent = getIntent();
        // If the extra is absent, null is passed, and WebSettings then keeps its default user
        // agent.
        webSettings.setUserAgentString(intent.getStringExtra("UserAgent"));

        Uri data = intent.getData();

        // With no intent data, the WebView stays empty.
        if(data != null) {
            webView.loadUrl(data.toString());
        }
    }
}
