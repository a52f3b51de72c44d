/*
 * Drives a DNS announcing phase for a host: the constructor starts at ANNOUNCING_1, each
 * checkState call advances the state, and once the state leaves the announcing phase the task
 * cancels itself and starts the host's renewer. While running it fills outgoing messages with
 * answers taken either from the host's cache or from an incoming message, and hands any exception
 * to the host's recover method.
 */
package unnamed;

import java.io.IOException;
import java.util.logging.Logger;

public class Announcer extends DnsStateTask {
    static {
        Logger.getLogger(Announcer.class.getName());
    }

    public Announcer(DnsHost host) {
        super(host, DnsStateTask.DEFAULT_TTL);
        state = DnsState.ANNOUNCING_1;
        setState(state);
    }

    @Override
    public String describe() {
        return BundleBuilder.finish(BundleBuilder.start("Announcer("), host != null ? host.hostName : "", ")");
    }

    @Override
    public void checkState() {
        // The state is advanced before the phase test, so the step that first reaches a
        // non-announcing state is the one that hands over to the renewer.
        state = state.advance();
        boolean stillAnnouncing = state.phase == DnsState.Phase.announcing;
        if (!stillAnnouncing) {
            cancel();
            TaskStarter.Factory.getInstance().getStarter(host).startRenewer();
        }
    }

    @Override
    public boolean isActive() {
        // True only while the host is neither announced nor announcing.
        return !host.isAnnounced() && !host.isAnnouncing();
    }

    @Override
    public boolean cancel() {
        cancelTimer();
        return super.cancel();
    }

    @Override
    public DnsOutgoing newOutgoing() {
        return new DnsOutgoing(33792);
    }

    @Override
    public String toString() {
        return describe() + " state: " + state;
    }

    @Override
    public DnsOutgoing addAnswers(DnsOutgoing out) throws IOException {
        DnsOutgoing answerOut = out;
        // addAnswer may return a different outgoing message, so each result is passed into the
        // next call and the last one is returned.
        for (DnsRecord answer : this.host.cache.getDNSEntryList(DnsRecordClass.CLASS_ANY, true, this.now)) {
            answerOut = addAnswer(answerOut, null, answer);
        }
        return answerOut;
    }

    @Override
    public void handleException(Throwable throwable) {
        this.host.recover();
    }

    @Override
    public DnsOutgoing addAnswers(DnsMessage in, DnsOutgoing out) throws IOException {
        DnsOutgoing answerOut = out;
        for (DnsRecord answer : in.getAnswers(DnsRecordClass.CLASS_ANY, true, now, this.host.cache)) {
            answerOut = addAnswer(answerOut, null, answer);
        }
        return answerOut;
    }

    @Override
    public String getTaskName() {
        return "announcing";
    }
}
