package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cyledex.screenstream.service.ScreenStreamService;
import com.facebook.AccessToken;
import com.facebook.Graph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

// Pending: moves to src/test/java when ScreenStreamService compiles (the app's cycle).
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FacebookLiveTest {

    // Job 4: going live on a page fetches the page token and makes the live video, whose URL the pipeline gets.
    @Test
    public void pageLiveGivesStreamUrl() throws Exception {
        AccessToken.setCurrentAccessToken(Graph.logIn(Collections.singletonList("publish_video")));
        ScreenStreamService service = Robolectric.buildService(ScreenStreamService.class).create().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
        prefs.edit().putString("facebook_post_id_value", "page/1000000000000201").commit();
        service.networkMode = 3;
        service.rtmpService = "facebook";
        service.startStream();
        for (int i = 0; i < 500 && prefs.getString("facebook_rtmp_stream_url_value", "").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(prefs.getString("facebook_rtmp_stream_url_value", "").startsWith("rtmps://127.0.0.1:1935/rtmp/"));
    }
}
