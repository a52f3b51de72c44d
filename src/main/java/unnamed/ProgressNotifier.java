/*
 * Reports a GraphRequest's progress to its callback. A report is sent only when the callback is
 * the progress type, the threshold is positive, and progress has grown since the last report. The
 * caller updates currentProgress and progressThreshold and then calls notifyProgress. Delivery
 * goes through the Handler when one is given, and runs inline otherwise.
 */
package unnamed;

import android.os.Handler;

import com.facebook.GraphRequest;

public class ProgressNotifier {
    public final Handler handler;
    public final long startTime;
    public long lastReportedProgress;
    public long currentProgress;
    public long progressThreshold;
    public final GraphRequest request;

    public ProgressNotifier(Handler handler, GraphRequest graphRequest) {
        this.request = graphRequest;
        this.handler = handler;
        this.startTime = Clock.now();
    }

    public void notifyProgress() {
        // Current and max are captured in finals so a posted Runnable reports the values seen now,
        // even if the fields change before it runs.
        final long current = this.currentProgress;
        if (current > this.lastReportedProgress) {
            GraphRequest.e callback = this.request.callback;
            final long max = this.progressThreshold;
            if (max > 0) {
                if (callback instanceof GraphRequest.h) {
                    final GraphRequest.h progressCallback = (GraphRequest.h) callback;
                    Handler handler = this.handler;
                    if (handler == null) {
                        progressCallback.a(current, max);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressCallback.a(current, max);
                            }
                        });
                    }
                    // This is recorded at once, not when the posted report runs, so repeated calls
                    // with unchanged progress send nothing new. It rereads currentProgress rather
                    // than using current.
                    this.lastReportedProgress = this.currentProgress;
                }
            }
        }

    }
}
