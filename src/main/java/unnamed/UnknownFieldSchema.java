/*
 * Adapts protobuf-lite unknown-field handling to GeneratedMessageLite's unknownFields field, with
 * UnknownFieldSetLite standing behind both UT and UB. Reads go through toMessage. Anything that
 * stores first gets a mutable set from getBuilderFromMessage, because the shared default set
 * rejects stores.
 */
package unnamed;

import com.google.protobuf.ByteString;
import java.io.IOException;

/**
 * Reaches the unknown fields (an UnknownFieldSetLite) of a GeneratedMessageLite.
 */
@SuppressWarnings("unchecked")
public class UnknownFieldSchema<UT, UB> {

    public UT toMessage(Object message) {
        return (UT) ((GeneratedMessageLite) message).unknownFields;
    }

    /**
     * The message's own mutable set, replacing the shared empty one first.
     */
    public UB getBuilderFromMessage(Object message) {
        GeneratedMessageLite lite = (GeneratedMessageLite) message;
        // The default set is immutable and shared by every message, so storing into it would throw
        // UnsupportedOperationException.
        if (lite.unknownFields == UnknownFieldSetLite.DEFAULT_INSTANCE) {
            lite.unknownFields = UnknownFieldSetLite.newInstance();
        }
        return (UB) lite.unknownFields;
    }

    public void putBuilder(Object message, UB builder) {
        ((GeneratedMessageLite) message).unknownFields = (UnknownFieldSetLite) builder;
    }

    public void addBytes(UB fields, int number, ByteString value) {
        ((UnknownFieldSetLite) fields).storeField((number << 3) | 2, value);
    }

    /**
     * Keeps the reader's current field if it is length-delimited and skips any other; false at an
     * end-group tag.
     */
    public boolean mergeFrom(UB fields, Reader reader) throws IOException {
        int tag = reader.getTag();
        // The low 3 bits of the tag are the wire type.
        if ((tag & 7) == 2) {
            ((UnknownFieldSetLite) fields).storeField(tag, reader.readBytes());
            return true;
        }
        return reader.skipField();
    }

    /**
     * Appends other's unknown fields to message's.
     */
    public void merge(Object message, Object other) {
        UnknownFieldSetLite from = (UnknownFieldSetLite) toMessage(other);
        // from is taken first, then message gets its own set if it still has the default one. The
        // copies keep from's order and repeat any duplicates.
        UnknownFieldSetLite to = (UnknownFieldSetLite) getBuilderFromMessage(message);
        for (int i = 0; i < from.tags.size(); i++) {
            to.storeField(from.tags.get(i), from.objects.get(i));
        }
    }

    public int getSerializedSizeAsMessageSet(UT fields) {
        return ((UnknownFieldSetLite) fields).getSerializedSizeAsMessageSet();
    }

    public void writeAsMessageSetTo(UT fields, Writer writer) throws IOException {
        ((UnknownFieldSetLite) fields).writeAsMessageSetTo(writer);
    }

    public void makeImmutable(Object message) {
        ((UnknownFieldSetLite) toMessage(message)).makeImmutable();
    }
}
