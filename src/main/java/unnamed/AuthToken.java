/*
 * Builds a Basic authorization header from the stored token and the current time, and records the
 * token, the header and the timestamp on a new AuthToken.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

public final class AuthToken {

    private String token;

    public final String getToken() {
        return token;
    }

    private String authHeader;

    public final String getAuthHeader() {
        return authHeader;
    }

    private long timestamp;

    public final long getTimestamp() {
        return timestamp;
    }


    public static AuthToken create() {
        AuthToken token = new AuthToken();
        token.token = LoginKeys.getInstance().tokenKey.get("");
        if (!TextUtils.isEmpty(token.token)) {
            token.timestamp = System.currentTimeMillis();
            // With token "abc" at time 1000 the header encodes "abc:1000:v1" as one Base64 line.
            // An empty stored token leaves the header null and the timestamp 0.
            String origin = token.token + ":" + token.timestamp + ":v1";
            token.authHeader = "Basic " + new String(Base64.encode(origin.getBytes(), Base64.NO_WRAP));
        }
        return token;
    }

}
