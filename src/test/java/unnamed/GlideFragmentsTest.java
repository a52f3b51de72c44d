/*
 * Tests image-loading pieces one at a time through the same calls the loading engine makes on
 * them. A shared helper runs a loader's fetcher and returns the data it hands back, so each loader
 * check is build the factory, build the load data, fetch, compare. Test images are encoded with
 * the JDK's ImageIO, and one gets an EXIF segment spliced in so the orientation parser has a value
 * to find. Later tests cover bitmap resource sizing and recycling into a pool, the size a
 * SizedTarget reports, options carried from a fluent builder into the built request, wrapper
 * lookup by type, and LoadKey equality.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.util.Pools;
import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.transition.Transition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/** The Glide-shaped fragments of the package, each through its public calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlideFragmentsTest {
    /**
     * The Robolectric application, whose real resources the resource and video loaders resolve
     * against.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by every factory build below; the pool keeps at most 4 reusable objects for the
     * factory.
     */
    private final LoaderRegistry registry = new LoaderRegistry(new MultiModelLoaderFactory(new Pools.SimplePool<>(4)));

    /**
     * The result is read right after loadData returns, so this works only for fetchers that call
     * back before returning, and gives null otherwise; a failure callback becomes an
     * AssertionError that fails the test.
     */
    private static <T> T fetch(ModelLoader.LoadData<T> data) {
        AtomicReference<T> result = new AtomicReference<>();
        data.fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<T>() {
            @Override
            public void onDataReady(T d) {
                result.set(d);
            }

            @Override
            public void onLoadFailed(Exception e) {
                throw new AssertionError(e);
            }
        });
        return result.get();
    }

    /**
     * Encodes an all-black RGB image of the given size as PNG bytes for the decoders.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void loadersServeBytesResourceUrisAndVideoThumbnails() throws Exception {
        byte[] bytes = {1, 2, 3, 4};
        // Stream and buffer factories take the same four bytes; the stream must give them back in
        // order and the buffer must equal a plain wrap of them.
        InputStream stream = fetch(new ByteArrayLoader.ByteArrayStreamFactory().build(registry)
                .buildLoadData(bytes, 1, 1, new Options()));
        ByteBuffer buffer = fetch(new ByteArrayLoader.ByteArrayBufferFactory().build(registry)
                .buildLoadData(bytes, 1, 1, new Options()));
        byte[] read = new byte[4];
        assertEquals(4, stream.read(read));
        assertArrayEquals(bytes, read);
        assertEquals(ByteBuffer.wrap(bytes), buffer);

        ModelLoader<Integer, Uri> uris = new ResourceUriLoader.ResourceUriFactory(context.getResources()).buildLoadData(registry);
        assertEquals(Uri.parse("android.resource://android/drawable/ic_delete"),
                fetch(uris.buildLoadData(android.R.drawable.ic_delete, 1, 1, new Options())));
        // For this id buildLoadData returns null instead of load data.
        assertNull(uris.buildLoadData(0x7f7f7f7f, 1, 1, new Options()));

        ModelLoader<Uri, InputStream> videos = new VideoThumbnailLoader.VideoThumbnailFactory(context).build(registry);
        Uri video = Uri.parse("content://media/external/video/media/7");
        // TARGET_FRAME is set to -1; the loader accepts a video content URI but not an images one,
        // and gives load data for a 96 by 96 request but null for 2000 by 2000.
        Options frame = new Options().set(VideoOptions.TARGET_FRAME, -1L);
        assertTrue(videos.handles(video));
        assertFalse(videos.handles(Uri.parse("content://media/external/images/media/7")));
        assertNotNull(videos.buildLoadData(video, 96, 96, frame));
        assertNull(videos.buildLoadData(video, 2000, 2000, frame));
    }

    /** A JPEG carrying an EXIF APP1 segment whose IFD0 holds only the orientation. */
    private static byte[] jpegWithOrientation(int orientation) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] plain = jpeg.toByteArray();
        byte[] app1 = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0,
                0, 0, 0, 0};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The APP1 segment goes right after the two-byte start-of-image marker, where a JPEG
        // reader expects application segments, and the rest of the encoded image follows
        // unchanged.
        out.write(plain, 0, 2);
        out.write(app1);
        out.write(plain, 2, plain.length - 2);
        return out.toByteArray();
    }

    @Test
    public void exifParserReadsTheOrientation() throws Exception {
        ExifOrientationParser parser = new ExifOrientationParser();
        LruArrayPool pool = new LruArrayPool();
        // One image is read from a stream and the other from a ByteBuffer, so both getOrientation
        // overloads run with the same array pool.
        assertEquals(6, parser.getOrientation(new ByteArrayInputStream(jpegWithOrientation(6)), pool));
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", plain);
        // without the tag ExifInterface reports it undefined, which the parser gives as unknown
        assertEquals(ImageHeaderParser.UNKNOWN_ORIENTATION, parser.getOrientation(ByteBuffer.wrap(plain.toByteArray()), pool));
    }

    @Test
    public void bitmapResourceSizesAndRecyclesAndByteBufferLoaderDecodes() throws Exception {
        // The pool's limit is 1 << 20, that is 1,048,576 bytes, far above the one bitmap put into
        // it.
        LruBitmapPool pool = new LruBitmapPool(1 << 20);
        Bitmap bitmap = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        BitmapResource resource = BitmapResource.obtain(bitmap, pool);
        // ARGB_8888 uses 4 bytes per pixel: 10 × 20 × 4 = 800.
        assertEquals(10 * 20 * 4, resource.getSize());
        // Recycling hands the bitmap to the pool, so getDirty for the same width, height and
        // config returns that very instance.
        resource.recycle();
        assertSame(bitmap, pool.getDirty(10, 20, Bitmap.Config.ARGB_8888));

        // The PNG buffer decodes at its own 12 by 7 size, and the result is a BitmapResource
        // holding a bitmap of those dimensions.
        BitmapResource decoded = (BitmapResource) new ByteBufferLoader(pool)
                .load(new ByteBufferWrapper(ByteBuffer.wrap(png(12, 7))), 12, 7, new Options());
        assertEquals(12, ((Bitmap) decoded.get()).getWidth());
        assertEquals(7, ((Bitmap) decoded.get()).getHeight());
    }

    @Test
    public void sizedTargetReportsItsFixedSize() {
        SizedTarget<Drawable> target = new SizedTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            }
        };
        int[] size = new int[2];
        target.getSize((width, height) -> {
            size[0] = width;
            size[1] = height;
        });
        // Both sides come back as Integer.MIN_VALUE, Glide's SIZE_ORIGINAL, which asks for the
        // image at its own size.
        assertArrayEquals(new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE}, size);
    }

    @Test
    public void builtRequestCarriesTheOptionsSetFluently() {
        // The fluent calls return the base builder type, so the chain is cast back to
        // GlideRequestBuilder for diskCacheStrategy; placeholder 5, center crop and high priority
        // are set on the way.
        GlideRequestBuilder<Bitmap> builder = new GlideRequestBuilder<>(Glide.get(context), Glide.with(context),
                Bitmap.class, context);
        ((GlideRequestBuilder<Bitmap>) builder.load("file:///a.png").placeholder(5).transform(new CenterCrop())
                .priority(Priority.HIGH)).diskCacheStrategy(new DiskStrategy(DiskCacheStrategy.NONE));
        OptionsBuilder options = new OptionsBuilder();
        options.setErrorId(6);
        // Options applied after the fluent calls add error id 6 without clearing placeholder 5, as
        // the checks on the built request show.
        builder.applyOptions(options);
        RequestBuilder<Bitmap> request = builder.build();
        assertEquals(5, request.getPlaceholderId());
        assertEquals(6, request.getErrorId());
        assertEquals(Priority.HIGH, request.getPriority());
        assertSame(DiskCacheStrategy.NONE, request.getDiskCacheStrategy());
        assertTrue(request.getTransformations().get(Bitmap.class) instanceof CenterCrop);

        // Once locked, the options reject further changes with IllegalStateException.
        options.lock();
        assertThrows(IllegalStateException.class, () -> options.setPlaceholderId(7));

        InstanceRegistry wrappers = new InstanceRegistry();
        // A factory registered for CharSequence also wraps a String, a subtype; an Integer matches
        // no factory and comes back as itself.
        wrappers.register(new Wrapper.WrapperFactory() {
            @Override
            public Wrapper create(Object data) {
                return new InstanceRegistry.ObjectWrapper("wrapped " + data);
            }

            @Override
            public Class getType() {
                return CharSequence.class;
            }
        });
        assertEquals("wrapped a", wrappers.wrap("a").get());
        assertEquals((Object) 3, wrappers.wrap(3).get());

        // Keys built from equal fields are equal and hash alike; changing only the boolean makes
        // them differ.
        assertEquals(new LoadKey(String.class, true, null), new LoadKey(String.class, true, null));
        assertEquals(new LoadKey(String.class, true, null).hashCode(), new LoadKey(String.class, true, null).hashCode());
        assertNotEquals(new LoadKey(String.class, true, null), new LoadKey(String.class, false, null));
    }
}
