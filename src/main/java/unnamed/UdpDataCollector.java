/*
 * Measurement task that runs a UDP speed test and exposes its results. configure returns early
 * while the static running flag is set. Otherwise it configures a summary and a ResultRecorder
 * from a non-saving copy of the instruction. It then builds a UdpSpeedTest and hands it an
 * instruction that ties together this task, the summary, the original instruction and the
 * recorder. Stored results live in the udp table, which is read newest first and deleted by _id
 * range.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.Set;

public class UdpDataCollector extends CheckTaskBase implements CheckTask, MeasurementGroup, CursorClient {
    public transient UdpResultProvider resultHolder;
    public UdpSummary summary;
    public TestConfig config;

    @Nullable
    public UdpSpeedTest udpWorker;

    public static boolean running;

    public UdpDataCollector() {
        super();
        // The random test config is picked once, at construction, and reused by configure.
        TestConfig sx = TestConfigProvider.getInstance().getRandomTestConfig();
        config = sx;

    }

    @Override
    public void configure(@NonNull RoutineInstruction instruction) {
        if (instruction == null) {
            return;
        }

        if (running) {
            return;
        } else {
            running = true;
        }

        reset();
        RoutineInstruction newInstruction = new RoutineInstruction(instruction);
        // Only the copy has save turned off. The original instruction, with startTime set, goes to
        // the worker.
        newInstruction.save = false;

        ResultRecorder recorder = new ResultRecorder();
        Measurement[] configurables = {getSummary(), recorder};
        for (Measurement configurable : configurables) {
            configurable.configure(newInstruction);
        }
        instruction.startTime = System.currentTimeMillis();

        boolean i = TestConfigProvider.getInstance().config.isEnabled();
        UdpTestSession settings = new UdpTestSession(config, i);
        UdpSpeedTest worker = new UdpSpeedTest(settings);
        udpWorker = worker;
        UdpSummary summary = getSummary();
        worker.configure(new UdpTestInstruction(this, summary, instruction, worker, recorder));

    }

    @Override
    public Cursor getCursor() {
        // Returns at most the 1000 newest rows, highest _id first.
        return DatabaseProvider.Holder.INSTANCE.database.rawQuery("select * from udp order by _id desc limit 1000", null);
    }

    @NonNull
    public Set<UdpRecord> getRecords() {
        return getSummary().getRecords();
    }

    @NonNull
    @Override
    public MeasurementType getType() {
        return MeasurementType.CORE_X_UDP;
    }

    @NonNull
    @VisibleForTesting
    public UdpSummary getSummary() {
        // The summary is created on first use, so configure, getRecords and getResultCount share
        // the same object.
        UdpSummary current = summary;
        if (current == null) {
            UdpSummary created = new UdpSummary();
            this.summary = created;
            current = created;
        }
        return current;
    }

    @Override
    public int getResultCount() {
        // Clamps the count so it is never below -1.
        return Math.max(getSummary().getCount(), -1);
    }

    @Override
    public ContentValuesProvider getSingleResult() {
        return resultHolder;
    }

    @Override
    public DatabaseSession getSession() {
        return DatabaseProvider.Holder.INSTANCE;
    }

    @Override
    public void deleteRows(int firstId, int lastId) {
        SQLiteDatabase db = DatabaseProvider.Holder.INSTANCE.database;
        // Deletes the inclusive _id range from firstId to lastId.
        String sql = "delete from udp where _id>=" + firstId + " AND _id<=" + lastId;
        try {
            // Failures of both statements are swallowed. vacuum runs even when the delete failed.
            db.execSQL(sql);

        } catch (Exception ignored) {
        }
        try {
            db.execSQL("vacuum;");
        } catch (Exception ignored) {
        }
    }

    @Override
    @NonNull
    public String getQueryText() {
        return "udp";
    }
}
