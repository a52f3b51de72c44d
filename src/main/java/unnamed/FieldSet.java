/*
 * Keeps field values in a TreeMap keyed by descriptor, so iteration, equality and MessageSet
 * sizing all go by ascending field number. Every writer calls checkMutable first. Once isImmutable
 * is set, writes throw, and a caller that needs to write again works on a clone. A repeated field
 * always holds an ArrayList owned by this set. A singular message field is merged through its
 * builder.
 */
package unnamed;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.google.protobuf.WireFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Field values of a message, by descriptor in field number order. A repeated field holds a List.
 */
public final class FieldSet<T extends FieldSet.FieldDescriptor<T>> {

    public interface FieldDescriptor<T extends FieldDescriptor<T>> {
        int getNumber();

        WireFormat.JavaType getLiteJavaType();

        boolean isRepeated();

        boolean isPacked();
    }

    public static final FieldSet EMPTY = new FieldSet();

    static {
        EMPTY.isImmutable = true;
    }

    /**
     * Keys compare only by getNumber, so two distinct descriptors with the same number count as
     * one field, and the later put replaces the earlier.
     */
    public final TreeMap<T, Object> fields = new TreeMap<>(Comparator.comparingInt(FieldDescriptor::getNumber));
    public boolean isImmutable;

    @SuppressWarnings("unchecked")
    public static <T extends FieldDescriptor<T>> FieldSet<T> emptySet() {
        return EMPTY;
    }

    /**
     * The copy starts mutable whatever this set's state. Each List value gets its own ArrayList,
     * so appends to the copy leave this set's lists alone, while list elements and singular values
     * stay shared.
     */
    @Override
    public FieldSet<T> clone() {
        FieldSet<T> copy = new FieldSet<>();
        for (Map.Entry<T, Object> entry : fields.entrySet()) {
            Object value = entry.getValue();
            copy.fields.put(entry.getKey(), value instanceof List ? new ArrayList<>((List<?>) value) : value);
        }
        return copy;
    }

    public void makeImmutable() {
        isImmutable = true;
    }

    public boolean isEmpty() {
        return fields.isEmpty();
    }

    public boolean hasField(T descriptor) {
        return fields.containsKey(descriptor);
    }

    public Object getField(T descriptor) {
        return fields.get(descriptor);
    }

    public void setField(T descriptor, Object value) {
        checkMutable();
        // For a repeated descriptor the value must be a List, and it is copied, so later changes
        // to the caller's list are not seen here.
        fields.put(descriptor, descriptor.isRepeated() ? new ArrayList<>((List<?>) value) : value);
    }

    @SuppressWarnings("unchecked")
    public void addRepeatedField(T descriptor, Object value) {
        checkMutable();
        ((List<Object>) fields.computeIfAbsent(descriptor, d -> new ArrayList<>())).add(value);
    }

    /**
     * Repeated values are appended, a message is merged into the one already set, any other value
     * replaces it.
     */
    @SuppressWarnings("unchecked")
    public void mergeFrom(FieldSet<T> other) {
        checkMutable();
        for (Map.Entry<T, Object> entry : other.fields.entrySet()) {
            T descriptor = entry.getKey();
            Object value = entry.getValue();
            Object existing = fields.get(descriptor);
            if (descriptor.isRepeated()) {
                // Appends in place onto the stored list: an existing [a] merged with other's [b,
                // c] becomes [a, b, c], and the put only matters when no list existed yet.
                List<Object> list = existing == null ? new ArrayList<>() : (List<Object>) existing;
                list.addAll((List<?>) value);
                fields.put(descriptor, list);
            } else if (existing != null && descriptor.getLiteJavaType() == WireFormat.JavaType.MESSAGE) {
                // Applies only when both sides hold a message: the stored one is rebuilt with
                // other's message merged in by the builder's merge rules.
                fields.put(descriptor, ((MessageLite) existing).toBuilder().mergeFrom((MessageLite) value).build());
            } else {
                fields.put(descriptor, value);
            }
        }
    }

    public boolean isInitialized() {
        for (Map.Entry<T, Object> entry : fields.entrySet()) {
            if (entry.getKey().getLiteJavaType() != WireFormat.JavaType.MESSAGE) {
                continue;
            }
            Object value = entry.getValue();
            for (Object element : value instanceof List ? (List<?>) value : List.of(value)) {
                if (!((MessageLite) element).isInitialized()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Size of the fields written as MessageSet items; each must be a singular message.
     */
    public int getMessageSetSerializedSize() {
        // Every value is cast to MessageLite, so a List or non-message value here throws
        // ClassCastException, and an empty set gives 0.
        int size = 0;
        for (Map.Entry<T, Object> entry : fields.entrySet()) {
            size += CodedOutputStream.computeMessageSetExtensionSize(entry.getKey().getNumber(), (MessageLite) entry.getValue());
        }
        return size;
    }

    public Iterator<Map.Entry<T, Object>> iterator() {
        return fields.entrySet().iterator();
    }

    public void checkMutable() {
        if (isImmutable) {
            throw new UnsupportedOperationException("FieldSet is immutable");
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the maps, and TreeMap lookups go through the number comparator, so a
        // frozen set and a mutable set with the same numbered values are equal.
        return o instanceof FieldSet && fields.equals(((FieldSet<?>) o).fields);
    }

    @Override
    public int hashCode() {
        return fields.hashCode();
    }
}
