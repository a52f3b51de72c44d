/*
 * Pairs one test result with the instruction type it ran under; that type may be null.
 */
package unnamed;

/**
 * One UDP test of a collector: its instruction type and result.
 */
public class UdpRecord {
    public final String type;
    public final UdpTestResult result;

    public UdpRecord(String type, UdpTestResult result) {
        this.type = type;
        this.result = result;
    }
}
