/*
 * Keeps entries in insertion order in a copy-on-write list, so lookups can iterate while other
 * threads add. Every query scans the whole list, and add never removes or replaces, so a name may
 * hold duplicates and expired entries stay.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records by name: the answers heard on the network, or the ones a host announces. */
public class DnsRecordCache {
    private final List<DnsRecordEntry> entries = new CopyOnWriteArrayList<>();

    public void add(DnsRecordEntry entry) {
        entries.add(entry);
    }

    public List<DnsRecord> getAllByName(String name) {
        List<DnsRecord> result = new ArrayList<>();
        for (DnsRecordEntry entry : entries) {
            // The name comparison ignores case.
            if (entry.name.equalsIgnoreCase(name)) {
                result.add(entry);
            }
        }
        return result;
    }

    public List<DnsRecord> getAll(String name, DnsType type, DnsClass recordClass) {
        List<DnsRecord> result = new ArrayList<>();
        for (DnsRecord entry : getAllByName(name)) {
            // The type must match exactly here, unlike isSameType; the class goes through
            // DnsClass.matches.
            if (entry.type == type && recordClass.matches(entry.recordClass)) {
                result.add(entry);
            }
        }
        return result;
    }

    public DnsRecord get(String name, DnsType type, DnsClass recordClass) {
        List<DnsRecord> all = getAll(name, type, recordClass);
        // The earliest added match wins; null when there is none.
        return all.isEmpty() ? null : all.get(0);
    }

    /** The unexpired records of the class (only unique ones when asked). */
    public List<DnsRecord> getDNSEntryList(DnsClass recordClass, boolean unique, long now) {
        List<DnsRecord> result = new ArrayList<>();
        for (DnsRecordEntry entry : entries) {
            // Applies the same filter as DnsMessage.getAnswers, but over the stored entries.
            if (recordClass.matches(entry.recordClass) && (!unique || entry.unique) && !entry.isExpired(now)) {
                result.add(entry);
            }
        }
        return result;
    }
}
