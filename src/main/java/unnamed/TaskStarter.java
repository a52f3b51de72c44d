/*
 * Factory's concurrent map keeps one TaskStarter per DnsHost. startRenewer marks the host
 * ANNOUNCED and, the first time only, schedules a TimerTask on the host's timer. On each run that
 * task sends the cache's current records as answers.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/** Starts a host's follow-on tasks; one starter per host. */
public class TaskStarter {
    public final DnsHost host;
    public TimerTask renewer;

    public TaskStarter(DnsHost host) {
        this.host = host;
    }

    /** The host is announced; its records are sent again every half of their time to live. */
    public synchronized void startRenewer() {
        host.state = DnsState.ANNOUNCED;
        if (renewer != null) {
            return;
        }
        renewer = new TimerTask() {
            @Override
            public void run() {
                DnsOutgoing out = new DnsOutgoing(33792);
                for (DnsRecord record : host.cache.getDNSEntryList(DnsRecordClass.CLASS_ANY, true, System.currentTimeMillis())) {
                    out.answers.add((DnsRecordEntry) record);
                }
                try {
                    // A message with no records is not sent.
                    if (!out.isEmpty()) {
                        host.send(out);
                    }
                } catch (IOException e) {
                    // A failed send hands control to host.recover() rather than stopping the
                    // timer.
                    host.recover();
                }
            }
        };
        // The same period is used for the first delay and the repeat; for example, a TTL of 120 s
        // gives 60,000 ms.
        long period = DnsStateTask.DEFAULT_TTL * 1000L / 2;
        host.timer.schedule(renewer, period, period);
    }

    public static final class Factory {
        private static final Factory INSTANCE = new Factory();
        private final Map<DnsHost, TaskStarter> starters = new ConcurrentHashMap<>();

        public static Factory getInstance() {
            return INSTANCE;
        }

        public TaskStarter getStarter(DnsHost host) {
            // computeIfAbsent builds the starter at most once per host, even when several threads
            // ask at the same time.
            return starters.computeIfAbsent(host, TaskStarter::new);
        }
    }
}
