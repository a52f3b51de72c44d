package com.cyledex.screenstream.utils.oauth;

import android.net.Uri;
import android.os.Bundle;

import net.openid.appauth.RedirectUriReceiverActivity;

/**
 * Twitch returns the redirect parameters after a "#" instead of a "?",
 * so we have to fix it.
 */
public class TwitchRedirectUriReceiverActivity extends RedirectUriReceiverActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Uri data = getIntent().getData();
        if (data != null) {
            // Only the exact "/oauth2callback#" is rewritten, turning the fragment into a query.
            Uri fixedData = Uri.parse(data.toString().replace("/oauth2callback#", "/oauth2callback?"));
            getIntent().setData(fixedData);
        }
        // The rewrite has to come first so the parent sees the changed data.
        super.onCreate(savedInstanceState);
    }
}
