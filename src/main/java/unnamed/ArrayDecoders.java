/*
 * Reads protocol buffer wire-format values directly from a byte array. Each method takes a start
 * position, returns the position after what it consumed, and passes the decoded value back through
 * the shared Registers object. The readers chain: decodeBytes builds on decodeVarint32, which
 * builds on decodeVarint64, and skipField and decodeUnknownField dispatch on the low three bits of
 * a tag. Callers must read a register before the next call overwrites it.
 */
package unnamed;

import com.google.protobuf.ByteString;

/**
 * Decodes wire-format values from a byte array. Each method returns the position after the value
 * and leaves the value in the Registers.
 */
public final class ArrayDecoders {

    /**
     * Takes seven bits per byte, least significant group first, and stops at the first byte whose
     * top bit is clear, which is a non-negative signed byte. Bytes 0xAC 0x02 give 0x2C | (0x02 <<
     * 7) = 300 and return position + 2. Ten bytes without an end are malformed, and running off
     * the array means the message is truncated.
     */
    public static int decodeVarint64(byte[] data, int position, Registers registers) throws InvalidProtocolBufferException {
        long value = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (position >= data.length) {
                throw InvalidProtocolBufferException.truncatedMessage();
            }
            byte b = data[position++];
            value |= (long) (b & 0x7F) << shift;
            if (b >= 0) {
                registers.longValue = value;
                return position;
            }
        }
        throw new InvalidProtocolBufferException("The message contained a malformed varint.");
    }

    public static int decodeVarint32(byte[] data, int position, Registers registers) throws InvalidProtocolBufferException {
        position = decodeVarint64(data, position, registers);
        // The 64-bit value is cut to its low 32 bits, so a negative int written as a ten-byte
        // varint comes back as the same negative int.
        registers.intValue = (int) registers.longValue;
        return position;
    }

    public static int decodeBytes(byte[] data, int position, Registers registers) throws InvalidProtocolBufferException {
        position = decodeVarint32(data, position, registers);
        int length = registers.intValue;
        // Rejects a negative length, which a truncated oversize varint can produce, and any length
        // past the end of the array. Subtracting avoids the overflow that position + length could
        // cause.
        if (length < 0 || length > data.length - position) {
            throw InvalidProtocolBufferException.truncatedMessage();
        }
        // copyFrom copies the bytes, so the ByteString does not share the array.
        registers.objectValue = ByteString.copyFrom(data, position, length);
        return position + length;
    }

    /**
     * Skips the value of the field with this tag; a group is skipped up to its end-group tag.
     */
    public static int skipField(int tag, byte[] data, int position, int limit, Registers registers)
            throws InvalidProtocolBufferException {
        // The low three bits of the tag are the wire type: 0 varint, 1 fixed 64-bit, 2
        // length-delimited, 3 group start, 5 fixed 32-bit.
        switch (tag & 7) {
            case 0:
                return decodeVarint64(data, position, registers);
            case 1:
                // Fixed widths are skipped by arithmetic alone, with no bounds check. The caller
                // compares the result with the array length, as decodeUnknownField does.
                return position + 8;
            case 2:
                position = decodeVarint32(data, position, registers);
                return position + registers.intValue;
            case 5:
                return position + 4;
            case 3:
                // The end tag has the same field number with wire type 4: tag 0x0B (field 1, group
                // start) gives 0x0C. Nested groups are skipped through the recursive call, each
                // looking for its own end tag.
                int endTag = (tag & ~7) | 4;
                while (position < limit) {
                    position = decodeVarint32(data, position, registers);
                    if (registers.intValue == endTag) {
                        return position;
                    }
                    position = skipField(registers.intValue, data, position, limit, registers);
                }
                // Reaching the limit before the end tag means the group was cut off.
                throw InvalidProtocolBufferException.truncatedMessage();
            default:
                throw InvalidProtocolBufferException.invalidTag();
        }
    }

    /**
     * Reads the field with this tag into unknownFields: a varint or fixed64 as a Long, a fixed32 as
     * an Integer, a length-delimited value as a ByteString.
     */
    public static int decodeUnknownField(int tag, byte[] data, int position, int limit, UnknownFieldSetLite unknownFields,
            Registers registers) throws InvalidProtocolBufferException {
        // Field number 0 does not exist in the wire format.
        if ((tag >>> 3) == 0) {
            throw InvalidProtocolBufferException.invalidTag();
        }
        // Only wire types 0, 1, 2 and 5 are stored; a group or any other type throws.
        switch (tag & 7) {
            case 0:
                position = decodeVarint64(data, position, registers);
                unknownFields.storeField(tag, registers.longValue);
                return position;
            case 2:
                position = decodeBytes(data, position, registers);
                unknownFields.storeField(tag, registers.objectValue);
                return position;
            case 1:
            case 5:
                int end = skipField(tag, data, position, limit, registers);
                if (end > data.length) {
                    throw InvalidProtocolBufferException.truncatedMessage();
                }
                long value = 0;
                // Fixed values are little-endian, so the bytes are folded from the last one down:
                // 01 00 00 00 gives 1. A fixed32 is cast to int before boxing, so it is stored as
                // an Integer.
                for (int i = end - 1; i >= position; i--) {
                    value = (value << 8) | (data[i] & 0xFF);
                }
                unknownFields.storeField(tag, (tag & 7) == 1 ? (Object) value : (Object) (int) value);
                return end;
            default:
                throw InvalidProtocolBufferException.invalidTag();
        }
    }
}
