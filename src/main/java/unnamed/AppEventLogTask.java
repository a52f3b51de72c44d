/*
 * Defers logging of one named event with its Bundle of parameters until this Runnable is run.
 */
package unnamed;

import android.os.Bundle;

public final class AppEventLogTask implements Runnable {
    public final String eventName;
    public final Bundle params;

    public AppEventLogTask(String eventName, Bundle params) {
        this.eventName = eventName;
        this.params = params;
    }

    @Override
    public void run() {
        // The logger is requested only when run executes, by passing Clock's application context
        // to com.facebook.appevents.m.b.
        com.facebook.appevents.m logger = com.facebook.appevents.m.b(Clock.getApplicationContext());
        logger.a.a(eventName, params);
    }
}
