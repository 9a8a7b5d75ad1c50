/*
 * Second step of the login chain: computes an HTTP-digest-style response from the realm and nonce
 * held in LoginKeys and sends it to obtain tokens. It then stores the access and refresh tokens
 * and continues the chain. The realm and nonce must already be stored; DigestLoginTask stores them
 * before proceeding when it runs first.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Request;

final class DigestAuthTask extends LoginBaseTask {

    private static final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    DigestAuthTask(final ChainHandler<LoginTaskData> next) {
        super(next);
    }

    @Override
    protected final void onHandle() {

        String realmString = LoginKeys.getInstance().realmKey.get();
        String nonceString = LoginKeys.getInstance().nonceKey.get();

        String pass;
        // Without a password, each of the account's last eight characters must be a digit, used as
        // an index into the nonce. For example, an account ending "01234567" with nonce
        // "abcdefghij" gives "abcdefgh". An account shorter than eight characters, a non-digit, or
        // too short a nonce makes this throw.
        if (context.password == null || context.password.length() == 0) {
            // 后八位字符
            final String subNonce = context.account.substring(context.account.length() - 8);

            // 八位数字转字符
            StringBuffer nonce = new StringBuffer(subNonce.length());
            for (int i = 0; i < subNonce.length(); i++) {
                nonce.append(String.valueOf(nonceString.charAt(Integer.parseInt(String.valueOf(subNonce.charAt(i))))));
            }

            pass = nonce.toString();
        } else {
            pass = context.password;
        }
        // ha1 is md5 of "account:realm:pass". The response is md5 of ha1 followed directly by the
        // nonce, with no separator.
        final String ha1 = CommonUtils.md5(context.account + ":" + realmString + ":" + pass);
        String digest = CommonUtils.md5(ha1 + nonceString);

        final String userNamePlain = "username=\"" + context.account + "\",";
        final String realmPlain = "realm=\"" + realmString + "\",";
        final String noncePlain = "nonce=\"" + nonceString + "\",";
        final String responsePlain = "response=\"" + digest + "\"";

        String digestStr = "Digest " + userNamePlain + realmPlain + noncePlain + responsePlain;
        // The header is kept on the shared context, and the request below reads it from there when
        // the request is prepared.
        context.digestHeader = digestStr;
        LoginTokenRequest tokenRequest = new LoginTokenRequest(this) {
            @Override
            public boolean prepareRequest(final Request.Builder builder) {
                if (DigestAuthTask.this.context.digestHeader != null) {
                    builder.header("Authorization",
                            DigestAuthTask.this.context.digestHeader);
                }
                return true;
            }
        };
        RequestDispatcher.enqueue(tokenRequest);
    }

    /**
     * A non-JSON reply counts as failure, so the chain ends through finish() after the status is
     * recorded.
     */
    @Override
    public final void onRawResponse(final Call call, final Response response, final String responseAsString) {
        super.onRawResponse(call, response, responseAsString);
        finish();
    }

    @Override
    public final void onResponse(final Call call, final Response response, final JsonElement result) {
        super.onResponse(call, response, result);
        // Both tokens are persisted before proceed(), so later tasks and AuthToken.create() see
        // the new token.
        context.tokenInfo = gson.fromJson(result, LoginToken.class);
        LoginKeys.getInstance().tokenKey.set(context.tokenInfo.getToken());
        LoginKeys.getInstance().refreshTokenKey.set(context.tokenInfo.getRefreshToken());
        proceed();
    }

}
