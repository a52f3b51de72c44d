/*
 * Links a channel and a user with flag bits. addFlag ORs a bit in, so adding the same flag twice
 * changes nothing, and operator plus voice gives 3.
 */
package unnamed;

/**
 * A user's membership of a channel. flags: 2 operator, 1 voice.
 */
public class Module {
    public Package channel;
    public ConnectionHolder user;
    public int flags;

    public Module(Package channel, ConnectionHolder user, int flags) {
        this.channel = channel;
        this.user = user;
        this.flags = flags;
    }

    public String getName() {
        // Delegates to the user, so user must not be null.
        return user.getName();
    }

    public void addFlag(int flag) {
        flags |= flag;
    }
}
