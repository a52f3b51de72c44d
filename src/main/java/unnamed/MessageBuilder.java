package unnamed;

/**
 * String joining helpers.
 */
public class MessageBuilder {
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static StringBuilder startBuilder(String... parts) {
        return new StringBuilder(concat(parts));
    }
}
