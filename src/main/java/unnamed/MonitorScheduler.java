/*
 * Starts and stops the work behind a ScheduledRoutine, choosing the mechanism by the routine's
 * type. Timed routines with intervals under one minute run through either PeriodicJobService (API
 * 26 and up) or a java.util.Timer kept in PeriodicReceiver. Longer intervals get an inexact
 * repeating alarm, and the next time for that alarm is stored in AlarmDatabase. One-shot routines
 * get a single alarm unless OneShotReceiver reports they have fired, and any other routine starts
 * or stops its EventMonitor. The nested Trigger enum maps each trigger to its receiver singleton,
 * pairs opposite triggers, and gives both triggers of a pair one check, which triggerHolds runs to
 * test a trigger's current state.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.opensignal.datacollection.schedules.monitors.BatteryLowReceiver;
import com.opensignal.datacollection.schedules.monitors.BatteryOkayReceiver;
import com.opensignal.datacollection.schedules.monitors.BootReceiver;
import com.opensignal.datacollection.schedules.monitors.PowerConnectedReceiver;
import com.opensignal.datacollection.schedules.monitors.PowerDisconnectedReceiver;
import com.opensignal.datacollection.schedules.monitors.WifiDisconnectedReceiver;
import com.opensignal.datacollection.schedules.timebased.OneShotReceiver;
import com.opensignal.datacollection.schedules.timebased.PeriodicJobService;
import com.opensignal.datacollection.schedules.timebased.PeriodicReceiver;

import java.util.Timer;

/**
 * Keeps no state of its own; the shared state lives in the receiver singletons, AlarmDatabase and
 * the Trigger constants.
 */
public class MonitorScheduler {
   /**
    * Null, or a trigger with no measurement (an event with no state), counts as a match and EMPTY never does. Otherwise the trigger's measurement runs with
    * the shared empty instruction, and its result's trigger is compared by identity.
    */
   public boolean triggerHolds(@Nullable Trigger trigger) {
      // The static block in Trigger sets no measurement for ONE_SHOT, PERIODIC,
      // REFRESH_BASE_ROUTINES, SIGNIFICANT_MOTION or SIGNIFICANT_LOCATION_AND_TIME_CHANGE, so
      // unless setMeasurement is called on them later they return true here.
      if(trigger == null || trigger.measurement == null) {
         return true;
      } else if(trigger == Trigger.EMPTY) {
         return false;
      } else {
         CheckTask measurement = trigger.measurement;
         // RoutineInstruction.EMPTY is a static field, created on the first call that reaches this
         // point and reused by every later call.
         if(RoutineInstruction.EMPTY == null) {
            RoutineInstruction.EMPTY = new RoutineInstruction("empty", MeasurementType.EMPTY, false);
         }
         
         RoutineInstruction instruction = RoutineInstruction.EMPTY;

        // The instruction is applied before the result is read. setMeasurement gives both triggers
        // of a pair the same CheckTask, so SCREEN_ON and SCREEN_OFF run one check, and the == test
        // holds only for the constant that the result reports.
        measurement.configure(instruction);
        return measurement.getSingleResult().getTrigger() == trigger;
      }
   }

   /**
    * Undoes schedule for the same routine by taking the matching branch: timed routines by
    * interval, one-shot routines by their alarm intent, and any other routine by stopping its
    * monitor.
    */
   public void cancel(@NonNull ScheduledRoutine routine) {
      EventMonitor trigger = routine.monitor;
      if(routine instanceof TimedRoutine) {
         PeriodicReceiver receiver = PeriodicReceiver.getInstance();
         TimedRoutine timed;
         // A null receiver singleton ends the call with a NullPointerException, because throw null
         // throws one.
         if(receiver == null) {
            throw null;
         }

         timed = (TimedRoutine)routine;
         // 60000 ms is one minute, and this split must match the one in schedule: shorter
         // intervals went to the job service or a Timer, the rest to AlarmManager.
         if(timed.interval < 60000L) {
            // With the job service selected, nothing is cancelled below API 26; below API 26
            // schedule schedules no job on this path either.
            if(SchedulerConfig.useJobService()) {
               if(Build.VERSION.SDK_INT >= 26) {
                  PeriodicJobService.cancel(AppContext.context, timed);
               }
            } else {
               // Otherwise cancel goes to the Timer that the receiver keeps under the routine's
               // name.
               receiver.cancelTimer(timed.name);
            }
         } else {
            // "alarm" is the value of Context.ALARM_SERVICE.
            AlarmManager alarmManager = (AlarmManager)AppContext.context.getApplicationContext().getSystemService("alarm");
            if(alarmManager != null) {
               // Cancels whatever matches PeriodicReceiver.alarmIntent(timed.name), the same call schedule
               // uses to build the alarm's PendingIntent.
               alarmManager.cancel(PeriodicReceiver.alarmIntent(timed.name));
            }
         }
      } else if(routine instanceof OneShotRoutine) {
         OneShotReceiver receiver = OneShotReceiver.getInstance();
         DelayedRoutine oneShot;
         // This is the same null-singleton rule as in the timed branch.
         if(receiver == null) {
            throw null;
         }

         oneShot = (OneShotRoutine)routine;
         // The intent carries the routine name as EXTRAS_ROUTINE_NAME, in the same form that
         // schedule builds for the one-shot alarm.
         receiver.cancelAlarm(new Intent(AppContext.context, OneShotReceiver.class).putExtra("EXTRAS_ROUTINE_NAME", oneShot.name));
      } else {
         // Event-driven routines have no alarm, so their EventMonitor is stopped instead.
         trigger.stopMonitor();
      }
   }

