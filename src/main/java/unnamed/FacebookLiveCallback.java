package unnamed;

import android.preference.PreferenceManager;

import com.cyledex.screenstream.service.ScreenStreamService;
import com.facebook.GraphRequest;

import org.json.JSONException;

/**
 * The made live video: its stream URL becomes the Facebook RTMP address and the pipeline starts; on an error the
 * service gets the failure message.
 */
public class FacebookLiveCallback implements GraphRequest.e {

    public final ScreenStreamService service;

    public FacebookLiveCallback(ScreenStreamService service) {
        this.service = service;
    }

    @Override
    public void a(FacebookResponse response) {
        try {
            if (response.error != null) {
                service.setMessage("STREAMING_REQUEST_END//live_stream_failed_error");
                return;
            }
            PreferenceManager.getDefaultSharedPreferences(service).edit()
                    .putString("facebook_rtmp_stream_url_value", response.jsonObject.getString("stream_url"))
                    .putString("facebook_rtmp_stream_key_value", "").commit();
        } catch (JSONException e) {
            service.setMessage("STREAMING_REQUEST_END//live_stream_failed_error");
            return;
        }
        ScreenStreamService.invokeNativeInit(service);
    }
}
