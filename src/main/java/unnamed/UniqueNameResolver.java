/*
 * Produces a replacement name when an mDNS host or service name collides. Host names ending in
 * ".local." get a hyphenated counter before that suffix, and service names get a counter in
 * parentheses at the end. Each call raises the counter by one.
 */
package unnamed;

import java.net.InetAddress;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An interface used to find unique names for mDNS entities.
 */
public interface UniqueNameResolver {

    /**
     * Chooses which renaming scheme resolveUniqueName applies.
     */
    enum NameKind {
        HOST,
        SERVICE
    }

    static abstract class BaseResolver implements UniqueNameResolver {
    }

    /**
     * A default implementation of UniqueNameResolver that provides sane behavior when a name
     * conflict occurs.
     */
    static class DefaultResolver extends BaseResolver {

        public DefaultResolver() {
            new ConcurrentHashMap<>();
            new ConcurrentHashMap<>();
        }

        /**
         * Resolve a unique name for a given address and desired name.
         */
        public String resolveUniqueName(InetAddress addr, String desiredName, NameKind kind) {
            switch (kind) {
                case HOST: {
                    StringBuilder newName = new StringBuilder(desiredName.length() + 5);
                    // HOST expects ".local." to appear and treats everything after the last
                    // hyphen, up to that suffix, as the counter; for example, "printer.local."
                    // becomes "printer-1.local." and "printer-3.local." becomes
                    // "printer-4.local.".
                    int index = desiredName.indexOf(".local.");
                    int index2 = desiredName.lastIndexOf('-');
                    int num = 1;
                    if (index2 >= 0) {
                        try {
                            num = Integer.parseInt(desiredName.substring(index2 + 1, index)) + 1;
                            newName.append(desiredName.substring(0, index2));
                        } catch (Exception e) {
                            newName.append(desiredName.substring(0, index));
                        }
                    } else {
                        newName.append(desiredName.substring(0, index));
                    }
                    newName.append('-')
                            .append(num)
                            .append(".local.");
                    return newName.toString();
                }
                case SERVICE: {
                    StringBuilder newName = new StringBuilder(desiredName.length() + 5);
                    int index = desiredName.lastIndexOf('(');
                    int index2 = desiredName.lastIndexOf(')');
                    // With no parenthesis pair, or with ')' before '(', " (2)" is appended; for
                    // example, "Web" becomes "Web (2)".
                    if (index < 0 || index >= index2) {
                        newName.append(desiredName).append(" (2)");
                    } else {
                        try {
                            newName.append(desiredName.substring(0, index));
                            newName.append('(');
                            // For example, "Web (2)" becomes "Web (3)", and the space before '('
                            // is kept as part of the prefix.
                            newName.append(Integer.parseInt(desiredName.substring(index + 1, index2)) + 1);
                            newName.append(')');
                        } catch (NumberFormatException e) {
                            // Clears the partial prefix, so a non-numeric pair such as "Web (x)"
                            // becomes "Web (x) (2)".
                            newName.setLength(0);
                            newName.append(desiredName).append(" (2)");
                        }
                    }
                    return newName.toString();
                }
                default:
                    return desiredName;
            }
        }
    }
}
