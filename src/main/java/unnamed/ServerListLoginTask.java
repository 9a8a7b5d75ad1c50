/*
 * Fetches the account's server list and stores the account, the code and the access point. It
 * continues the chain only when at least one server is returned.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import okhttp3.Call;
import okhttp3.Response;

final class ServerListLoginTask extends LoginBaseTask {

    ServerListLoginTask(final ChainHandler<LoginTaskData> next) {
        super(next);
    }

    @Override
    protected final void onHandle() {
        PersonsRequest personsRequest = new PersonsRequest(this);
        RequestDispatcher.enqueue(personsRequest);
    }

    @Override
    public final void onRawResponse(final Call call, final Response response, final String responseAsString) {
        super.onRawResponse(call, response, responseAsString);
        Logger.warn("expect json");
        finish();
    }

    @Override
    public final void onResponse(final Call call, final Response response, final JsonElement resultItem) {
        super.onResponse(call, response, resultItem);
        // Casts the result to JsonObject. The account and code are stored before the server check,
        // so they persist even when the list is empty.
        final JsonObject data = (JsonObject) resultItem;
        final String account = JsonHelper.getString(data, "account");
        final String url = JsonHelper.getString(data, "url");
        final String code = JsonHelper.getString(data, "code");

        JsonArray servers = JsonHelper.getArray(data, "servers");
        LoginKeys.getInstance().accountKey.set(account);
        LoginKeys.getInstance().codeKey.set(code);
        if (servers.size() > 0) {
            // Copies the servers into a new array on the context instead of keeping the parsed
            // one.
            context.servers = new JsonArray();
            context.servers.addAll(servers);
            LoginKeys.getInstance().apKey.set(url);
            LoginHost.getInstance();
            LoginHost.applyLogin(url);
            proceed();
        } else {
            // -3 is not a code any HTTP response gives, and it is neither -1 nor -2, so
            // LoginService's failure path clears the token and status.
            context.status = -3;
            finish();
        }
    }
}
