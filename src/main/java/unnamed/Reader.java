/*
 * Interface for reading a message one field at a time. Call getFieldNumber, then read or skip that
 * field before asking for the next one; getTag returns the current tag.
 */
package unnamed;

import com.google.protobuf.ByteString;
import java.io.IOException;

/**
 * Field-by-field source a Schema reads a message from. getFieldNumber moves to the next field and
 * returns Integer.MAX_VALUE at the end of the input.
 */
public interface Reader {
    int getFieldNumber() throws IOException;

    int getTag();

    int readUInt32() throws IOException;

    ByteString readBytes() throws IOException;

    /**
     * Skips the current field; false when it is an end-group tag.
     */
    boolean skipField() throws IOException;
}