  /**
   * Calling this again for a timed routine with an interval of one minute or more keeps the
   * timeline stored in AlarmDatabase instead of starting over from timed.delay.
   */
  public void schedule(@NonNull ScheduledRoutine routine) {
      EventMonitor trigger = routine.monitor;
      if(routine instanceof TimedRoutine) {
         PeriodicReceiver receiver = PeriodicReceiver.getInstance();
         TimedRoutine timed;
         if(receiver == null) {
            throw null;
         }

         timed = (TimedRoutine)routine;

         if(timed.interval < 60000L) {
            if(SchedulerConfig.useJobService()) {
               // cancelTimer runs first, so a routine that moves from the Timer mode to the job
               // service keeps no Timer under its name; below API 26 only this cancel happens.
               receiver.cancelTimer(timed.name);
               if(Build.VERSION.SDK_INT >= 26) {
                  PeriodicJobService.schedule(AppContext.context, timed);
               }
            } else {
               // In the same way, the Timer path drops any job scheduled for this routine on API
               // 26 and up.
               if(Build.VERSION.SDK_INT >= 26) {
                  PeriodicJobService.cancel(AppContext.context, timed);
               }

               String routineName = timed.name;
               Intent intent = (new Intent(AppContext.context, PeriodicReceiver.class)).putExtra("EXTRAS_ROUTINE_NAME", routineName);
               String timerName = timed.name;
               long initialDelay = timed.delay;
               long period = timed.interval;

               // Each call creates a new Timer thread that runs ScheduledRoutineTask after
               // timed.delay ms and then every timed.interval ms; Timer.schedule with a period
               // uses fixed-delay execution.
               Timer timer = new Timer();
               timer.schedule(new ScheduledRoutineTask(receiver, intent), initialDelay, period);
               // The new Timer is already running when cancelTimer and putTimer swap it in, so the
               // receiver ends up holding the new Timer under the routine name.
               receiver.cancelTimer(timerName);
               receiver.putTimer(timerName, timer);
            }
         } else {
            // From here, delay holds an absolute wall-clock trigger time in ms, not a duration; a
            // value from getTriggerTime that is 0 or less is treated as no stored time.
            AlarmDatabase alarms = AlarmDatabase.getInstance();
            long delay = alarms.getTriggerTime(timed.name);
            if(delay > 0L) {

               // A null alarmDatabase on the receiver throws a NullPointerException here and in
               // the branch below.
               if(receiver.alarmDatabase == null) {
                  throw null;
               }

               long now = System.currentTimeMillis();
               if(delay < now) {
                  // intervalMillis is at least 60000 on this branch, so the division is never by
                  // zero. Example: stored 1,000, now 26,000, interval 10,000 gives (25,000 /
                  // 10,000 + 1) × 10,000 = 30,000, so delay becomes 31,000. A now of exactly
                  // 21,000 also gives 31,000, and a stored time equal to now is left unchanged.
                  long intervalMillis = timed.interval;

                  // move a past trigger time forward to the next interval boundary
                  delay += ((now - delay) / intervalMillis + 1L) * intervalMillis;
               }
            } else {
               // With no stored time, the first alarm is timed.delay ms after now.
               delay = timed.delay;
               if(receiver.alarmDatabase == null) {
                  throw null;
               }

               delay += System.currentTimeMillis();
            }

            // The computed time is stored under the routine name before the alarm is set, so the
            // next schedule call starts from it.
            alarms.setTriggerTime(timed.name, delay);

            // The PendingIntent is built with the same call that cancel uses, so cancel can match
            // this alarm.
            PendingIntent pendingIntent = PeriodicReceiver.alarmIntent(timed.name);

            AlarmManager alarmManager = (AlarmManager)AppContext.context.getApplicationContext().getSystemService("alarm");
            if(alarmManager != null) {
               try {
                  // RTC: wall-clock time that does not wake the device.
                  // Inexact repeating lets the system shift and batch deliveries.
                  alarmManager.setInexactRepeating(AlarmManager.RTC, delay, timed.interval, pendingIntent);
               } catch (SecurityException ignored) {
                  // the alarm is not set
               }
            }
         }
      } else if(routine instanceof OneShotRoutine) {
         OneShotReceiver receiver = OneShotReceiver.getInstance();
         DelayedRoutine oneShot;
         if(receiver == null) {
            throw null;
         }

         oneShot = (OneShotRoutine)routine;
         // Nothing is scheduled when receiver.hasFired reports true for this name.
         if(!receiver.hasFired(oneShot.name)) {
            long initialDelay = oneShot.delay;
            String routineName = oneShot.name;
            Intent intent = (new Intent(AppContext.context, OneShotReceiver.class)).putExtra("EXTRAS_ROUTINE_NAME", routineName);
            AlarmDatabase alarms = AlarmDatabase.getInstance();
            if(receiver.alarmDatabase == null) {
               throw null;
            }

            // A stored time in the future is reused as the alarm time. A stored time at or before
            // now fires at once, and with no stored time the alarm comes initialDelay ms after
            // now.
            long now = System.currentTimeMillis();
            long delay = alarms.getTriggerTime(routineName);
            if(delay > 0L) {
               if(delay <= now) {
                  // the trigger time has passed: deliver right away
                  receiver.fire(intent);
                  // markFired follows fire, and the return skips storing a time and setting an
                  // alarm.
                  receiver.markFired(routineName);
                  return;
               }
            } else {
               delay = initialDelay + now;
            }

            // The chosen time is stored before the alarm is set, so a later call reuses it instead
            // of adding initialDelay again.
            alarms.setTriggerTime(routineName, delay);
            AlarmManager alarmManager = (AlarmManager)AppContext.context.getApplicationContext().getSystemService("alarm");
            if(alarmManager != null) {
               // Extras do not tell
               // PendingIntents apart, so with the fixed request code 2020 every one-shot routine
               // maps to one PendingIntent, and the latest routine name replaces its extras.
               PendingIntent broadcast = PendingIntent.getBroadcast(AppContext.context, 2020, intent, PendingIntent.FLAG_UPDATE_CURRENT);

               try {
                  // RTC fires once at a wall-clock time without waking the device.
                  alarmManager.set(AlarmManager.RTC, delay, broadcast);
               } catch (SecurityException ignored) {
                  // the alarm is not set
               }
            }
         }
      } else {
         // Event-driven routines start their EventMonitor; when that monitor is a Trigger, the
         // start goes through selectMonitor.
         trigger.startMonitor();
      }

   }

