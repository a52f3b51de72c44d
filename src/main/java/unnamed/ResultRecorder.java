/*
 * Measurement that keeps its configured instruction. In record, it inserts a result into udp with
 * the current time and the instruction's type added.
 */
package unnamed;

import android.content.ContentValues;

/**
 * Writes a UDP result to the udp table when its instruction says to save.
 */
public class ResultRecorder implements Measurement {
    public RoutineInstruction instruction;

    @Override
    public void configure(RoutineInstruction instruction) {
        this.instruction = instruction;
    }

    public void record(RoutineInstruction instruction, UdpResultProvider result) {
        // Nothing is stored unless the instruction's save flag is on and the provider holds a
        // result.
        if (!instruction.save || result.result == null) {
            return;
        }
        ContentValues values = result.fillValues(new ContentValues());
        // TIME and TYPE are put after fillValues, so they overwrite any values of the same name
        // from the result.
        values.put("TIME", System.currentTimeMillis());
        values.put("TYPE", instruction.type);
        DatabaseProvider.Holder.INSTANCE.database.insert("udp", null, values);
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.CORE_X_UDP;
    }

    @Override
    public int getResultCount() {
        return 0;
    }
}
