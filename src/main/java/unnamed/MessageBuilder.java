package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.Preference;

/**
 * Small string, bundle and preference-editor helpers shared across the app.
 */
public class MessageBuilder {

    // A StringBuilder that starts with text; the names are the callers' own.
    public static StringBuilder start(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder create(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder startWith(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder startBuilder(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }

    public static String concat(Object... parts) {
        return startBuilder(toStrings(parts)).toString();
    }

    // a + separator + b, as "prefix line" for the IRC reply handlers.
    public static String join(String a, String separator, String b) {
        return a + separator + b;
    }

    public static String build(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }

    public static String finish(StringBuilder builder, String text, String end) {
        return builder.append(text).append(end).toString();
    }

    // Appends value, a closing quote character and the next field's opening text.
    public static void append(StringBuilder builder, String value, char quote, String next) {
        builder.append(value).append(quote).append(next);
    }

    public static String appendAndBuild(StringBuilder builder, String value, char quote, char end) {
        return builder.append(value).append(quote).append(end).toString();
    }

    public static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    // Logs message + detail as an error under tag.
    public static void logConcat(String message, String detail, String tag) {
        Log.e(tag, message + detail);
    }

    public static void removeKeys(SharedPreferences.Editor editor, String... keys) {
        for (String key : keys) {
            editor.remove(key);
        }
    }

    // Shows "title: value" followed by the unit as the preference summary.
    public static void setSummaryWithUnit(StringBuilder text, String unit, Preference preference) {
        if (preference != null) {
            preference.setSummary(text.append(unit).toString());
        }
    }

    private static String[] toStrings(Object[] parts) {
        String[] strings = new String[parts.length];
        for (int i = 0; i < parts.length; i++) {
            strings[i] = String.valueOf(parts[i]);
        }
        return strings;
    }
}