      /**
       * Triggers of the scheduler, each tied to the monitor type that reports it.
       */
      public static enum Trigger implements EventMonitor {
         /**
          * EMPTY has no receiver class, so selectMonitor reaches the IllegalArgumentException
          * branch for it, because null is not OneShotReceiver.class.
          */
         EMPTY(null),
         ONE_SHOT(OneShotReceiver.class),
         PERIODIC(PeriodicReceiver.class),
         REFRESH_BASE_ROUTINES(RefreshBaseRoutinesReceiver.class),
         SCREEN_ON(ScreenOnReceiver.class),
         SCREEN_OFF(ScreenOffReceiver.class),
         BATTERY_LOW(BatteryLowReceiver.class),
         BATTERY_OKAY(BatteryOkayReceiver.class),
         WIFI_ON(WifiOnReceiver.class),
         WIFI_OFF(WifiOffReceiver.class),
         WIFI_CONNECTED(WifiConnectedReceiver.class),
         WIFI_DISCONNECTED(WifiDisconnectedReceiver.class),
         CALL_STARTED(CallStartedReceiver.class),
         CALL_ENDED(CallEndedReceiver.class),
         SIGNIFICANT_MOTION(SignificantMotionReceiver.class),
         DEVICE_BOOT(BootReceiver.class),
         DEVICE_SHUTDOWN(DeviceShutdownReceiver.class),
         HAS_RECENT_LOCATION(HasRecentLocationReceiver.class),
         LACKS_RECENT_LOCATION(LacksRecentLocationReceiver.class),
         POWER_CONNECTED(PowerConnectedReceiver.class),
         POWER_DISCONNECTED(PowerDisconnectedReceiver.class),
         SIGNIFICANT_LOCATION_AND_TIME_CHANGE(SignificantLocationAndTimeChangeReceiver.class),
         INTENSIVE_DATA_TRANSFER_OFF(IntensiveDataTransferOffReceiver.class),
         INTENSIVE_DATA_TRANSFER_ON(IntensiveDataTransferOnReceiver.class);

