package unnamed;

import com.cyledex.screenstream.service.ScreenStreamService;
import com.facebook.login.LoginResult;

/**
 * The result of asking for the group publishing permission: on success the live video is made on the group.
 */
public class FacebookGroupCallback implements FacebookCallback<LoginResult> {

    public final ScreenStreamService service;
    public final String groupId;
    public final FacebookLiveCallback callback;

    public FacebookGroupCallback(ScreenStreamService service, String groupId, FacebookLiveCallback callback) {
        this.service = service;
        this.groupId = groupId;
        this.callback = callback;
    }

    @Override
    public void onSuccess(LoginResult result) {
        FacebookApiHelper.startLiveVideo(service, result.accessToken, groupId, callback);
    }

    @Override
    public void onCancel() {
        service.setMessage("STREAMING_REQUEST_END//live_stream_failed_error");
    }

    @Override
    public void onError(ErrorReportException exception) {
        service.setMessage("STREAMING_REQUEST_END//live_stream_failed_error");
    }
}
