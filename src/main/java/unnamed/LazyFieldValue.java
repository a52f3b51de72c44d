/*
 * Holds one protobuf message either as raw bytes or as a parsed MessageLite, and converts between
 * the two only when asked. ensureInitialized parses the bytes with a caller-supplied default
 * instance and the stored extension registry. getByteString returns the cached bytes, the raw
 * bytes or freshly serialized bytes. Both use double-checked locking on this instance over the
 * volatile fields. equals compares parsed values when either side is parsed, parsing the other
 * side on demand, and compares bytes otherwise.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * 自己的对象和byteString之间的转换对象，支持延迟初始化
 * 让自己对象的初始化放到真正使用的时候再来反序列化
 */
public class LazyFieldValue {

    // ----------------- 字段 -----------------

    // 保存用来解析DelayedBytes的注册器
    public ExtensionRegistryLite extensionRegistry;

    // 对延迟序列化进行缓存
    public volatile ByteString cachedBytes;
    // 原始bytes
    public ByteString delayedBytes;

    // 对象的值
    public volatile MessageLite value;

    // 类加载时初始化注册器
    static {
        ExtensionRegistryLite.getEmptyRegistry();
    }

    // ----------------- 构造器 -----------------

    /**
     * 基于序列化字节流构造, 使用注册器
     */
    public LazyFieldValue(ExtensionRegistryLite extensionRegistry, ByteString delayedBytes) {
        // Both arguments are required, and a null one throws before any field is set.
        if (extensionRegistry == null) {
            throw new NullPointerException("found null ExtensionRegistry");
        }

        if (delayedBytes == null) {
            throw new NullPointerException("found null ByteString");
        }
        this.extensionRegistry = extensionRegistry;
        this.delayedBytes = delayedBytes;
    }


    // ----------------- 核心方法 -----------------

    /**
     * 得到byteString
     * 实现了延迟序列化
     */
    public ByteString getByteString() {
        // 如果缓存中已有字节流对象，则直接返回
        if (cachedBytes != null) {
            // Read without locking, which is possible because cachedBytes is volatile.
            return cachedBytes;
        }

        // 有原始bytes则直接返回，否则对值进行序列化并缓存(double-lock-check)
        if (delayedBytes != null) {
            return delayedBytes;
        }
        synchronized (this) {
            // Checked again under the lock, so two racing threads serialize the value only once.
            if (cachedBytes != null) {
                return cachedBytes;
            }
            if (value == null) {
                // With neither raw bytes nor a value, as after the no-argument constructor, the
                // result is the empty ByteString.
                cachedBytes = ByteString.EMPTY;

            } else {
                cachedBytes = value.toByteString();
            }
            return cachedBytes;
        }
    }

    /**
     * 设置实例的值
     */
    public void ensureInitialized(MessageLite defaultInstance) {
        // Once a value is set, later calls return here whatever defaultInstance they pass.
        if (value != null) {
            return;
        }


        synchronized (this) {
            if (value != null) {
                return;
            }

            try {
                if (delayedBytes != null) {
                    // The parser of defaultInstance decides the message type, and the stored
                    // registry resolves extensions.
                    value = defaultInstance.getParserForType().parseFrom(delayedBytes, extensionRegistry);
                    // 避免重复转换
                    cachedBytes = delayedBytes;
                } else {
                    value = defaultInstance;
                    cachedBytes = ByteString.EMPTY;
                }
            } catch (InvalidProtocolBufferException e) { // 异常的话则抛弃原来的值，重新置位
                // A parse failure is not rethrown: the default instance becomes the value and the
                // cached bytes become empty.
                value = defaultInstance;
                cachedBytes = ByteString.EMPTY;
            }
            return;
        }
    }


    // ----------------- 其他方法 -----------------

    public LazyFieldValue() {

    }

    /**
     * Every instance hashes to 1, so equal instances share a hash however equals compares them.
     */
    @Override
    public int hashCode() {
        return 1;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LazyFieldValue)) {
            return false;
        }
        LazyFieldValue other = (LazyFieldValue)obj;

        MessageLiteOrBuilder valueField = this.value;
        MessageLiteOrBuilder otherField = other.value;

        // 两个值都没有解析时，比较字节
        if (valueField == null && otherField == null) {
            return getByteString().equals(other.getByteString());

        } else if (valueField != null && otherField != null) {
            return valueField.equals(otherField);
        }

        // 有一个是null的情况，只能通过反序列化也转换成和另外一个相同的类型才能比较了
        else if (valueField != null) {
            // Only one side is parsed, so the other is parsed with the parsed side's type; this
            // sets that object's value and cached bytes as a side effect.
            other.ensureInitialized(valueField.getDefaultInstanceForType());
            return valueField.equals(other.value);
        } else {
            this.ensureInitialized(otherField.getDefaultInstanceForType());
            return this.value.equals(otherField);
        }
    }
}
