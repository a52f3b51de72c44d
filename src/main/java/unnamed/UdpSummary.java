/*
 * Collects the collector's UDP results, tagging each with the type of the instruction last passed
 * to configure.
 */
package unnamed;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The UDP tests a collector ran, under the instruction it was configured with.
 */
public class UdpSummary implements Measurement {
    /**
     * Copy-on-write, so readers can iterate while a finishing test adds. Records have identity
     * equality, so every add keeps a new entry.
     */
    public final Set<UdpRecord> records = new CopyOnWriteArraySet<>();
    public RoutineInstruction instruction;

    @Override
    public void configure(RoutineInstruction instruction) {
        this.instruction = instruction;
    }

    public void add(UdpTestResult result) {
        // Before configure is called, records get a null type.
        records.add(new UdpRecord(instruction == null ? null : instruction.type, result));
    }

    public Set<UdpRecord> getRecords() {
        return records;
    }

    public int getCount() {
        return records.size();
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.CORE_X_UDP;
    }

    @Override
    public int getResultCount() {
        return getCount();
    }
}
