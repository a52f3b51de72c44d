/*
 * Stores unrecognized fields in two parallel lists, with tags and values at matching indexes,
 * behind a mutability flag, and writes them back as MessageSet items. The shared DEFAULT_INSTANCE
 * starts immutable; newInstance gives a writable set.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields a parser did not recognize, as (tag, value) pairs in the order read.
 */
public final class UnknownFieldSetLite {
    public static final UnknownFieldSetLite DEFAULT_INSTANCE = new UnknownFieldSetLite(false);

    /**
     * tags.get(i) belongs to objects.get(i); storeField always adds to both lists together.
     */
    public final List<Integer> tags = new ArrayList<>();
    public final List<Object> objects = new ArrayList<>();
    public boolean isMutable;

    public UnknownFieldSetLite(boolean isMutable) {
        this.isMutable = isMutable;
    }

    public static UnknownFieldSetLite newInstance() {
        return new UnknownFieldSetLite(true);
    }

    public void storeField(int tag, Object value) {
        if (!isMutable) {
            // Rejects writes to an immutable set, DEFAULT_INSTANCE included.
            throw new UnsupportedOperationException();
        }
        tags.add(tag);
        objects.add(value);
    }

    public void makeImmutable() {
        // No shown method sets the flag back to true.
        isMutable = false;
    }

    /**
     * Size of the fields written as MessageSet items, each under its field number.
     */
    public int getSerializedSizeAsMessageSet() {
        int size = 0;
        for (int i = 0; i < tags.size(); i++) {
            // The unsigned shift drops the 3 wire-type bits, so tag 42 gives field 5. Each value
            // must be a ByteString, or the cast throws.
            size += CodedOutputStream.computeRawMessageSetExtensionSize(tags.get(i) >>> 3, (ByteString) objects.get(i));
        }
        return size;
    }

    public void writeAsMessageSetTo(Writer writer) throws IOException {
        for (int i = 0; i < tags.size(); i++) {
            ((CodedOutputStreamWriter) writer).writeMessageSetItem(tags.get(i) >>> 3, objects.get(i));
        }
    }

    @Override
    public boolean equals(Object o) {
        // Order matters: the same fields stored in another order compare unequal. hashCode uses
        // the same two lists, so equal sets hash alike.
        return o instanceof UnknownFieldSetLite && tags.equals(((UnknownFieldSetLite) o).tags)
                && objects.equals(((UnknownFieldSetLite) o).objects);
    }

    @Override
    public int hashCode() {
        return 31 * tags.hashCode() + objects.hashCode();
    }
}
