/*
 * Static helpers with no state. Several make a StringBuilder from a first piece, others append
 * pieces and return the text. The rest fill a Bundle, log an error, remove preference keys and set
 * a preference summary.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

/**
 * String joining helpers.
 */
public class MessageBuilder {
    // A StringBuilder that starts with text; the names are the callers' own.
    public static StringBuilder create(String text) {
        // new StringBuilder(String) throws NullPointerException on null, so text must not be null
        // here or in the two methods below.
        return new StringBuilder(text);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder startWith(String text) {
        return new StringBuilder(text);
    }

    // The parts' text, one after the other, such as an id list and a number.
    public static String concat(Object... parts) {
        // StringBuilder.append(Object) writes null as "null"; no parts give an empty string.
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    // a + separator + b, as "prefix line" for the IRC reply handlers.
    public static String join(String a, String separator, String b) {
        // Plain + concatenation also writes a null argument as "null".
        return a + separator + b;
    }

    public static String build(StringBuilder builder, String a, String b) {
        // Appends to the caller's builder, which keeps the added text after the call.
        return builder.append(a).append(b).toString();
    }

    public static String finish(StringBuilder builder, String text, String end) {
        return builder.append(text).append(end).toString();
    }

    public static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    // Logs message + detail as an error under tag.
    public static void logConcat(String message, String detail, String tag) {
        // Log.e takes the tag first, but this method takes it last, so callers pass the tag as the
        // third argument.
        Log.e(tag, message + detail);
    }

    /**
     * Only stages the removals; nothing is saved until the caller applies or commits the editor.
     */
    public static void removeKeys(SharedPreferences.Editor editor, String... keys) {
        for (String key : keys) {
            editor.remove(key);
        }
    }

    // Shows "title: value" followed by the unit as the preference summary. A ListPreference formats its
    // summary (String.format), so there a % is doubled to show as given.
    public static void setSummaryWithUnit(StringBuilder text, String unit, Preference preference) {
        // A null preference does nothing and leaves text unchanged; otherwise unit is appended to
        // text itself. For a ListPreference, "50%" becomes "50%%" and is shown as "50%".
        if (preference != null) {
            String summary = text.append(unit).toString();
            preference.setSummary(preference instanceof ListPreference ? summary.replace("%", "%%") : summary);
        }
    }

    /**
     * For String arguments this overload is chosen over concat(Object...) because it is more
     * specific; null parts still come out as "null".
     */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static StringBuilder startBuilder(String... parts) {
        // The parts are joined first, and the builder starts with the joined text.
        return new StringBuilder(concat(parts));
    }

    public static StringBuilder start(String prefix) {
        return new StringBuilder(prefix);
    }

    public static void append(StringBuilder sb, String value, char quote, String next) {
        // Appends value, the quote character and next, in that order, and leaves sb open for more
        // appends.
        sb.append(value).append(quote).append(next);
    }

    public static String appendAndBuild(StringBuilder sb, String value, char quote, char end) {
        // Like append, but ends with a char and returns the finished text.
        return sb.append(value).append(quote).append(end).toString();
    }
}
