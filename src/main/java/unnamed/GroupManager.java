package unnamed;

public interface GroupManager
{
    /**
     * Reloads the group's detail from the server.
     */
    void refreshGroup(Group group);

    /**
     * Asks the members to report their locations for a while (/cooper/open/cooper).
     */
    void loadChatHistory(Group group, RequestCallbacks.EmptyCallback callback);

    /**
     * Refreshes the members' online state.
     */
    void loadOnlineStates(Group group);

    /**
     * Fetches the members' last reported locations and fence states.
     */
    void loadMemberLocations(Group group, RequestCallbacks.EmptyCallback callback);
}
