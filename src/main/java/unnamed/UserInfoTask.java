/*
 * Last task of the login and user-load chains. It fetches the profile, parses its "user" object
 * into UserInfo on the context and proceeds.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import okhttp3.Call;
import okhttp3.Response;

public final class UserInfoTask extends LoginBaseTask {

    private static final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    UserInfoTask() {
        // Passes no next task, so this task ends any chain it is in.
        super(null);
    }

    @Override
    protected final void onHandle() {
        ProfileRequest profileRequest = new ProfileRequest(this);
        RequestDispatcher.enqueue(profileRequest);
    }


    @Override
    public final void onRawResponse(final Call call, final Response response,
                                    final String responseAsString) {
        super.onRawResponse(call, response, responseAsString);
        Logger.warn("expect json");
        finish();
    }

    @Override
    public final void onResponse(final Call call, final Response response, final JsonElement resultItem) {
        super.onResponse(call, response, resultItem);
        // Casts the result to JsonObject, so a JSON array or primitive here throws
        // ClassCastException.
        JsonObject userData = JsonHelper.getObject((JsonObject) resultItem, "user");
        context.userInfo = gson.fromJson(userData, UserInfo.class);
        proceed();
    }
}
