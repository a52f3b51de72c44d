/*
 * Gathers every operation on messages of type T in one object. Each method takes the message as an
 * argument instead of being called on it.
 */
package unnamed;

import java.io.IOException;

/**
 * Reads, writes, sizes, compares and merges the messages of one type.
 */
public interface Schema<T> {
    void mergeFrom(T message, T other);

    boolean isInitialized(T message);

    int getSerializedSize(T message);

    boolean equals(T message, T other);

    int hashCode(T message);

    T newInstance();

    void writeTo(T message, Writer writer) throws IOException;

    /**
     * Reads the bytes of data between position and limit into message.
     */
    void mergeFromBytes(T message, byte[] data, int position, int limit, Registers registers) throws IOException;

    void mergeFromStream(T message, Reader reader, ExtensionRegistryLite registry) throws IOException;

    void makeImmutable(T message);
}
