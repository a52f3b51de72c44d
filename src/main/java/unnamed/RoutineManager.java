/*
 * Commands to register, update, run and remove routines, cancel their jobs and alarms, reset them
 * and record a user interaction code.
 */
package unnamed;

import java.util.List;

/**
 * The routine manager's commands.
 */
public interface RoutineManager {
    void registerOrUpdateRoutine(Routine routine);

    void cancelJobs();

    void cancelAlarms();

    void resetRoutines();

    void saveUserInteraction(int code);

    void performTasksForEvent(MonitorScheduler.Trigger event, String routineName);

    void removeRoutine(String routineName);

    void removeRoutines(List<String> routineNames);
}
