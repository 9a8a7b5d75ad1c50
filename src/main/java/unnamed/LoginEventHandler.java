/*
 * Listens on the event bus for network and push results that carry an AuthToken and turns their
 * codes into login-state changes. init() must be called to create and register the handler. Both
 * subscribers run on the main thread and share handleResult.
 */
package unnamed;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import okhttp3.Response;

public final class LoginEventHandler {

    private static LoginEventHandler instance;

    private LoginEventHandler() {
        ServiceHolder.getInstance();
        ServiceHolder.getEventBus().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMessageEvent(final NetworkResult event) {
        if (event != null && event.getResponse() != null) {
            Response response = event.getHttpResponse();
            // The code is the HTTP status, or -1 when the event has no HTTP response.
            int businessCode = response == null ? -1 : response.code();
            handleResult(event.getResponse(), businessCode);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMessageEvent(final PushResult event) {
        if (event != null && event.getAuth() != null) {
            int businessCode = event.getCode();
            handleResult(event.getAuth(), businessCode);
        }
    }

    public static void init() {
        instance = new LoginEventHandler();
    }

    /**
     * An incomplete token (empty token or header) only checks local state: if no token is stored
     * while the status says logged in, the status becomes LOGGED_OUT and a LoginStatusEvent is
     * posted. A complete token, or a null auth, goes to the switch instead. There, 412 marks a
     * login on another device, 498 and 525 mark expiry, and any other code is ignored.
     */
    private static void handleResult(AuthToken auth, final int responseCode) {
        // 响应未携带完整令牌时，按本地令牌校验登录状态
        if (auth != null && (StringUtils.isEmpty(auth.getToken())
                || StringUtils.isEmpty(auth.getAuthHeader()))) {
            LoginService loginService = LoginService.getInstance();
            String token = LoginKeys.getInstance().tokenKey.get();
            Logger.warn("token:", LoginService.maskToken(token));
            if (StringUtils.isEmpty(token)) {
                if (loginService.isLoggedIn()) {
                    LoginKeys.getInstance().statusKey.set(LoginApi.LoginStatus.LOGGED_OUT.getCode());
                    ServiceHolder.getInstance();
                    ServiceHolder.getEventBus().post(new LoginApi.LoginStatusEvent());
                }
            }
        } else {
            switch (responseCode) {
                case 412:
                    LoginService.getInstance();
                    LoginService.onLoggedOnOtherDevice(auth);
                    break;
                case 498:
                case 525:
                    LoginService.getInstance();
                    LoginService.onTokenExpired(auth);
                    break;
                default:
                    break;
            }
        }
    }

}
