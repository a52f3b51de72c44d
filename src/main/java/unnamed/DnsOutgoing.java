/*
 * Collects questions and answers, then toBytes writes the whole message in one pass: the 12-byte
 * header, each question as name, type and class, and each answer with its TTL and data. Names go
 * out in full, with no compression.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** An mDNS message being built: flags, questions and answers, written in DNS wire format. */
public class DnsOutgoing {
    public final int flags;
    public final List<DnsRecord> questions = new ArrayList<>();
    public final List<DnsRecordEntry> answers = new ArrayList<>();

    public DnsOutgoing(int flags) {
        this.flags = flags;
    }

    public boolean isEmpty() {
        return questions.isEmpty() && answers.isEmpty();
    }

    public byte[] toBytes(long now) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The header is ID 0, the flags, the question and answer counts, and zero authority and
        // additional counts.
        out.writeShort(0);
        out.writeShort(flags);
        out.writeShort(questions.size());
        out.writeShort(answers.size());
        out.writeShort(0);
        out.writeShort(0);
        for (DnsRecord question : questions) {
            writeName(out, question.name);
            out.writeShort(question.type.code);
            out.writeShort(question.recordClass.code);
        }
        for (DnsRecordEntry answer : answers) {
            writeName(out, answer.name);
            out.writeShort(answer.type.code);
            // Sets the 0x8000 cache-flush bit of the class field for unique records.
            out.writeShort(answer.recordClass.code | (answer.unique ? 0x8000 : 0));
            // Sends the remaining TTL, floored at zero: created 10000, ttl 120 and now 70000 give
            // (130000 - 70000) / 1000 = 60 seconds.
            out.writeInt((int) Math.max(0, (answer.created + answer.ttl * 1000L - now) / 1000));
            byte[] data = answer.data();
            out.writeShort(data.length);
            out.write(data);
        }
        return bytes.toByteArray();
    }

    static void writeName(DataOutputStream out, String name) throws IOException {
        for (String label : name.split("\\.")) {
            // Empty labels from leading, trailing or doubled dots are skipped, so "host.local."
            // becomes 4 host 5 local 0.
            if (!label.isEmpty()) {
                byte[] bytes = label.getBytes("UTF-8");
                out.writeByte(bytes.length);
                out.write(bytes);
            }
        }
        out.writeByte(0);
    }
}
