// Stand-in for the class the GStreamer Android SDK generates (org.freedesktop.gstreamer.GStreamer), which no
// registry serves. a(Context) is the obfuscated name of GStreamer.init: the real one starts GStreamer's native
// side and copies its assets; here the pipeline is the stand-in described in README (ShadowScreenStreamService),
// so init only checks the context and keeps it.
package org.freedesktop.gstreamer;

import android.content.Context;

public class GStreamer {
    private static Context appContext;

    public static void a(Context context) throws Exception {
        if (context == null) {
            throw new Exception("GStreamer: no context to initialize with");
        }
        appContext = context.getApplicationContext();
    }
}
