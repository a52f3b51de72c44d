/*
 * Handles the reply to a graph request: on error it posts a failure message to the streaming
 * service, otherwise it builds an access token from the reply's "access_token" value and passes
 * it, the reply's "id" and the stored listener to FacebookApiHelper.startLiveVideo.
 */
package unnamed;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.cyledex.screenstream.service.ScreenStreamService;

import org.json.JSONException;

public class AccessTokenCallback implements GraphRequest.e {

    public final ScreenStreamService service;
    public final GraphRequest.e listener;

    public AccessTokenCallback(ScreenStreamService service, GraphRequest.e listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void a(FacebookResponse response) {
        try {
            if (response.error != null) {
                service.setMessage("STREAMING_REQUEST_END//live_stream_failed_error");
            } else {
                String accessToken = response.jsonObject.getString("access_token");
                String accountID = response.jsonObject.getString("id");
                // Only the token string comes from the reply; every other constructor argument is
                // copied from the object AccessToken.c() returns, so c() is called nine times.
                AccessToken token = new AccessToken(accessToken, AccessToken.c().h, AccessToken.c().i,
                        AccessToken.c().b, AccessToken.c().c, AccessToken.c().d, AccessToken.c().f,
                        AccessToken.c().a, AccessToken.c().g, AccessToken.c().j);
                FacebookApiHelper.startLiveVideo(service, token, accountID, listener);
            }
        } catch (JSONException e) {
            // A missing key lands here and is only printed, so no failure message reaches the
            // service.
            e.printStackTrace();
        }
    }
}
