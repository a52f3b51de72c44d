// Stand-in for google-http-client's DateTime (here under the name the app's package gives it): a date and time
// in epoch milliseconds, with an optional time zone shift in minutes.
package unnamed;

public class DateTime {
    public final boolean dateOnly;
    public final long value;
    public final Integer tzShift;

    public DateTime(boolean dateOnly, long value, Integer tzShift) {
        this.dateOnly = dateOnly;
        this.value = value;
        this.tzShift = tzShift;
    }
}
