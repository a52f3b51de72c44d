/*
 * Callback handed a DNS record together with a record cache and a clock value.
 */
package unnamed;

public interface RecordCallback {
    void onRecord(DnsRecordCache cache, long clock, DnsRecord record);
}
