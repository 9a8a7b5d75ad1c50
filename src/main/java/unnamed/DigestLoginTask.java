/*
 * First step of the "box" login: sends a probe that is expected to be rejected with 401. It reads
 * the realm and nonce from the Www-Authenticate header into LoginKeys and continues the chain. The
 * static digestEnabled flag records whether the last probe got that challenge. A DigestRetryEvent
 * is posted in either case, unless the code is -1.
 */
package unnamed;

import com.google.gson.JsonElement;
import okhttp3.Call;
import okhttp3.Response;

public final class DigestLoginTask extends LoginBaseTask {


    static boolean digestEnabled = true;

    DigestLoginTask(final ChainHandler<LoginTaskData> next) {
        super(next);
    }

    @Override
    protected final void onHandle() {

        LoginDigestRequest loginDigestRequest = new LoginDigestRequest(context.account, context.url, context.code, this);
        RequestDispatcher.enqueue(loginDigestRequest);
    }

    @Override
    public final void onRawResponse(final Call call, final Response response, final String responseAsString) {
        super.onRawResponse(call, response, responseAsString);
        Logger.warn("expect json");
        int responseDode = response.code();
        if (responseDode == 401) {

            String wwwAuthenticate = response.header("Www-Authenticate");
            if (wwwAuthenticate != null) {
                // Expects a header shaped like Digest realm="r",nonce="n". The text from the first
                // space to the first comma splits on quotes into [" realm=", "r"], and the rest
                // splits into [",nonce=", "n"]. Without a space, a comma or quotes, the substring
                // or the [1] access throws.
                String realmStr = wwwAuthenticate.substring(wwwAuthenticate.indexOf(" "), wwwAuthenticate.indexOf(","));
                String nonceStr = wwwAuthenticate.substring(wwwAuthenticate.indexOf(","), wwwAuthenticate.length());
                String[] realmArr = realmStr.split("\"");
                String[] nonceArr = nonceStr.split("\"");
                LoginKeys.getInstance().realmKey.set(realmArr[1]);
                // Both values are stored before proceed() because the next task, DigestAuthTask,
                // reads them from LoginKeys.
                LoginKeys.getInstance().nonceKey.set(nonceArr[1]);
                proceed();
                digestEnabled = true;
                Logger.info("login digest recieved");
                ServiceHolder.getInstance();
                ServiceHolder.getEventBus().post(new DigestRetryEvent());
                return;
            }
        }
        Logger.info("login digest failed,responseDode=", responseDode);
        // Any other real response code turns digest off and still asks for a retry. Either way the
        // chain then fails through finish().
        if (responseDode != -1) {
            Logger.info("portal router made digest redirected!");
            digestEnabled = false;
            ServiceHolder.getInstance();
            ServiceHolder.getEventBus().post(new DigestRetryEvent());
        }
        finish();
    }

    @Override
    public final void onResponse(final Call call, final Response response, final JsonElement resultItem) {
        super.onResponse(call, response, resultItem);
        Logger.warn("expect 401");
        finish();
    }
}
