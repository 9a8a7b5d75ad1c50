/*
 * Exchanges the stored refresh token for a new access token and continues the chain. A non-JSON
 * response fails it.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import okhttp3.Call;
import okhttp3.Response;

public final class SessionTask extends LoginBaseTask {

    /**
     * Nulls are serialized and HTML characters are left unescaped. Here the instance is used only
     * to parse.
     */
    private static final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    SessionTask(final ChainHandler<LoginTaskData> next) {
        super(next);
    }

    @Override
    protected final void onHandle() {

        String refreshToken = LoginKeys.getInstance().refreshTokenKey.get();
        RefreshTokenRequest tokenRequest = new RefreshTokenRequest(refreshToken, this);
        RequestDispatcher.enqueue(tokenRequest);
    }

    @Override
    public final void onRawResponse(final Call call, final Response response,
                                    final String responseAsString) {
        super.onRawResponse(call, response, responseAsString);
        finish();
    }

    @Override
    public final void onResponse(final Call call, final Response response, final JsonElement resultItem) {
        super.onResponse(call, response, resultItem);
        context.tokenInfo = gson.fromJson(resultItem, LoginToken.class);
        // Only the access token is written; the refresh token in LoginKeys keeps its old value.
        LoginKeys.getInstance().tokenKey.set(context.tokenInfo.getToken());
        proceed();
    }

}
