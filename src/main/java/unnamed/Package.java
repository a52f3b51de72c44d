/*
 * Tracks one channel's members in a map keyed by nick, and sends events to two listener lists that
 * are notified separately. Members are keyed by the name they had when added, so after a nick
 * change the member must be removed and added again to be found.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A channel: its members by nick and two lists of listeners that get the channel's events.
 */
public class Package {
    public String name;
    /**
     * TreeMap keeps members sorted by nick, using String's case-sensitive ordering.
     */
    public final Map<String, Module> members = new TreeMap<>();
    public final List<IrcListener> watchers = new LinkedList<>();
    public final List<IrcListener> observers = new LinkedList<>();

    public Package(String name) {
        this.name = name;
    }

    public Module getMember(String nick) {
        return members.get(nick);
    }

    /** Keys the member by its user's current nick. */
    public void addMember(Module member) {
        members.put(member.getName(), member);
    }

    public void removeUser(ConnectionHolder user) {
        // Removes by the user's current name, so a member stored under an older nick stays.
        members.remove(user.getName());
    }

    public void notifyWatchers(Object event) {
        notify(watchers, event);
    }

    public void notifyObservers(Object event) {
        notify(observers, event);
    }

    /** Each listener gets the event with its class name as the kind; a throwing one is reported. */
    private static void notify(List<IrcListener> list, Object event) {
        // The list is locked while it is iterated, so code that adds or removes listeners must
        // lock the same list to avoid a ConcurrentModificationException.
        synchronized (list) {
            for (IrcListener listener : list) {
                try {
                    listener.onEvent(event.getClass().getSimpleName(), event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }
}
