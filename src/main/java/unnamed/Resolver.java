/*
 * Timer task for repeated queries. Each run builds a DnsOutgoing from the questions and answers
 * that subclasses add and sends it through the cache. The task cancels itself after three runs or
 * on an IOException.
 */
package unnamed;

import java.io.IOException;
import java.util.TimerTask;

/** A query task: each run sends its questions with the answers already known, three times in all. */
public abstract class Resolver extends TimerTask {
    public final DnsCache cache;
    public int count;

    public Resolver(DnsCache cache) {
        this.cache = cache;
    }

    public DnsOutgoing addQuestion(DnsOutgoing out, DnsRecord question) throws IOException {
        out.questions.add(question);
        return out;
    }

    public DnsOutgoing addAnswer(DnsOutgoing out, DnsRecordEntry answer, long now) throws IOException {
        // Null or expired answers are left out, so only records still valid at now go into the
        // message.
        if (answer != null && !answer.isExpired(now)) {
            out.answers.add(answer);
        }
        return out;
    }

    @Override
    public void run() {
        try {
            // count starts at 0, so runs one to three send (0, 1, 2 are below 3) and the fourth
            // run cancels.
            if (count++ >= 3) {
                cancel();
                return;
            }
            DnsOutgoing out = addAnswers(addQuestions(new DnsOutgoing(0)));
            // An empty message is not sent, but the run still counts toward the three.
            if (!out.isEmpty()) {
                cache.send(out);
            }
        } catch (IOException e) {
            // An IOException cancels the task for good instead of retrying on the next tick.
            cancel();
        }
    }

    public abstract String describe();

    public abstract DnsOutgoing addQuestions(DnsOutgoing out) throws IOException;

    public abstract DnsOutgoing addAnswers(DnsOutgoing out) throws IOException;

    public abstract String describeQuery();
}
