/*
 * Tests the protobuf pieces on MessageSet data, extension merging and lazy fields. A minimal
 * MessageSet type delegates size, writing and initialization to a MessageSetSchema, and messages
 * are filled only through parse, which registers one known extension and merges raw bytes through
 * the schema. The tests check that parsing, re-serializing and comparing agree, that truncation
 * fails, that ExtensionFieldSet looks up and merges extension values, and that LazyFieldValue
 * holds bytes until a read needs the parsed form.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.google.protobuf.StringValue;
import com.google.protobuf.Timestamp;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ProtoFragmentsTest {

    /** A MessageSet message type made for the try, as generated code would declare it. */
    static final class TestSet extends GeneratedMessageLite.ExtendableMessage {
        /**
         * The default instance doubles as the prototype the schema is built with and what
         * getDefaultInstanceForType returns.
         */
        static final TestSet DEFAULT = new TestSet();
        /**
         * One schema instance serves every TestSet, so size, writing, equality and hashing all go
         * through the same extension and unknown-field handling.
         */
        static final MessageSetSchema<TestSet> SCHEMA =
                new MessageSetSchema<>(new UnknownFieldSchema<>(), new ExtensionSchema<>(), DEFAULT);

        @Override public int getSerializedSize() { return SCHEMA.getSerializedSize(this); }
        /**
         * Wraps the CodedOutputStream in a Writer so the schema writes items in its own order;
         * toByteArray in the tests goes through this path.
         */
        @Override public void writeTo(CodedOutputStream out) throws IOException { SCHEMA.writeTo(this, new CodedOutputStreamWriter(out)); }
        @Override public boolean isInitialized() { return SCHEMA.isInitialized(this); }
        @Override public MessageLite getDefaultInstanceForType() { return DEFAULT; }
        /**
         * Parser and builders are unsupported, so instances come only from parse below.
         */
        @Override public Parser getParserForType() { throw new UnsupportedOperationException(); }
        @Override public MessageLite.Builder newBuilderForType() { throw new UnsupportedOperationException(); }
        @Override public MessageLite.Builder toBuilder() { throw new UnsupportedOperationException(); }
    }

    /**
     * Extension number 100 with a message value of type StringValue, hosted on TestSet; this is
     * the only number the test registry knows.
     */
    static final GeneratedMessageLite.GeneratedExtension<TestSet, StringValue> GREETING = new GeneratedMessageLite.GeneratedExtension<>(
            TestSet.DEFAULT, StringValue.getDefaultInstance(),
            new GeneratedMessageLite.ExtensionDescriptor(100, WireFormat.FieldType.MESSAGE, false, false));

    /**
     * Writes two MessageSet items, a typed one for 100 and a raw one for 200 that no registry
     * knows, so one parse covers both the known and the unknown path.
     */
    static byte[] messageSet() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeMessageSetExtension(100, StringValue.of("hello"));
        out.writeRawMessageSetExtension(200, ByteString.copyFromUtf8("kept as is"));
        out.flush();
        return bytes.toByteArray();
    }

    /**
     * Only GREETING is registered, so item 200 must land in unknown fields; the whole array is
     * merged in one call.
     */
    static TestSet parse(byte[] data) throws IOException {
        ExtensionRegistryLite registry = new ExtensionRegistryLite();
        registry.add(GREETING);
        TestSet message = new TestSet();
        TestSet.SCHEMA.mergeFromBytes(message, data, 0, data.length, new Registers(registry));
        return message;
    }

    @Test
    public void parsesKnownExtensionAndKeepsUnknownItem() throws IOException {
        TestSet message = parse(messageSet());
        assertEquals(StringValue.of("hello"), message.extensions.getField(GREETING.descriptor));
        // Unknown item 200 is stored under a length-delimited tag, (200 << 3) | 2 = 1602, with its
        // payload kept as raw bytes.
        assertEquals(Arrays.asList((200 << 3) | 2), message.unknownFields.tags);
        assertEquals(ByteString.copyFromUtf8("kept as is"), message.unknownFields.objects.get(0));
        // A length-delimited field outside an item is an extension too when its number is known.
        byte[] data = ByteString.copyFrom(new byte[] {(byte) 0xA2, 6, 4, 10, 2, 'h', 'i'}).toByteArray();
        assertEquals(StringValue.of("hi"), parse(data).extensions.getField(GREETING.descriptor));
    }

    @Test
    public void writesBackTheSameBytesAndComparesEqual() throws IOException {
        byte[] data = messageSet();
        TestSet message = parse(data);
        // Byte-identical output shows the unknown item is written back in its original place and
        // form.
        assertArrayEquals(data, message.toByteArray());
        assertEquals(data.length, TestSet.SCHEMA.getSerializedSize(message));
        TestSet twin = parse(data);
        assertTrue(TestSet.SCHEMA.equals(message, twin));
        assertEquals(TestSet.SCHEMA.hashCode(message), TestSet.SCHEMA.hashCode(twin));
        // Two parses of the same bytes compare equal with equal hashes, while an empty message
        // does not equal a filled one.
        assertFalse(TestSet.SCHEMA.equals(message, new TestSet()));
    }

    @Test
    public void truncatedItemGivesParseError() throws IOException {
        byte[] data = messageSet();
        // Cutting the last four bytes leaves the final item incomplete, which must raise
        // InvalidProtocolBufferException rather than yield a partial message.
        assertThrows(InvalidProtocolBufferException.class, () -> parse(Arrays.copyOf(data, data.length - 4)));
    }

    /**
     * The prefix is a single byte, which is a valid varint length only while the message is under
     * 128 bytes; the small Timestamps used here stay within that.
     */
    static ByteString lengthPrefixed(MessageLite message) {
        return ByteString.copyFrom(new byte[] {(byte) message.getSerializedSize()}).concat(message.toByteString());
    }

    @Test
    public void extensionFieldSetMergesExtensions() throws IOException {
        ProtoDescriptors.MessageDescriptor host = new ProtoDescriptors.MessageDescriptor("test.Host");
        ProtoDescriptors.FieldDescriptor single = new ProtoDescriptors.FieldDescriptor(10, WireFormat.FieldType.MESSAGE, false, false);
        ProtoDescriptors.FieldDescriptor repeated = new ProtoDescriptors.FieldDescriptor(11, WireFormat.FieldType.MESSAGE, true, false);
        FullExtensionRegistry registry = new FullExtensionRegistry();
        FullExtensionRegistry.ExtensionInfo info = new FullExtensionRegistry.ExtensionInfo(single, Timestamp.getDefaultInstance());
        registry.extensionsByNumber.put(new FullExtensionRegistry.FieldKey(host, 10), info);
        ExtensionFieldSet target = new ExtensionFieldSet(new FieldSet<>());
        // Lookup is keyed by host descriptor and number, so the same number 10 on test.Other finds
        // nothing.
        assertSame(info, target.findExtension(registry, host, 10));
        assertNull(target.findExtension(registry, new ProtoDescriptors.MessageDescriptor("test.Other"), 10));

        com.google.protobuf.ExtensionRegistryLite none = com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry();
        Timestamp seconds = Timestamp.newBuilder().setSeconds(5).build();
        Timestamp nanos = Timestamp.newBuilder().setNanos(7).build();
        // A singular extension read again merges into the value already set, then overwrites it.
        target.setField(single, seconds);
        // Seconds 5 is already set, so the parsed nanos 7 merges into it, giving seconds 5 and
        // nanos 7, which setField then stores.
        Object merged = target.parseFrom(lengthPrefixed(nanos).newCodedInput(), none, single, Timestamp.getDefaultInstance());
        assertEquals(Timestamp.newBuilder().setSeconds(5).setNanos(7).build(), merged);
        assertTrue(target.hasField(single));
        target.setField(single, merged);
        assertEquals(merged, target.fields.getField(single));
        // Each repeated element starts from an empty message and is appended.
        target.addRepeatedField(repeated, target.parseFromBytes(seconds.toByteString(), none, repeated, Timestamp.getDefaultInstance()));
        // Appends the end-group tag for field 11, (11 << 3) | 4 = 92, so the partial parse stops
        // there as at the close of a group.
        ByteString group = nanos.toByteString().concat(ByteString.copyFrom(new byte[] {(byte) ((11 << 3) | 4)}));
        target.addRepeatedField(repeated, target.parsePartialFrom(group.newCodedInput(), none, repeated, Timestamp.getDefaultInstance()));
        assertEquals(Arrays.asList(seconds, nanos), target.fields.getField(repeated));
        assertEquals(FieldAccessor.Kind.EXTENSION_SET, target.getKind());
        // The descriptor whose fourth argument is true gets STRICT validation, while the singular
        // message extension gets LOOSE.
        assertEquals(WireFormatRules.Utf8Validation.STRICT,
                target.getUtf8Validation(new ProtoDescriptors.FieldDescriptor(12, WireFormat.FieldType.STRING, false, true)));
        assertEquals(WireFormatRules.Utf8Validation.LOOSE, target.getUtf8Validation(single));
    }

    @Test
    public void lazyFieldParsesOnFirstRead() {
        Timestamp stamp = Timestamp.newBuilder().setSeconds(42).setNanos(9).build();
        com.google.protobuf.ExtensionRegistryLite none = com.google.protobuf.ExtensionRegistryLite.getEmptyRegistry();
        // Built from bytes only; reading the byte string back does not parse, which is why value
        // is still null at the next check.
        LazyFieldValue lazy = new LazyFieldValue(none, stamp.toByteString());
        assertEquals(stamp.toByteString(), lazy.getByteString());
        assertNull(lazy.value);
        LazyFieldValue parsed = new LazyFieldValue();
        parsed.value = stamp;
        assertEquals(stamp.getSerializedSize(), lazy.getByteString().size());
        assertEquals(parsed.getByteString(), lazy.getByteString());
        // Equals is checked against an instance that holds only a value, and afterwards lazy.value
        // is the parsed stamp, so this comparison forced the parse.
        assertTrue(parsed.equals(lazy));
        assertEquals(stamp, lazy.value);
        LazyFieldValue broken = new LazyFieldValue(none, ByteString.copyFrom(new byte[] {10, 5, 1}));
        // These bytes do not parse as a Timestamp; the test expects ensureInitialized to fall back
        // to the default instance rather than throw.
        broken.ensureInitialized(Timestamp.getDefaultInstance());
        assertEquals(Timestamp.getDefaultInstance(), broken.value);
    }
}
