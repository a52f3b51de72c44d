/*
 * Listener interface with one callback per request type, twenty-two in all, each taking the
 * matching request object. None of them has a default, so adding a request type means adding a
 * method here and in every implementation.
 */
package unnamed;

/**
 * Gets the requests of Session's notifyWatchers* and notifyObservers* methods.
 */
public interface RequestListener {
    void onActionRequest(ActionRequest event);

    void onAuthRequest(AuthRequest event);

    void onBindRequest(BindRequest event);

    void onConnectRequest(ConnectRequest event);

    void onDeleteRequest(DeleteRequest event);

    void onExitRequest(ExitRequest event);

    void onFetchRequest(FetchRequest event);

    void onGetRequest(GetRequest event);

    void onHistoryRequest(HistoryRequest event);

    void onInfoRequest(InfoRequest event);

    void onJoinRequest(JoinRequest event);

    void onKeepAliveRequest(KeepAliveRequest event);

    void onListRequest(ListRequest event);

    void onMessageRequest(MessageRequest event);

    /**
     * QueryRequest, ReadRequest and ReplyRequest declare no fields, so these callbacks learn only
     * that such a request arrived.
     */
    void onQueryRequest(QueryRequest event);

    void onReadRequest(ReadRequest event);

    void onReplyRequest(ReplyRequest event);

    void onStatusRequest(StatusRequest event);

    void onTextRequest(TextRequest event);

    void onUpdateRequest(UpdateRequest event);

    void onVersionRequest(VersionRequest event);

    void onWriteRequest(WriteRequest event);
}
