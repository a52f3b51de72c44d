package unnamed;

/**
 * A sequence of bytes that can be read by position.
 */
public interface ByteSequence {

    byte byteAt(int position);
    /**
     * Count of bytes available through byteAt.
     */
    int size();
}
