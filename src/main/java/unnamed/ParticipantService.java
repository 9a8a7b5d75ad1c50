package unnamed;

import com.google.gson.JsonObject;

/**
 * Contacts as the SDK side sees them: look-ups by id, self, detail loads and the own profile.
 */
public interface ParticipantService {
    /**
     * Null when the id is unknown.
     */
    ListItem getItem(long id);

    /**
     * Creates an unknown positive id and loads its detail later.
     */
    ListItem getOrCreateItem(long id);

    ListItem getSelf();

    long getSelfId();

    /**
     * Loads name, type and version flag of a person or device.
     */
    void loadDetail(ListItem item, RequestCallbacks.EmptyCallback task);

    /**
     * Loads the owner, users and alias of a device.
     */
    void syncDetail(ListItem item, RequestCallbacks.EmptyCallback task);

    /**
     * Sends changed fields of the own profile.
     */
    void fetchInfo(JsonObject requestInfo, RequestCallbacks.ResultCallback callback);

    /**
     * Finds users by phone number; the callback gets a SearchUserRequest.UserInfo[].
     */
    void searchContacts(String phoneNumber, String countryCode, RequestCallbacks callback);
}
