// Stand-in for the ad SDK video player's event data (not served here): named parameters sent with an event.
package unnamed;

public final class EventData {
    public static final class Param {
        public final String name;
        public final String value;

        public Param(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
