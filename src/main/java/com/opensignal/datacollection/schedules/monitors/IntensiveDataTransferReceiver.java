/*
 * Judges whether the device is moving data heavily. takeSample reads total received plus sent
 * bytes and the elapsed clock, and sample turns the change since the previous reading into a rate.
 * The flag is static and shared by all callers.
 */
package com.opensignal.datacollection.schedules.monitors;

import android.net.TrafficStats;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Samples the device's traffic counters on each takeSample(); intensive is true while the rate since the last
 * sample is at least THRESHOLD bytes per second.
 */
public class IntensiveDataTransferReceiver {
    public static final long THRESHOLD = 100000L;
    public static final AtomicBoolean intensive = new AtomicBoolean(false);
    public static IntensiveDataTransferReceiver instance;

    public long lastBytes = -1L;
    public long lastTime;

    public static synchronized IntensiveDataTransferReceiver takeSample() {
        if (instance == null) {
            instance = new IntensiveDataTransferReceiver();
        }
        instance.sample(TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes(), SystemClock.elapsedRealtime());
        return instance;
    }

    public void sample(long bytes, long time) {
        // The first sample only sets the baseline, and a clock that has not advanced or a counter
        // that fell leaves the flag unchanged. Example: 500000 more bytes over 2000 ms gives
        // 250000 bytes per second, so intensive becomes true.
        if (lastBytes >= 0 && time > lastTime && bytes >= lastBytes) {
            intensive.set((bytes - lastBytes) * 1000L / (time - lastTime) >= THRESHOLD);
        }
        lastBytes = bytes;
        lastTime = time;
    }
}
