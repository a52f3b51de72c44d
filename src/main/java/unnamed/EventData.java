package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A named event with its parameters, as sent on an EventBus.
 */
public class EventData {
    public final String name;
    public final List<Param> params = new ArrayList<>();

    public EventData(String name, Param[]... paramLists) {
        this.name = name;
        for (Param[] list : paramLists) {
            if (list != null) {
                params.addAll(Arrays.asList(list));
            }
        }
    }

    public static class Param {
        public final String name;
        public final Object value;

        public Param(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }
}