         /**
          * selectMonitor compares this by identity to choose the monitor instance.
          */
         public final Class<? extends EventMonitor> schedulerType;
         @Nullable
         public EventMonitor eventMonitor;
         /**
          * This is the opposite trigger of a pair, set both ways in the static block; it stays
          * null for triggers that have no pair.
          */
         public Trigger complement;
         /**
          * This is the check that triggerHolds runs, and both triggers of a pair share it.
          */
         public CheckTask measurement;

         private Trigger(Class<? extends EventMonitor> schedulerType) {

            this.schedulerType = schedulerType;
         }

         /**
          * Sets the measurement on this trigger and on its complement, one level deep only, so the
          * complement must be assigned before this is called.
          */
         public final void setMeasurement(CheckTask measurement) {
            this.measurement = measurement;
            if(complement != null) {
               complement.measurement = measurement;
            }

         }

         static {
            // The complements are set first because setMeasurement copies only to a complement
            // that is already set; for example, SCREEN_ON.setMeasurement(SCREEN_ON_OFF) below also
            // gives SCREEN_OFF that check.
            SCREEN_ON.complement = SCREEN_OFF;
            SCREEN_OFF.complement = SCREEN_ON;
            BATTERY_LOW.complement = BATTERY_OKAY;
            BATTERY_OKAY.complement = BATTERY_LOW;
            WIFI_ON.complement = WIFI_OFF;
            WIFI_OFF.complement = WIFI_ON;
            POWER_CONNECTED.complement = POWER_DISCONNECTED;
            POWER_DISCONNECTED.complement = POWER_CONNECTED;
            DEVICE_BOOT.complement = DEVICE_SHUTDOWN;
            DEVICE_SHUTDOWN.complement = DEVICE_BOOT;
            WIFI_CONNECTED.complement = WIFI_DISCONNECTED;
            WIFI_DISCONNECTED.complement = WIFI_CONNECTED;
            CALL_STARTED.complement = CALL_ENDED;
            CALL_ENDED.complement = CALL_STARTED;
            LACKS_RECENT_LOCATION.complement = HAS_RECENT_LOCATION;
            HAS_RECENT_LOCATION.complement = LACKS_RECENT_LOCATION;
            INTENSIVE_DATA_TRANSFER_OFF.complement = INTENSIVE_DATA_TRANSFER_ON;
            INTENSIVE_DATA_TRANSFER_ON.complement = INTENSIVE_DATA_TRANSFER_OFF;
            SCREEN_ON.setMeasurement(MeasurementType.SCREEN_ON_OFF);
            WIFI_ON.setMeasurement(MeasurementType.WIFI_ON_OFF);
            WIFI_CONNECTED.setMeasurement(MeasurementType.WIFI_CONNECTED);
            POWER_CONNECTED.setMeasurement(MeasurementType.POWER_ON_OFF);
            DEVICE_BOOT.setMeasurement(MeasurementType.DEVICE_ON_OFF);
            CALL_ENDED.setMeasurement(MeasurementType.CALL_IN_OUT);
            HAS_RECENT_LOCATION.setMeasurement(MeasurementType.CHECK_HAS_RECENT_LOCATION);
            BATTERY_LOW.setMeasurement(MeasurementType.CHECK_BATTERY_LEVEL);
            INTENSIVE_DATA_TRANSFER_OFF.setMeasurement(MeasurementType.CHECK_INTENSIVE_DATA_TRANSFER);
         }

