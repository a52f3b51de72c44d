/*
 * Holds one client session: a name-ordered map of Package objects plus five listener lists, each
 * locked on the list itself while it is walked. Unless skipConnection is set, the constructor
 * builds an IrcConnection and attaches a ReplyDispatcher that points back at this session. Each
 * notify method walks one list (listeners, watchers, observers or sessionListeners) in insertion
 * order and calls one callback, printing any Exception and going on with the next listener. Each
 * fire method sends its event to every IrcListener through fire, tagged with a fixed kind string,
 * while getUser and getUserFor scan the packages under the channels lock and fall back to a new,
 * unstored ConnectionHolder.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Session {
    /**
     * The TreeMap keeps packages ordered by name, so scans over all packages (getUser,
     * getUserFor) visit them in name order, and the first match in that order wins. A second
     * package with the same name replaces the first.
     */
    public final Map<String, Package> channels = new TreeMap<>();

    /**
     * Every notifyListeners method holds this list's monitor while iterating it, so code that adds
     * or removes listeners should lock the list as well.
     */
    public final List<EventListener> listeners = new LinkedList<>();

    /**
     * Holds the same RequestListener type as observers, so an object placed in both lists is
     * called once per list when both kinds of notify run.
     */
    public final List<RequestListener> watchers = new LinkedList<>();

    /**
     * Used by the notifyObservers request methods; the two state methods go to sessionListeners
     * instead.
     */
    public final List<RequestListener> observers = new LinkedList<>();

    /**
     * Read by notifyObserversStateChanged, notifyObserversStateAdded and
     * notifySessionHandlersSignal, the last of which casts each element to SessionHandler.
     */
    public final List<SessionListener> sessionListeners = new LinkedList<>();

    /**
     * Stays null when the constructor gets skipConnection, so any code that uses it must allow for
     * that.
     */
    public IrcConnection connection;

    /**
     * Field initializers, including every listener list and strategy, run before this body, so
     * they are in place even after the early return.
     */
    public Session(String host, int[] ports, boolean skipConnection, String login, String password, String client, String version) {
        if (skipConnection)
            return;
        // Host, ports and credentials are passed through unchanged; nothing here checks them.
        this.connection = new IrcConnection(host, ports, login, password, client, version);
        this.connection.keepAlive = true;
        this.connection.autoReconnect = true;
        // The dispatcher receives this session while the constructor is still running; by then
        // every field has its initial value.
        this.connection.setDispatcher(new ReplyDispatcher(this));
    }

    /**
     * Uses the same lock as addChannel, so a clear and an add never interleave inside the map.
     */
    public void clear() {
        synchronized (this.channels) {
            // Only the packages are dropped; the listener lists and flags stay as they are, and no
            // listener is told.
            this.channels.clear();
            return;
        }
    }

    public Collection getChannels() {
        // The view is live, so later adds and removes show through it; code that iterates it while
        // other threads may change the TreeMap should hold the channels lock, as getUser and
        // getUserFor do.
        return Collections.unmodifiableCollection(this.channels.values());
    }

    /**
     * Calls onEntry on each EventListener in list order while holding the listeners lock; an Error
     * from a listener is not caught and ends the loop.
     */
    public void notifyListenersEntry(EntryEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    // A listener must not change the listeners list from inside this call, because
                    // the LinkedList iterator would then throw ConcurrentModificationException
                    // from the loop itself, outside this try.
                    eventListener.onEntry(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Same dispatch as notifyListenersEntry, through onEntryRemoved.
     */
    public void notifyListenersEntryRemoved(EntryEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onEntryRemoved(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    public void removeChannel(Package pkg) {
        synchronized (this.channels) {
            // Removes by name, so whatever package is stored under pkg.name goes, even if it is a
            // different object from pkg; an unknown name changes nothing.
            this.channels.remove(pkg.name);
        }
    }

    public void addChannel(Package pkg) {
        synchronized (this.channels) {
            // pkg.name must not be null, because a TreeMap with natural ordering throws
            // NullPointerException on a null key.
            this.channels.put(pkg.name, pkg);
            return;
        }
    }

    public ConnectionHolder getUser(String name) {
        // A null name is refused before the lock is taken.
        if (name == null)
            throw new IllegalArgumentException();
        // The raw collection from getChannels is cast back to Package, which holds because channels
        // only stores Package values.
        synchronized (this.channels) {
            for (Package pkg : (Collection<Package>) getChannels()) {
                // Exact-key lookup in each package's member map, and the first package in name
                // order that has the name wins; if both #a and #b list bob, the holder from #a is
                // returned.
                Module module = pkg.members.get(name);
                if (module != null)
                    return module.user;
            }
        }
        // The fallback holder is not stored, so two misses for the same name give two distinct
        // objects.
        return new ConnectionHolder(name);
    }

    public void notifyObserversStateChanged(StateEvent event) {
        synchronized (this.sessionListeners) {
            // Despite the Observers name, this walks sessionListeners, not observers, under the
            // sessionListeners lock.
            for (Object object : this.sessionListeners) {
                try {
                    ((SessionListener) object).onStateChanged(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Same route as notifyObserversStateChanged, calling onStateAdded.
     */
    public void notifyObserversStateAdded(StateEvent event) {
        synchronized (this.sessionListeners) {
            for (Object object : this.sessionListeners) {
                try {
                    ((SessionListener) object).onStateAdded(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * On a miss this returns a new Package for the name without adding it to channels; addChannel
     * registers it. A null name throws IllegalArgumentException.
     */
    public Package getChannel(String name) {
        if (name == null)
            throw new IllegalArgumentException();
        // Read without the channels lock, unlike the scans in getUser and getUserFor.
        Package pkg = this.channels.get(name);
        if (pkg == null)
            pkg = new Package(name);
        return pkg;
    }

    /**
     * Calls onMemberRemoved on each EventListener and pairs with notifyListenersMemberAdded.
     */
    public void notifyListenersMemberRemoved(MemberEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onMemberRemoved(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike getUser, this looks up through pkg.getMember and then requires the module's own
     * name to equal descriptor.name. A module found with a different name throws
     * IllegalArgumentException and ends the search instead of moving on to the next package. On no
     * match, the new holder is built from the whole descriptor and is not stored.
     */
    public ConnectionHolder getUserFor(Descriptor descriptor) {
        // A null descriptor is refused before any package is scanned.
        if (descriptor == null)
            throw new IllegalArgumentException();
        synchronized (this.channels) {
            for (Package pkg : (Collection<Package>) getChannels()) {
                // With descriptor name bob and packages #a (no bob) and #b (has bob), #a is passed
                // over and the holder from #b is returned, provided that module's getName also
                // gives bob.
                Module module = pkg.getMember(descriptor.name);
                if (module != null) {
                    if (module.getName().equals(descriptor.name))
                        return module.user;
                    throw new IllegalArgumentException();
                }
            }
        }
        return new ConnectionHolder(descriptor);
    }

    /**
     * Calls onEntryUpdated; with an empty list the lock is taken and released and nothing else
     * happens.
     */
    public void notifyListenersEntryUpdated(EntryEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onEntryUpdated(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onGroupRemoved on each listener in the order it was added.
     */
    public void notifyListenersGroupRemoved(GroupEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onGroupRemoved(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Counterpart of notifyListenersMemberRemoved; the event is handed on as it is, with no null
     * check.
     */
    public void notifyListenersMemberAdded(MemberEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onMemberAdded(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * The lock is held for the whole loop, so a slow onLinkRemoved delays any other thread that is
     * notifying or editing listeners.
     */
    public void notifyListenersLinkRemoved(LinkEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onLinkRemoved(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * With three listeners where the second throws, the first and third still get onNotice and the
     * second's trace is printed.
     */
    public void notifyListenersNotice(NoticeEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onNotice(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * State removals go to listeners through onStateRemoved, while added and changed states go to
     * sessionListeners.
     */
    public void notifyListenersStateRemoved(StateEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onStateRemoved(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onText on each EventListener under the listeners lock.
     */
    public void notifyListenersText(TextEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onText(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Reaches observers only; notifyWatchersTextRequest makes the same call on watchers, so
     * callers that want both lists must call both methods.
     */
    public void notifyObserversTextRequest(TextRequest request) {
        synchronized (this.observers) {
            for (RequestListener listener : this.observers) {
                try {
                    listener.onTextRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * printStackTrace writes the failure to standard error and the exception is then dropped, so
     * onOption failures never reach the caller.
     */
    public void notifyListenersOption(OptionEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onOption(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Observer side of the update request; watchers get it through notifyWatchersUpdateRequest.
     */
    public void notifyObserversUpdateRequest(UpdateRequest request) {
        synchronized (this.observers) {
            for (RequestListener listener : this.observers) {
                try {
                    listener.onUpdateRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onQuery on each EventListener in insertion order.
     */
    public void notifyListenersQuery(QueryEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onQuery(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes only the observers lock; watchers are neither locked nor notified.
     */
    public void notifyObserversConnectRequest(ConnectRequest request) {
        synchronized (this.observers) {
            for (RequestListener listener : this.observers) {
                try {
                    listener.onConnectRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * LinkedList keeps duplicates, so a listener added twice gets onStatus twice.
     */
    public void notifyListenersStatus(StatusEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onStatus(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Observer side of the query request, paired with notifyWatchersQueryRequest.
     */
    public void notifyObserversQueryRequest(QueryRequest request) {
        synchronized (this.observers) {
            for (RequestListener listener : this.observers) {
                try {
                    listener.onQueryRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onTransfer on each EventListener, with the same catch-and-continue rule.
     */
    public void notifyListenersTransfer(TransferEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onTransfer(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * An Error thrown by an observer's onBindRequest is not caught and skips the observers after
     * it.
     */
    public void notifyObserversBindRequest(BindRequest request) {
        synchronized (this.observers) {
            for (RequestListener listener : this.observers) {
                try {
                    listener.onBindRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onEntryAdded, alongside the removed and updated entry dispatches.
     */
    public void notifyListenersEntryAdded(EntryEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onEntryAdded(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onGetRequest on each observer.
     */
    public void notifyObserversGetRequest(GetRequest request) {
        synchronized (this.observers) {
            for (RequestListener listener : this.observers) {
                try {
                    listener.onGetRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Counterpart of notifyListenersGroupRemoved, through onGroupAdded.
     */
    public void notifyListenersGroupAdded(GroupEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onGroupAdded(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Watchers are not reached unless notifyWatchersMessageRequest is also called.
     */
    public void notifyObserversMessageRequest(MessageRequest request) {
        synchronized (this.observers) {
            for (RequestListener listener : this.observers) {
                try {
                    listener.onMessageRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onLinkAdded and pairs with notifyListenersLinkRemoved.
     */
    public void notifyListenersLinkAdded(LinkEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onLinkAdded(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onReplyRequest on observers; onReply on listeners is a separate dispatch.
     */
    public void notifyObserversReplyRequest(ReplyRequest request) {
        synchronized (this.observers) {
            for (RequestListener listener : this.observers) {
                try {
                    listener.onReplyRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onData on each EventListener.
     */
    public void notifyListenersData(DataEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onData(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Observer dispatch of an ActionRequest through onActionRequest.
     */
    public void notifyObserversActionRequest(ActionRequest request) {
        synchronized (this.observers) {
            for (RequestListener listener : this.observers) {
                try {
                    listener.onActionRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Event form of history for listeners; the request form goes to observers and watchers through
     * the HistoryRequest methods.
     */
    public void notifyListenersHistory(HistoryEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onHistory(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }


    /**
     * Calls onKeepAliveRequest on observers.
     */
    public void notifyObserversKeepAliveRequest(KeepAliveRequest request) {
        synchronized (this.observers) {
            for (RequestListener listener : this.observers) {
                try {
                    listener.onKeepAliveRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * fireInvite sends the same InviteEvent type to ircListeners, a separate list that this method
     * does not touch.
     */
    public void notifyListenersInvite(InviteEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onInvite(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onStatusRequest on observers; onStatus on listeners is a separate dispatch.
     */
    public void notifyObserversStatusRequest(StatusRequest request) {
        synchronized (this.observers) {
            for (RequestListener listener : this.observers) {
                try {
                    listener.onStatusRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onAlert on each EventListener.
     */
    public void notifyListenersAlert(AlertEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onAlert(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onWriteRequest on observers.
     */
    public void notifyObserversWriteRequest(WriteRequest request) {
        synchronized (this.observers) {
            for (RequestListener listener : this.observers) {
                try {
                    listener.onWriteRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onReply on each EventListener.
     */
    public void notifyListenersReply(ReplyEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onReply(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Watchers only: no method here sends an InfoRequest to observers.
     */
    public void notifyWatchersInfoRequest(InfoRequest request) {
        synchronized (this.watchers) {
            for (RequestListener listener : this.watchers) {
                try {
                    listener.onInfoRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * fireMessage takes the same MessageEvent type but reaches ircListeners instead of this list.
     */
    public void notifyListenersMessage(MessageEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onMessage(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onAuthRequest on observers.
     */
    public void notifyObserversAuthRequest(AuthRequest request) {
        synchronized (this.observers) {
            for (RequestListener listener : this.observers) {
                try {
                    listener.onAuthRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onValue on each EventListener.
     */
    public void notifyListenersValue(ValueEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onValue(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onFetchRequest on observers.
     */
    public void notifyObserversFetchRequest(FetchRequest request) {
        synchronized (this.observers) {
            for (RequestListener listener : this.observers) {
                try {
                    listener.onFetchRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Like notifyListenersStateRemoved, this uses listeners rather than sessionListeners.
     */
    public void notifyListenersStateUpdated(StateEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onStateUpdated(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onListRequest on observers.
     */
    public void notifyObserversListRequest(ListRequest request) {
        synchronized (this.observers) {
            for (RequestListener listener : this.observers) {
                try {
                    listener.onListRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onUser on each EventListener.
     */
    public void notifyListenersUser(UserEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onUser(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onExitRequest on observers.
     */
    public void notifyObserversExitRequest(ExitRequest request) {
        synchronized (this.observers) {
            for (RequestListener listener : this.observers) {
                try {
                    listener.onExitRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onGrant on each EventListener.
     */
    public void notifyListenersGrant(GrantEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onGrant(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onDeleteRequest on observers.
     */
    public void notifyObserversDeleteRequest(DeleteRequest request) {
        synchronized (this.observers) {
            for (RequestListener listener : this.observers) {
                try {
                    listener.onDeleteRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onConfig on each EventListener.
     */
    public void notifyListenersConfig(ConfigEvent event) {
        synchronized (this.listeners) {
            for (EventListener eventListener : this.listeners) {
                try {
                    eventListener.onConfig(event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onJoinRequest on observers.
     */
    public void notifyObserversJoinRequest(JoinRequest request) {
        synchronized (this.observers) {
            for (RequestListener listener : this.observers) {
                try {
                    listener.onJoinRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Watcher side of the text request; an object in both watchers and observers receives it twice
     * if both methods run.
     */
    public void notifyWatchersTextRequest(TextRequest request) {
        synchronized (this.watchers) {
            for (RequestListener listener : this.watchers) {
                try {
                    listener.onTextRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onReadRequest on observers.
     */
    public void notifyObserversReadRequest(ReadRequest request) {
        synchronized (this.observers) {
            for (RequestListener listener : this.observers) {
                try {
                    listener.onReadRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Watcher counterpart of notifyObserversUpdateRequest, under the watchers lock.
     */
    public void notifyWatchersUpdateRequest(UpdateRequest request) {
        synchronized (this.watchers) {
            for (RequestListener listener : this.watchers) {
                try {
                    listener.onUpdateRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onVersionRequest on observers.
     */
    public void notifyObserversVersionRequest(VersionRequest request) {
        synchronized (this.observers) {
            for (RequestListener listener : this.observers) {
                try {
                    listener.onVersionRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Watcher counterpart of notifyObserversConnectRequest.
     */
    public void notifyWatchersConnectRequest(ConnectRequest request) {
        synchronized (this.watchers) {
            for (RequestListener listener : this.watchers) {
                try {
                    listener.onConnectRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls onHistoryRequest on observers.
     */
    public void notifyObserversHistoryRequest(HistoryRequest request) {
        synchronized (this.observers) {
            for (RequestListener listener : this.observers) {
                try {
                    listener.onHistoryRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Watcher counterpart of notifyObserversQueryRequest.
     */
    public void notifyWatchersQueryRequest(QueryRequest request) {
        synchronized (this.watchers) {
            for (RequestListener listener : this.watchers) {
                try {
                    listener.onQueryRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Watcher counterpart of notifyObserversBindRequest.
     */
    public void notifyWatchersBindRequest(BindRequest request) {
        synchronized (this.watchers) {
            for (RequestListener listener : this.watchers) {
                try {
                    listener.onBindRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Watcher counterpart of notifyObserversGetRequest.
     */
    public void notifyWatchersGetRequest(GetRequest request) {
        synchronized (this.watchers) {
            for (RequestListener listener : this.watchers) {
                try {
                    listener.onGetRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Watcher counterpart of notifyObserversMessageRequest.
     */
    public void notifyWatchersMessageRequest(MessageRequest request) {
        synchronized (this.watchers) {
            for (RequestListener listener : this.watchers) {
                try {
                    listener.onMessageRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Watcher counterpart of notifyObserversReplyRequest.
     */
    public void notifyWatchersReplyRequest(ReplyRequest request) {
        synchronized (this.watchers) {
            for (RequestListener listener : this.watchers) {
                try {
                    listener.onReplyRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * An ActionRequest can also go to ircListeners through fireSource and firePrivateSource.
     */
    public void notifyWatchersActionRequest(ActionRequest request) {
        synchronized (this.watchers) {
            for (RequestListener listener : this.watchers) {
                try {
                    listener.onActionRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Watcher counterpart of notifyObserversKeepAliveRequest.
     */
    public void notifyWatchersKeepAliveRequest(KeepAliveRequest request) {
        synchronized (this.watchers) {
            for (RequestListener listener : this.watchers) {
                try {
                    listener.onKeepAliveRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Watcher counterpart of notifyObserversStatusRequest.
     */
    public void notifyWatchersStatusRequest(StatusRequest request) {
        synchronized (this.watchers) {
            for (RequestListener listener : this.watchers) {
                try {
                    listener.onStatusRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Watcher counterpart of notifyObserversWriteRequest.
     */
    public void notifyWatchersWriteRequest(WriteRequest request) {
        synchronized (this.watchers) {
            for (RequestListener listener : this.watchers) {
                try {
                    listener.onWriteRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls the same onInfoRequest on the same watchers as notifyWatchersInfoRequest, so calling
     * both delivers the request twice.
     */
    public void notifyWatchersInfoRequestAdded(InfoRequest request) {
        synchronized (this.watchers) {
            for (RequestListener listener : this.watchers) {
                try {
                    listener.onInfoRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Watcher counterpart of notifyObserversAuthRequest.
     */
    public void notifyWatchersAuthRequest(AuthRequest request) {
        synchronized (this.watchers) {
            for (RequestListener listener : this.watchers) {
                try {
                    listener.onAuthRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Watcher counterpart of notifyObserversFetchRequest.
     */
    public void notifyWatchersFetchRequest(FetchRequest request) {
        synchronized (this.watchers) {
            for (RequestListener listener : this.watchers) {
                try {
                    listener.onFetchRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Watcher counterpart of notifyObserversListRequest.
     */
    public void notifyWatchersListRequest(ListRequest request) {
        synchronized (this.watchers) {
            for (RequestListener listener : this.watchers) {
                try {
                    listener.onListRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Watcher counterpart of notifyObserversExitRequest.
     */
    public void notifyWatchersExitRequest(ExitRequest request) {
        synchronized (this.watchers) {
            for (RequestListener listener : this.watchers) {
                try {
                    listener.onExitRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Watcher counterpart of notifyObserversDeleteRequest.
     */
    public void notifyWatchersDeleteRequest(DeleteRequest request) {
        synchronized (this.watchers) {
            for (RequestListener listener : this.watchers) {
                try {
                    listener.onDeleteRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Watcher counterpart of notifyObserversJoinRequest.
     */
    public void notifyWatchersJoinRequest(JoinRequest request) {
        synchronized (this.watchers) {
            for (RequestListener listener : this.watchers) {
                try {
                    listener.onJoinRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Watcher counterpart of notifyObserversReadRequest.
     */
    public void notifyWatchersReadRequest(ReadRequest request) {
        synchronized (this.watchers) {
            for (RequestListener listener : this.watchers) {
                try {
                    listener.onReadRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Watcher counterpart of notifyObserversVersionRequest.
     */
    public void notifyWatchersVersionRequest(VersionRequest request) {
        synchronized (this.watchers) {
            for (RequestListener listener : this.watchers) {
                try {
                    listener.onVersionRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Watcher counterpart of notifyObserversHistoryRequest.
     */
    public void notifyWatchersHistoryRequest(HistoryRequest request) {
        synchronized (this.watchers) {
            for (RequestListener listener : this.watchers) {
                try {
                    listener.onHistoryRequest(request);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Each element is cast to SessionHandler, so an entry that is only a SessionListener throws
     * ClassCastException inside the try; the trace is printed and the loop moves on.
     */
    public void notifySessionHandlersSignal(SessionSignal signal) {
        synchronized (this.sessionListeners) {
            for (Object object : this.sessionListeners) {
                try {
                    ((SessionHandler) object).onSignal(signal);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts true for every new session, even when skipConnection leaves connection null.
     */
    public boolean enabled = true;

    /**
     * Starts true, whatever the constructor arguments.
     */
    public boolean active = true;

    /**
     * Starts true, whatever the constructor arguments.
     */
    public boolean available = true;

    /**
     * Each session gets its own DefaultStrategy, whose attempts start at 0.
     */
    public Strategy strategy = new DefaultStrategy();

    /**
     * A non-static inner class, so each instance is tied to the Session that created it.
     */
    public class DefaultStrategy implements Strategy {
        /**
         * Public counter that starts at 0 for each new strategy.
         */
        public int attempts = 0;

        /**
         * Set from Session.this, the enclosing instance, so it points at the owning session unless
         * reassigned.
         */
        public Session session = Session.this;
    }

    /**
     * When set, PRIVMSG and NOTICE texts are split into plain text and CTCP events.
     */
    public boolean parseCtcp;

    /**
     * True while the connection is registered with the server.
     */
    public boolean running;

    /**
     * Receives every fire* event with the fire method's name, less "fire", as its kind. Same
     * locking rules as for listeners.
     */
    public final List<IrcListener> ircListeners = new LinkedList<>();

    /**
     * Package-private entry point for every fire method. For example, fireNickChange(e) becomes
     * onEvent("NickChange", e) on each IrcListener in insertion order, and an Exception from one
     * listener is printed while the rest still run.
     */
    void fire(String kind, Object event) {
        synchronized (this.ircListeners) {
            for (IrcListener listener : this.ircListeners) {
                try {
                    listener.onEvent(kind, event);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * firePrivateAction sends the same ActionEvent type as "PrivateAction", so only the kind
     * string tells the two apart.
     */
    public void fireAction(ActionEvent event) {
        fire("Action", event);
    }

    public void fireBanList(BanListEvent event) {
        fire("BanList", event);
    }

    public void fireClientInfo(ClientInfoEvent event) {
        fire("ClientInfo", event);
    }

    /**
     * A reply kind is the request kind with "Reply" added, so "ClientInfo" becomes
     * "ClientInfoReply".
     */
    public void fireClientInfoReply(ClientInfoReply event) {
        fire("ClientInfoReply", event);
    }

    public void fireCtcp(CtcpEvent event) {
        fire("Ctcp", event);
    }

    /**
     * Takes a NoticeEvent under kind "CtcpReply", so a listener cannot pick out CTCP replies by
     * event class alone.
     */
    public void fireCtcpReply(NoticeEvent event) {
        fire("CtcpReply", event);
    }

    public void fireDccChat(DccChatEvent event) {
        fire("DccChat", event);
    }

    public void fireDccSend(DccSendEvent event) {
        fire("DccSend", event);
    }

    /**
     * Sends a RawLine, the same type fireRawLine sends, so listeners must read the kind "Error" to
     * tell errors from ordinary raw lines.
     */
    public void fireError(RawLine event) {
        fire("Error", event);
    }

    public void fireErrorMsg(ErrorMsgEvent event) {
        fire("ErrorMsg", event);
    }

    public void fireErrorMsgReply(ErrorMsgReply event) {
        fire("ErrorMsgReply", event);
    }

    public void fireFinger(FingerEvent event) {
        fire("Finger", event);
    }

    public void fireFingerReply(FingerReply event) {
        fire("FingerReply", event);
    }

    public void fireInfo(InfoEvent event) {
        fire("Info", event);
    }

    public void fireInvite(InviteEvent event) {
        fire("Invite", event);
    }

    /**
     * Join, Leave, OwnJoin and OwnLeave all pass a plain Event, and only the kind tells them
     * apart.
     */
    public void fireJoin(Event event) {
        fire("Join", event);
    }

    public void fireLeave(Event event) {
        fire("Leave", event);
    }

    public void fireLinks(LinkListEvent event) {
        fire("Links", event);
    }

    public void fireList(ListEvent event) {
        fire("List", event);
    }

    public void fireMessage(MessageEvent event) {
        fire("Message", event);
    }

    public void fireMode(ModeEvent event) {
        fire("Mode", event);
    }

    public void fireMotd(MotdEvent event) {
        fire("Motd", event);
    }

    public void fireNames(NamesEvent event) {
        fire("Names", event);
    }

    /**
     * The payload for a nick change is a ConfigBundle, which listeners receive as Object.
     */
    public void fireNickChange(ConfigBundle event) {
        fire("NickChange", event);
    }

    /**
     * fireMessage, fireNotice, firePrivateMessage and firePrivateNotice share the MessageEvent
     * type under four different kinds.
     */
    public void fireNotice(MessageEvent event) {
        fire("Notice", event);
    }

    /**
     * "OwnJoin" is a separate kind from "Join"; nothing here decides which of the two a join is.
     */
    public void fireOwnJoin(Event event) {
        fire("OwnJoin", event);
    }

    public void fireOwnLeave(Event event) {
        fire("OwnLeave", event);
    }

    public void firePing(PingEvent event) {
        fire("Ping", event);
    }

    public void firePingReply(PingReply event) {
        fire("PingReply", event);
    }

    /**
     * Each Private kind is the plain kind with "Private" in front, for example "Ping" and
     * "PrivatePing", and both carry the same event class.
     */
    public void firePrivateAction(ActionEvent event) {
        fire("PrivateAction", event);
    }

    public void firePrivateClientInfo(ClientInfoEvent event) {
        fire("PrivateClientInfo", event);
    }

    public void firePrivateClientInfoReply(ClientInfoReply event) {
        fire("PrivateClientInfoReply", event);
    }

    public void firePrivateCtcp(CtcpEvent event) {
        fire("PrivateCtcp", event);
    }

    public void firePrivateCtcpReply(NoticeEvent event) {
        fire("PrivateCtcpReply", event);
    }

    public void firePrivateDccChat(DccChatEvent event) {
        fire("PrivateDccChat", event);
    }

    public void firePrivateDccSend(DccSendEvent event) {
        fire("PrivateDccSend", event);
    }

    public void firePrivateErrorMsg(ErrorMsgEvent event) {
        fire("PrivateErrorMsg", event);
    }

    public void firePrivateErrorMsgReply(ErrorMsgReply event) {
        fire("PrivateErrorMsgReply", event);
    }

    public void firePrivateFinger(FingerEvent event) {
        fire("PrivateFinger", event);
    }

    public void firePrivateFingerReply(FingerReply event) {
        fire("PrivateFingerReply", event);
    }

    public void firePrivateMessage(MessageEvent event) {
        fire("PrivateMessage", event);
    }

    public void firePrivateNotice(MessageEvent event) {
        fire("PrivateNotice", event);
    }

    public void firePrivatePing(PingEvent event) {
        fire("PrivatePing", event);
    }

    public void firePrivatePingReply(PingReply event) {
        fire("PrivatePingReply", event);
    }

    public void firePrivateSed(SedEvent event) {
        fire("PrivateSed", event);
    }

    /**
     * Takes the ActionRequest subclass of CtcpEvent under kind "PrivateSource".
     */
    public void firePrivateSource(ActionRequest event) {
        fire("PrivateSource", event);
    }

    public void firePrivateSourceReply(SourceReply event) {
        fire("PrivateSourceReply", event);
    }

    public void firePrivateTime(TimeEvent event) {
        fire("PrivateTime", event);
    }

    public void firePrivateTimeReply(TimeReply event) {
        fire("PrivateTimeReply", event);
    }

    /**
     * User-info requests travel as ExportConfig objects, both here and in fireUserInfo.
     */
    public void firePrivateUserInfo(ExportConfig event) {
        fire("PrivateUserInfo", event);
    }

    public void firePrivateUserInfoReply(UserInfoReply event) {
        fire("PrivateUserInfoReply", event);
    }

    public void firePrivateVersion(VersionEvent event) {
        fire("PrivateVersion", event);
    }

    public void firePrivateVersionReply(VersionReply event) {
        fire("PrivateVersionReply", event);
    }

    /**
     * fireError sends the same RawLine type under a different kind.
     */
    public void fireRawLine(RawLine event) {
        fire("RawLine", event);
    }

    public void fireSed(SedEvent event) {
        fire("Sed", event);
    }

    /**
     * Non-private form of the ActionRequest dispatch, with kind "Source".
     */
    public void fireSource(ActionRequest event) {
        fire("Source", event);
    }

    public void fireSourceReply(SourceReply event) {
        fire("SourceReply", event);
    }

    public void fireStats(StatsEvent event) {
        fire("Stats", event);
    }

    public void fireTime(TimeEvent event) {
        fire("Time", event);
    }

    public void fireTimeReply(TimeReply event) {
        fire("TimeReply", event);
    }

    /**
     * The event type is TopicChanged, while the kind is just "Topic".
     */
    public void fireTopic(TopicChanged event) {
        fire("Topic", event);
    }

    public void fireUserInfo(ExportConfig event) {
        fire("UserInfo", event);
    }

    public void fireUserInfoReply(UserInfoReply event) {
        fire("UserInfoReply", event);
    }

    public void fireVersion(VersionEvent event) {
        fire("Version", event);
    }

    public void fireVersionReply(VersionReply event) {
        fire("VersionReply", event);
    }

    public void fireWho(WhoEvent event) {
        fire("Who", event);
    }

    public void fireWhois(WhoisEvent event) {
        fire("Whois", event);
    }

    /**
     * Like every fire method, this differs from the others only in its kind string and parameter
     * type.
     */
    public void fireWhowas(WhowasEvent event) {
        fire("Whowas", event);
    }
}
