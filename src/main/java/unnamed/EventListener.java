package unnamed;

/**
 * Gets the events of Session's notifyListeners* methods.
 */
public interface EventListener {
    void onAlert(AlertEvent event);

    void onConfig(ConfigEvent event);

    void onData(DataEvent event);

    void onEntry(EntryEvent event);

    void onEntryAdded(EntryEvent event);

    void onEntryRemoved(EntryEvent event);

    void onEntryUpdated(EntryEvent event);

    void onGrant(GrantEvent event);

    void onGroupAdded(GroupEvent event);

    void onGroupRemoved(GroupEvent event);

    void onHistory(HistoryEvent event);

    void onInvite(InviteEvent event);

    void onLinkAdded(LinkEvent event);

    void onLinkRemoved(LinkEvent event);

    void onMemberAdded(MemberEvent event);

    void onMemberRemoved(MemberEvent event);

    void onMessage(MessageEvent event);

    void onNotice(NoticeEvent event);

    void onOption(OptionEvent event);

    void onQuery(QueryEvent event);

    void onReply(ReplyEvent event);

    void onStateRemoved(StateEvent event);

    void onStateUpdated(StateEvent event);

    void onStatus(StatusEvent event);

    void onText(TextEvent event);

    void onTransfer(TransferEvent event);

    void onUser(UserEvent event);

    void onValue(ValueEvent event);
}
