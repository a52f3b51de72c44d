package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A timed mDNS task for a host: each run, while active, sends its answers and then checks (advances)
 * its state.
 */
public abstract class DnsStateTask extends TimerTask {
    public static final int DEFAULT_TTL = 3600;

    public final DnsHost host;
    public final int ttl;
    public DnsState state;
    public long now;
    private Timer timer;

    public DnsStateTask(DnsHost host, int ttl) {
        this.host = host;
        this.ttl = ttl;
    }

    public void setState(DnsState state) {
        this.state = state;
    }

    public void start(Timer timer, long delay, long period) {
        this.timer = timer;
        timer.schedule(this, delay, period);
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.purge();
        }
    }

    public DnsOutgoing addAnswer(DnsOutgoing out, DnsMessage in, DnsRecord answer) throws IOException {
        if (answer instanceof DnsRecordEntry && (in == null || !in.answers.contains(answer))) {
            out.answers.add((DnsRecordEntry) answer);
        }
        return out;
    }

    @Override
    public void run() {
        now = System.currentTimeMillis();
        if (!isActive()) {
            cancel();
            return;
        }
        try {
            DnsOutgoing out = addAnswers(newOutgoing());
            if (!out.isEmpty()) {
                host.send(out);
            }
        } catch (Throwable e) {
            handleException(e);
        }
        checkState();
    }

    public abstract String describe();

    public abstract void checkState();

    public abstract boolean isActive();

    public abstract DnsOutgoing newOutgoing();

    public abstract DnsOutgoing addAnswers(DnsOutgoing out) throws IOException;

    public abstract DnsOutgoing addAnswers(DnsMessage in, DnsOutgoing out) throws IOException;

    public abstract void handleException(Throwable throwable);

    public abstract String getTaskName();
}
