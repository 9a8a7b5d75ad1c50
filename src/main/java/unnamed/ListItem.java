package unnamed;

/**
 * A person or device as the conference and group code see it: the handle that ParticipantService
 * hands out and that group members, session children and session parents are.
 */
public interface ListItem {
    long getId();

    String getProfileName();

    String getDisplayName();

    String getNameOrUnnamed();

    boolean isSelf();

    /**
     * The detail version flag last sent by the server; sent back with a detail request.
     */
    String getExtraInfo();

    void subscribe(ConferenceListener listener, ThreadMode2 mode, long period);

    void unsubscribe(ConferenceListener listener);
}
