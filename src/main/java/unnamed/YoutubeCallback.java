/*
 * Connects the YouTube status callback to the streaming service: on success the native pipeline
 * starts, and on failure the service gets a failure message.
 */
package unnamed;

import com.cyledex.screenstream.service.ScreenStreamService;

/**
 * The service's YouTube start: with the broadcast and stream created, the pipeline starts on the stream's ingestion
 * address; on an error the service gets the failure message.
 */
public class YoutubeCallback extends YoutubeLiveHelper.StatusCallback {

    public final ScreenStreamService service;

    public YoutubeCallback(ScreenStreamService service) {
        this.service = service;
    }

    @Override
    public void onSuccess() {
        ScreenStreamService.invokeNativeInit(service);
    }

    @Override
    public void onError(String errorMsg) {
        // Every error posts this same message; tests wait for it as the service's last message.
        service.setMessage("STREAMING_REQUEST_END//live_stream_failed_error");
    }
}
