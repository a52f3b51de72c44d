// Stand-in for the Google API client library (google-api-client / google-http-client): com.google.api.client.util.DateTime,
// under the name the app's package gives it.
package unnamed;

public class DateTime {

    public final boolean dateOnly;
    /** Milliseconds since the epoch. */
    public final long value;
    /** Time zone shift in minutes, or null. */
    public final Integer tzShift;

    public DateTime(boolean dateOnly, long value, Integer tzShift) {
        this.dateOnly = dateOnly;
        this.value = value;
        this.tzShift = tzShift;
    }
}
