/*
 * A TimerTask that, on each run, passes its stored intent and the app context to
 * PeriodicReceiver.onReceive; MonitorScheduler schedules it for timed routines with intervals
 * under one minute.
 */
package unnamed;

import android.content.Intent;

import com.opensignal.datacollection.schedules.timebased.PeriodicReceiver;

import java.util.TimerTask;

public class ScheduledRoutineTask extends TimerTask {
   public final PeriodicReceiver receiver;
   public final Intent intent;

   public ScheduledRoutineTask(PeriodicReceiver receiver, Intent intent) {
      super();

      this.receiver = receiver;
      this.intent = intent;
   }

   @Override
   public void run() {
      receiver.onReceive(AppContext.context, intent);
   }
}
