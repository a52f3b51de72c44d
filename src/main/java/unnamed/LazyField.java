/*
 * Lets a lazily parsed value sit in a field map: LazyEntry wraps an entry whose values are
 * LazyFields and hands them out as plain Objects.
 */
package unnamed;

import com.google.protobuf.ByteString;
import java.util.Map;

/**
 * A LazyFieldValue held as a field value; LazyEntry is a field entry whose value is one.
 */
public class LazyField extends LazyFieldValue {

    public ByteString toByteString() {
        return getByteString();
    }

    public static final class LazyEntry<K> implements Map.Entry<K, Object> {
        public final Map.Entry<K, LazyField> entry;

        public LazyEntry(Map.Entry<K, LazyField> entry) {
            this.entry = entry;
        }

        @Override
        public K getKey() {
            return entry.getKey();
        }

        @Override
        public Object getValue() {
            // Returns the wrapper itself, not a parsed message.
            return entry.getValue();
        }

        @Override
        public Object setValue(Object value) {
            // Anything other than a LazyField throws ClassCastException.
            return entry.setValue((LazyField) value);
        }
    }
}