         @Override
         public void stopMonitor() {
            // selectMonitor runs first to refresh eventMonitor; PERIODIC and ONE_SHOT get null and
            // return without stopping anything.
            this.selectMonitor();
            if(this.eventMonitor == null) {
               return;
            }

            this.eventMonitor.stopMonitor();
         }

         /**
          * Assigns eventMonitor from schedulerType and returns true on every path that does not
          * throw. The receivers come from getInstance or Holder.INSTANCE, except ScreenOnReceiver,
          * whose static instance is created here on first use.
          */
         public final boolean selectMonitor() {
            if(schedulerType == ScreenOnReceiver.class) {
               if(ScreenOnReceiver.instance == null) {
                  ScreenOnReceiver.instance = new ScreenOnReceiver();
               }
               eventMonitor = ScreenOnReceiver.instance;
            } else if(schedulerType == ScreenOffReceiver.class) {
               eventMonitor = ScreenOffReceiver.getInstance();
            } else if(schedulerType == BootReceiver.class) {
            eventMonitor = BootReceiver.getInstance();
            } else if(schedulerType == DeviceShutdownReceiver.class) {
               eventMonitor = DeviceShutdownReceiver.getInstance();
            } else if(schedulerType == BatteryLowReceiver.class) {
               eventMonitor = BatteryLowReceiver.getInstance();
            } else if(schedulerType == BatteryOkayReceiver.class) {
               eventMonitor = BatteryOkayReceiver. getInstance();
            } else if(schedulerType == WifiOffReceiver.class) {
               eventMonitor = WifiOffReceiver.Holder.INSTANCE;
            } else if(schedulerType == WifiOnReceiver.class) {
               eventMonitor = WifiOnReceiver.Holder.INSTANCE;
            } else if(schedulerType == WifiDisconnectedReceiver.class) {
               eventMonitor = WifiDisconnectedReceiver. getInstance();
            } else if(schedulerType == WifiConnectedReceiver.class) {
               eventMonitor = WifiConnectedReceiver.getInstance();
            } else if(schedulerType == CallStartedReceiver.class) {
               eventMonitor = CallStartedReceiver.getInstance();
            } else if(schedulerType == CallEndedReceiver.class) {
               eventMonitor = CallEndedReceiver.getInstance();
            } else if(schedulerType == SignificantMotionReceiver.class) {
               eventMonitor = SignificantMotionReceiver.getInstance();
            } else if(schedulerType == PowerConnectedReceiver.class) {
               eventMonitor = PowerConnectedReceiver.getInstance();
            } else if(schedulerType == PowerDisconnectedReceiver.class) {
               eventMonitor = PowerDisconnectedReceiver.getInstance();
            } else if(schedulerType == HasRecentLocationReceiver.class) {
            eventMonitor  = HasRecentLocationReceiver.Holder.INSTANCE;
            } else if(schedulerType == LacksRecentLocationReceiver.class) {
               eventMonitor = LacksRecentLocationReceiver.Holder.INSTANCE;
            } else if(schedulerType == RefreshBaseRoutinesReceiver.class) {
               eventMonitor = RefreshBaseRoutinesReceiver.getInstance();
            } else if(schedulerType == SignificantLocationAndTimeChangeReceiver.class) {
               eventMonitor = SignificantLocationAndTimeChangeReceiver.getInstance();
            } else if(schedulerType == PeriodicReceiver.class) {
               eventMonitor = null;
            } else if(schedulerType == IntensiveDataTransferOffReceiver.class) {
               eventMonitor = IntensiveDataTransferOffReceiver.Holder.INSTANCE;
            } else if(schedulerType == IntensiveDataTransferOnReceiver.class) {
               eventMonitor = IntensiveDataTransferOnReceiver.Holder.INSTANCE;
            } else {
               // Of the known types, only ONE_SHOT's class reaches this point; any other class,
               // including EMPTY's null, throws.
               if(schedulerType != OneShotReceiver.class) {
                  throw new IllegalArgumentException(MessageBuilder.start("Unknown scheduler type: ").append(schedulerType).toString());
               }

               eventMonitor = null;
            }

            return true;
         }

         @Override
         public void startMonitor() {
            // PERIODIC has no monitor, since selectMonitor would set null for it, so it returns
            // before selecting one.
            if(this == PERIODIC) {
               return;
            }

            this.selectMonitor();
            this.eventMonitor.startMonitor();
         }
      }
}
