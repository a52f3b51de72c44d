/*
 * Tells channel names from nicks; a null or empty name is never a channel.
 */
package unnamed;

public class ChannelNames {
    /** Channel names start with '#', '&', '+' or '!'. */
    public static boolean isChannel(String name) {
        return name != null && name.length() > 0 && "#&+!".indexOf(name.charAt(0)) >= 0;
    }
}
