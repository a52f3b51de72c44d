// Stand-in for the device's screen capture grant (MediaProjectionManager.getMediaProjection, whose projection
// comes from the system's consent dialog), which Robolectric does not provide: a Robolectric shadow, listed in
// src/test/resources/robolectric.properties (shadows=). An accepted capture request (RESULT_OK with its result
// intent) gives a MediaProjection; its virtual displays are Robolectric's. A refused one gives none.
package stubdevice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;

@Implements(MediaProjectionManager.class)
public class ShadowScreenCaptureMediaProjectionManager {
    @RealObject
    private MediaProjectionManager manager;

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return null;
        }
        try {
            Field field = MediaProjectionManager.class.getDeclaredField("mContext");
            field.setAccessible(true);
            // Any RESULT_OK intent is accepted and its extras are ignored: the projection wraps
            // IMediaProjection.Default, where Android takes the binder the system put in the
            // intent.
            return new MediaProjection((Context) field.get(manager), new IMediaProjection.Default());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
