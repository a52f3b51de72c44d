package unnamed;

import java.util.List;

public class EventSchedule extends RoutineSchedule {
    public final List<MonitorScheduler.Trigger> events;

    public EventSchedule(List<MonitorScheduler.Trigger> events) {
        this.events = events;
    }
}
