// Stand-in for the device's media scanner (MediaScannerConnection.scanFile, answered by the system's media provider),
// which Robolectric only records: a Robolectric shadow, listed in src/test/resources/robolectric.properties
// (shadows=). Each scanned file that exists gets the next id in the media collection its MIME type names (given, else
// guessed from the file name), and the listener hears of it on a scanner thread, as from the system; a missing file
// is reported with no URI.
package stubdevice;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicLong;

@Implements(MediaScannerConnection.class)
public class ShadowScanningMediaScannerConnection extends ShadowMediaScannerConnection {
    private static final AtomicLong lastId = new AtomicLong();

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        // A null listener ends the scan here with no ids handed out, whereas Android's scanner
        // still scans and indexes the files when no listener is given.
        if (paths == null || callback == null) {
            return;
        }
        Thread scanner = new Thread(() -> {
            for (int i = 0; i < paths.length; i++) {
                String type = mimeTypes != null && i < mimeTypes.length ? mimeTypes[i] : null;
                callback.onScanCompleted(paths[i], new File(paths[i]).isFile()
                        ? ContentUris.withAppendedId(collection(type != null ? type
                                : URLConnection.guessContentTypeFromName(paths[i])), lastId.incrementAndGet())
                        : null);
            }
        }, "media-scanner");
        scanner.setDaemon(true);
        scanner.start();
    }

    private static Uri collection(String type) {
        if (type == null) {
            return MediaStore.Files.getContentUri("external");
        } else if (type.startsWith("video/")) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (type.startsWith("audio/")) {
            return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else if (type.startsWith("image/")) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        return MediaStore.Files.getContentUri("external");
    }
}
