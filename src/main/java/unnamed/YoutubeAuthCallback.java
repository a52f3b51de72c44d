/*
 * Keeps the status callback's token and threading flow, but replaces its work with creating and
 * binding the live broadcast and stream.
 */
package unnamed;

import android.content.Context;

import io.vallelin.locs.R;

/**
 * With fresh Google tokens, creates and binds the YouTube broadcast and stream (YoutubeLiveHelper.createLiveBroadcast)
 * off the main thread, then tells the listener on the main thread.
 */
public class YoutubeAuthCallback extends YoutubeStatusCallback {

    public YoutubeAuthCallback(Context context, YoutubeLiveHelper.StatusCallback listener) {
        super(context, listener);
    }

    @Override
    protected void work(YouTube youtube) throws Exception {
        // The app name becomes the title only when none is set yet, so a title chosen earlier is
        // kept.
        if (YoutubeLiveHelper.broadcastTitle == null) {
            YoutubeLiveHelper.broadcastTitle = context.getString(R.string.app_name);
        }
        YoutubeLiveHelper.createLiveBroadcast(youtube);
    }
}
