/*
 * Holds the answers of one received message and filters them for callers, preferring records the
 * cache already holds.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A received mDNS message: the answers it carries. */
public class DnsMessage {
    public final List<DnsRecordEntry> answers = new ArrayList<>();

    /** Its unexpired answers of the class (and, if unique is asked, only unique ones), as the cache holds them when it does. */
    public List<DnsRecord> getAnswers(DnsClass recordClass, boolean unique, long now, DnsRecordCache cache) {
        List<DnsRecord> result = new ArrayList<>();
        for (DnsRecordEntry answer : answers) {
            // Expiry is judged against the now passed in, not against the clock.
            if (recordClass.matches(answer.recordClass) && (!unique || answer.unique) && !answer.isExpired(now)) {
                // A null cache, or no cached match by name, type and class, keeps the received
                // answer itself.
                DnsRecord cached = cache == null ? null : cache.get(answer.name, answer.type, answer.recordClass);
                result.add(cached != null ? cached : answer);
            }
        }
        return result;
    }
}
