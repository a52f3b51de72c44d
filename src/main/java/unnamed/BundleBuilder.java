/*
 * Static string and number helpers with no state.
 */
package unnamed;

/**
 * Small helpers for building strings and blending values.
 */
public final class BundleBuilder {

    public static StringBuilder stringBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder start(String prefix) {
        return new StringBuilder(prefix);
    }

    public static String finish(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    /** (from - fraction) * value + offset, e.g. the cradle's vertical offset blended by interpolation. */
    public static float combine(float from, float fraction, float value, float offset) {
        // combine(1, 0.25, 8, 2) gives 0.75 * 8 + 2 = 8.
        return (from - fraction) * value + offset;
    }
}
