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
        startPipeline(service);
    }

    /** The live services' common start: the settings go to the pipeline, then it starts. */
    public static void startPipeline(ScreenStreamService service) {
        try {
            service.pushNativeData();
        } catch (ConfigException ex) {
            service.setMessage(ex.getMessage());
        }
        service.nativeInit();
    }

    @Override
    public void onError(String errorMsg) {
        service.setMessage("STREAMING_REQUEST_END//live_stream_failed_error");
    }
}
