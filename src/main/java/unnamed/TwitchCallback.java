/*
 * Links a Twitch stream-key lookup to the streaming service. Success starts the native side
 * through a static service call, and failure posts an end-of-stream message code.
 */
package unnamed;

import com.cyledex.screenstream.service.ScreenStreamService;

/**
 * The service's Twitch start: with the stream key got, the pipeline starts on the chosen ingest; on an error the
 * service gets the failure message.
 */
public class TwitchCallback implements TwitchApiHelper.IngestCallback {

    public final ScreenStreamService service;

    public TwitchCallback(ScreenStreamService service) {
        this.service = service;
    }

    @Override
    public void onSuccess() {
        ScreenStreamService.invokeNativeInit(service);
    }

    @Override
    public void onError(String errorMsg) {
        // Every failure sets this same fixed code, whatever errorMsg holds.
        service.setMessage("STREAMING_REQUEST_END//live_stream_failed_error");
    }
}
