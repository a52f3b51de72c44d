/*
 * Connects a UDP worker's completion to the collector. A single listener stores the worker's
 * result provider on the collector, adds its result to the summary, hands it to the recorder,
 * clears the collector's static running flag and finishes the collector.
 */
package unnamed;

/**
 * The instruction a collector's UDP worker runs under: when the worker finishes, its result goes
 * to the collector, the summary and (if the instruction saves) the udp table, and the collector
 * finishes.
 */
public class UdpTestInstruction extends RoutineInstruction {
    public final UdpDataCollector collector;

    public UdpTestInstruction(final UdpDataCollector collector, final UdpSummary summary, final RoutineInstruction instruction,
                           final UdpSpeedTest worker, final ResultRecorder recorder) {
        super(instruction);
        this.collector = collector;
        worker.addListener(new FinishListener() {
            @Override
            public void onComplete() {
                collector.resultHolder = worker.resultProvider;
                summary.add(worker.resultProvider.result);
                recorder.record(instruction, worker.resultProvider);
                UdpDataCollector.running = false;
                // Finishing comes last, so the collector's holder, the summary and the recorded
                // row are already in place.
                collector.finish();
            }
        });
    }
}
