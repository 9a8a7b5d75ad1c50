package unnamed;

public interface GroupManager
{
    /**
     * join and leave each come in two forms, with or without an EmptyCallback.
     */
    void join(Group group);

    void join(Group group, RequestCallbacks.EmptyCallback callback);

    void leave(Group group);

    void leave(Group group, RequestCallbacks.EmptyCallback callback);
}
