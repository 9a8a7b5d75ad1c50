/*
 * Mutable context shared by every task in one login chain. The constructor sets the inputs, and
 * the tasks fill in the status, token info, digest header, server list and user info as they run.
 * Subclasses supply onSuccess and onFailure.
 */
package unnamed;

import com.google.gson.JsonArray;

abstract class LoginTaskData implements ChainHandler.ChainHandlerContext {

    String account = null;
    String url;
    String code;
    String password = null;
    /**
     * Stays 0 until a task records a response code or error code.
     */
    int status;
    UserInfo userInfo;
    JsonArray servers;
    String digestHeader;
    /*package*/ LoginToken tokenInfo;

    LoginTaskData() {
    }

    LoginTaskData(String account, String url, String code) {
        this.account = account;
        this.url = url;
        this.code = code;
    }

    LoginTaskData(final String account, String url, String code, String password) {
        this.account = account;
        this.url = url;
        this.code = code;
        this.password = password;
    }

}
