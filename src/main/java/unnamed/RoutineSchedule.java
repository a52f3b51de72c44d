package unnamed;

/**
 * When a routine runs: on events, or after a delay (once or periodically).
 */
public class RoutineSchedule {
}
