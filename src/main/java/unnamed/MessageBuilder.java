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

    public static StringBuilder start(String first) {
        return new StringBuilder(first);
    }

    public static void append(StringBuilder sb, String value, char quote, String next) {
        sb.append(value).append(quote).append(next);
    }

    public static String appendAndBuild(StringBuilder sb, String value, char quote, char end) {
        return sb.append(value).append(quote).append(end).toString();
    }
}
