package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Base of the app's participant service. The app supplies the contact look-ups and detail loads;
 * the user search by phone number is done here.
 */
public abstract class ContactSource implements ParticipantService {

    @Override
    public void searchContacts(String phoneNumber, String countryCode, final RequestCallbacks callback) {
        RequestDispatcher.send(new SearchUserRequest(phoneNumber, new ObjectResultHandler(true) {
            @Override
            protected void onSuccess(JsonObject result) {
                SearchUserRequest.UserInfo[] users = new SearchUserRequest.UserInfo[0];
                if (result != null && result.has("users")) {
                    List<SearchUserRequest.UserInfo> list = new com.google.gson.Gson().fromJson(result.get("users"),
                            new TypeToken<List<SearchUserRequest.UserInfo>>() {}.getType());
                    users = list.toArray(users);
                }
                if (callback != null) {
                    callback.onSuccess(users);
                }
            }

            @Override
            protected void onFailure(int code, JsonObject result) {
                if (callback != null) {
                    callback.onFailure(code, result);
                }
            }
        }));
    }
}
