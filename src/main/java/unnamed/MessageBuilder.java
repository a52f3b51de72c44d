package unnamed;

/** String building helpers. */
public class MessageBuilder {

    public static StringBuilder start(String prefix) {
        return new StringBuilder(prefix);
    }

    public static String finish(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }
}
