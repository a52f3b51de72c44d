/*
 * Lets Glide load from byte arrays held in memory. The loader wraps each array in an ObjectKey and
 * a ByteArrayFetcher, and the fetcher runs a ByteArrayDecoder to turn the bytes into the data type
 * Glide asks for. The two factories choose the decoder: one wraps the array as an InputStream, the
 * other as a ByteBuffer. Each build call makes a new loader and decoder, and the array is passed
 * on without being copied.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ByteArrayLoader<Data> implements ModelLoader<byte[], Data> {

    @Override
    public ModelLoader.LoadData<Data> buildLoadData(@NonNull byte[] model, int width, int height, @NonNull Options options) {
        // Width, height and options are ignored, so every request for the same array gets the same
        // kind of fetcher with this loader's single decoder.
        return new ModelLoader.LoadData<>(new ObjectKey(model), new ByteArrayFetcher<>(model, decoder));
    }

    @Override
    public boolean handles(@NonNull byte[] model) {
        // Accepts every array, including an empty one; the decoder gets whatever bytes were given.
        return true;
    }

    /**
     * Decodes a byte array into a data type.
     * @param <Data> The type of data that can be decoded.
     */
    public interface ByteArrayDecoder<Data> {
        /**
         * Must name the class that decode returns, because the fetcher reports it to Glide as its
         * data class.
         */
        Class<Data> getDataClass();

        /**
         * Called once per load, on the thread that runs loadData.
         */
        Data decode(byte[] model);
    }

    /**
     * Hands the wrapped byte array to a decoder.
     */
    public static class ByteArrayFetcher<Data> implements DataFetcher<Data> {
        /**
         * The caller's array itself, kept by reference, so later writes to it show up in loads
         * that have not run yet.
         */
        public final byte[] data;
        public final ByteArrayDecoder<Data> decoder;

        public ByteArrayFetcher(byte[] data, ByteArrayDecoder<Data> decoder) {
            this.data = data;
            this.decoder = decoder;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataFetcher.DataCallback<? super Data> callback) {
            // Decoding runs synchronously, so the result reaches onDataReady before loadData
            // returns; priority is not used.
            callback.onDataReady(decoder.decode(data));
        }

        /**
         * The fetcher holds only the array and the decoder, so there is nothing to release.
         */
        @Override
        public void cleanup() {
            // Do nothing.
        }

        /**
         * The whole load finishes inside loadData, so nothing is left in flight to stop.
         */
        @Override
        public void cancel() {
            // Do nothing.
        }

        @NonNull
        @Override
        public Class<Data> getDataClass() {
            // Delegates to the decoder, so the result is InputStream.class or ByteBuffer.class
            // depending on which factory built the loader.
            return decoder.getDataClass();
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // The bytes are already in memory, so the source is reported as LOCAL rather than
            // remote.
            return DataSource.LOCAL;
        }
    }

    /**
     * Factory for loading {@link InputStream}s from byte arrays.
     */
    public static class ByteArrayStreamFactory implements ModelLoaderFactory<byte[], InputStream> {

        @NonNull
        @Override
        public ModelLoader<byte[], InputStream> build(@NonNull LoaderRegistry multiFactory) {
            // The ByteArrayInputStream reads the array in place from index 0 to its length.
            return new ByteArrayLoader<>(new ByteArrayDecoder<InputStream>() {
                @Override
                public Class<InputStream> getDataClass() {
                    return InputStream.class;
                }

                @Override
                public InputStream decode(byte[] model) {
                    return new ByteArrayInputStream(model);
                }

            });
        }

    }

    /**
     * Factory for loading {@link ByteBuffer}s from byte arrays.
     */
    public static class ByteArrayBufferFactory implements ModelLoaderFactory<byte[], ByteBuffer> {

        @NonNull
        @Override
        public ModelLoader<byte[], ByteBuffer> build(@NonNull LoaderRegistry multiFactory) {
            // Each build gets a fresh anonymous decoder; the decoders hold no state.
            return new ByteArrayLoader<>(new ByteArrayDecoder<ByteBuffer>() {
                @Override
                public Class<ByteBuffer> getDataClass() {
                    return ByteBuffer.class;
                }

                @Override
                public ByteBuffer decode(byte[] model) {
                    // The buffer shares the array: position 0, limit equal to the length (a
                    // 10-byte array gives limit 10), and writes to either one show in the other.
                    return ByteBuffer.wrap(model);
                }
            });
        }


    }

    /**
     * Set once by the constructor and shared by every fetcher this loader builds.
     */
    public final ByteArrayDecoder<Data> decoder;

    public ByteArrayLoader(ByteArrayDecoder<Data> decoder) {
        this.decoder = decoder;
    }
}
