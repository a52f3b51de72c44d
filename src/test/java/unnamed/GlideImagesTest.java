/*
 * Loads a real PNG file into a Bitmap through ImageRequest and checks that a missing file fails,
 * either as an exception from the future or as an error drawable on a target. Each request is
 * built with a placeholder and an error resource through separate applyOptions calls, submitted
 * into an ImageFuture that serves as target and listener, and run with the direct executor. The
 * last test starts Glide and reads by reflection which app module it picked up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.cyledex.screenstream.ScreenStreamGlideModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/** The notification thumbnail's load and Glide's start with the app's module. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlideImagesTest {
    /**
     * The Robolectric application, used to build requests and to start Glide.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** As ScreenStreamService.showRecordingNotification loads a file without a MediaStore thumbnail. */
    private Bitmap thumbnail(String path) throws Exception {
        // The load runs on its own thread because future.get blocks until the request ends; a
        // failure reaches the caller wrapped in the executor's ExecutionException.
        return Executors.newSingleThreadExecutor().submit(() -> {
            ImageRequest request = new ImageRequest(context)
                    .loadPath("file://" + path)
                    .applyOptions((BaseOptions) new BaseOptions()
                            .placeholderResource(android.R.drawable.ic_media_play))
                    .applyOptions((BaseOptions) new BaseOptions()
                            .errorResource(android.R.drawable.ic_delete));
            // Both resources survive the two separate applyOptions calls, so the second call does
            // not reset what the first set.
            assertEquals(android.R.drawable.ic_media_play, request.getPlaceholderId());
            assertEquals(android.R.drawable.ic_delete, request.getErrorId());
            // Integer.MIN_VALUE on both sides asks for the image at its own size.
            ImageFuture future = new ImageFuture<>(Integer.MIN_VALUE, Integer.MIN_VALUE);
            // ImageExecutors.direct is passed as the callback executor, and no looper is idled
            // anywhere here for the future to complete.
            request.submitInto(future, future, request, ImageExecutors.direct);
            return (Bitmap) future.get();
        }).get();
    }

    @Test
    public void loadsAFileThroughImageRequestAndFailsCleanlyForAMissingOne() throws Exception {
        File file = File.createTempFile("thumb", ".png");
        // A 40 by 30 image; the bitmap keeps those dimensions because the future asked for the
        // original size.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        Bitmap bitmap = thumbnail(file.getPath());
        assertEquals(40, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());
        try {
            thumbnail(file.getPath() + ".missing");
            fail();
        } catch (ExecutionException e) {
            // the service catches this and shows the notification without the picture
            assertTrue(e.getCause() instanceof ExecutionException);
        }
        // a target that shows failures gets the error resource
        AtomicReference<Drawable> failed = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // This time the request goes into a target that overrides onLoadFailed, with no listener,
        // and the error resource must reach it as a drawable.
        ImageRequest request = new ImageRequest(context).loadPath("file://" + file.getPath() + ".missing")
                .applyOptions((BaseOptions) new BaseOptions().errorResource(android.R.drawable.ic_delete));
        request.submitInto(new SizedTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                failed.set(errorDrawable);
                done.countDown();
            }
        }, null, request, ImageExecutors.direct);
        // The test waits on the latch for up to 10 s before reading the drawable, so a failure
        // callback on another thread is still seen.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotNull(failed.get());
    }

    @Test
    public void glideStartsWithTheAppModule() throws Exception {
        // Glide.get builds the singleton first; the private static lookup is then invoked by
        // reflection and its appGlideModule field read.
        Glide.get(context);
        Method generated = Glide.class.getDeclaredMethod("getAnnotationGeneratedGlideModules", Context.class);
        generated.setAccessible(true);
        Object module = generated.invoke(null, context);
        Field appModule = module.getClass().getDeclaredField("appGlideModule");
        appModule.setAccessible(true);
        assertTrue(appModule.get(module) instanceof ScreenStreamGlideModule);
    }
}
