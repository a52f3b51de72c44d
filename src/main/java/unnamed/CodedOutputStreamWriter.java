/*
 * Adapts protobuf's CodedOutputStream to the Writer interface for message set items.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import java.io.IOException;

/**
 * Writer over a CodedOutputStream.
 */
public final class CodedOutputStreamWriter implements Writer {
    public final CodedOutputStream output;

    public CodedOutputStreamWriter(CodedOutputStream output) {
        this.output = output;
    }

    public void writeMessageSetItem(int fieldNumber, Object value) throws IOException {
        // A ByteString is taken as already encoded and written raw; any other value must be a
        // MessageLite, or the cast throws ClassCastException.
        if (value instanceof ByteString) {
            output.writeRawMessageSetExtension(fieldNumber, (ByteString) value);
        } else {
            output.writeMessageSetExtension(fieldNumber, (MessageLite) value);
        }
    }

    /**
     * Takes the same raw path, without the type check.
     */
    public void writeRawMessageSetItem(int fieldNumber, ByteString value) throws IOException {
        output.writeRawMessageSetExtension(fieldNumber, value);
    }
}
