/*
 * Contract for login, token refresh, user loading and logout. It also declares the events posted
 * on the event bus when the login state changes. The LoginStatus codes are the integers persisted
 * as login state in LoginKeys.
 */
package unnamed;

import com.google.gson.JsonArray;

public interface LoginApi {

    void login(String account, String password, String code, RequestCallbacks.ParamListCallback callback);

    void loginSimple(String account, String code, RequestCallbacks.ResultCallback callback);

    void refreshToken(RequestCallbacks.ResultCallback callback);

    void loadUser(RequestCallbacks.EmptyCallback callback);

    LoginApi.LoginStatus getState();

    UserInfo getUserInfo();

    /**
     * 获取服务器地址
     */
    JsonArray getServers();

    boolean isLoggedIn();

    boolean isLoggedOut();

    void logout();

    // Other names callers use for the members above.
    void relogin(RequestCallbacks.Adapter callback);

    void fetchLoginResult(RequestCallbacks.EmptyCallback callback);

    LoginApi.LoginStatus getLoginStatus();

    JsonArray getLoginResult();

    boolean isConnected();

    boolean isHasLogout();

    /**
     * True while a login, refresh, load or logout holds the login lock.
     */
    boolean isRefreshingToken();

    // PC login state kept in PreferenceStore.
    boolean isPcLoggedIn();

    void clearPcLogin();

    enum LoginMode {
        SIGN_UP,
        SIGN_IN,
        USE;
    }

    final class LoginStatusEvent {

    }

    /**
     * Carries the AuthToken of the response that reported expiry.
     */
    final class TokenExpiredEvent {
        public final AuthToken token;

        TokenExpiredEvent(AuthToken token) {
            this.token = token;
        }

    }

    /**
     * Carries the AuthToken of the response that reported a login on another device.
     */
    final class LoggedOnOtherDeviceEvent {
        public final AuthToken token;

        LoggedOnOtherDeviceEvent(AuthToken token) {
            this.token = token;
        }

    }

    /**
     * Each constant registers its code in EnumValueMap from its constructor, and getCode reads it
     * back; for example, LOGGED_IN.getCode() is 200. These codes are what statusKey stores.
     */
    enum LoginStatus {
        LOGGED_OUT(0),
        LOGGED_IN(200),
        LOGGED_EXPIRED(502),
        LOGGED_ON_OTHER_DEVICE(412);

        LoginStatus(int value) {
            EnumValueMap.put(this, value);
        }

        public final int getCode() {
            return (Integer) EnumValueMap.getValue(this);
        }

        public static LoginStatus fromCode(final int value) {
            return EnumValueMap.get(LoginStatus.class, value);
        }
    }
}
