// Stand-in for the Facebook SDK's FetchedAppSettings (com.facebook.internal, obfuscated r as the app uses it):
// the app's settings from the server, of which the login button uses the tool-tip ("nux") content and switch.
package com.facebook.internal;

import org.json.JSONObject;

public class r {
    public final String nuxContent;
    public final boolean nuxEnabled;

    public r(JSONObject settings) {
        nuxContent = settings.optString("gdpv4_nux_content", "");
        nuxEnabled = settings.optBoolean("gdpv4_nux_enabled", false);
    }
}
