package unnamed;

/**
 * String helpers.
 */
public class MessageBuilder {
    public static String join(String a, String separator, String b) {
        return a + separator + b;
    }

    public static String build(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }

    public static StringBuilder startBuilder(String start) {
        return new StringBuilder(start);
    }
}
