/*
 * Works on state held in ScreenStreamService: remainingMillis carries the allowance between runs,
 * so each start resumes where the last timer stopped.
 */
package unnamed;

import android.os.CountDownTimer;
import android.os.Handler;

import com.cyledex.screenstream.service.ScreenStreamService;

/**
 * Starts the free edition's auto stop timer over the time still allowed. Each tick stores the
 * time left in remainingMillis; at the end limitReached is set, capture and the pipeline are
 * stopped and the overlay buttons are updated. A restart plays again only after extendTime.
 */
public class MainRunnable implements Runnable {

    public final ScreenStreamService service;

    public MainRunnable(ScreenStreamService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.cancelAutoStop();
        if (service.remainingMillis <= 0) {
            limitReached();
            return;
        }
        // Ticks every 1000 ms; e.g. with 90000 ms left, a cancel after 30 s leaves about 60000 ms
        // stored for the next run.
        service.autoStopTimer = new CountDownTimer(service.remainingMillis, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                service.remainingMillis = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                service.autoStopTimer = null;
                limitReached();
            }

        }.start();
    }

    private void limitReached() {
        // Zeroed so that later runs go straight to limitReached until the allowance is raised.
        service.remainingMillis = 0;
        service.limitReached = true;
        service.stopEncoding();
        // The overlay update is posted to the main thread.
        new Handler(service.getMainLooper()).post(new ServiceRunnable(service));
    }
}
