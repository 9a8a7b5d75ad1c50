package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginSessionTest {
    private static final String ACCOUNT = "008613800138000";

    private StubServer server;
    private LoginApi login;
    private int failure;
    private boolean done;

    @Before
    public void setUp() {
        server = AppStart.start();
        login = LoginService.getInstance();
        if (server.users().byAccount(ACCOUNT) == null) {
            server.users().add(ACCOUNT);
        }
    }

    /** The "get code" button, then the login with the code the server sent. */
    private void login(boolean rightCode) throws Exception {
        done = false;
        login.loginSimple(ACCOUNT, "phone", new RequestCallbacks.ResultCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                done = true;
            }
        });
        AppStart.await(() -> done);
        String code = StubServer.lastSmsCode(ACCOUNT);
        if (!rightCode) {
            code = code.equals("000000") ? "111111" : "000000";
        }
        done = false;
        failure = 0;
        login.login(ACCOUNT, code, "phone", new RequestCallbacks.ParamListCallback() {
            @Override
            public void onSuccess(JsonArray servers) {
                done = true;
            }

            @Override
            public void onFailure(int errorCode, JsonArray data) {
                failure = errorCode;
                done = true;
            }
        });
        AppStart.await(() -> done);
    }

    @Test
    public void phoneAndCodeLogIn() throws Exception {
        login(true);
        assertEquals(0, failure);
        assertTrue(login.isLoggedIn());
        assertEquals(ACCOUNT, server.users().check(AuthToken.create().getAuthHeader()).account);
        assertEquals(server.users().byAccount(ACCOUNT).id, login.getUserInfo().getUserId());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        login(false);
        assertEquals(401, failure);
        assertFalse(login.isLoggedIn());
        assertEquals("", LoginKeys.getInstance().tokenKey.get(""));
    }

    public static final class LoggedOut {
        int count;

        @Subscribe
        public void onEvent(LoginApi.LoggedOutEvent event) {
            count++;
        }
    }

    @Test
    public void expiredTokenLogsOut() throws Exception {
        login(true);
        final LoggedOut events = new LoggedOut();
        ServiceHolder.getEventBus().register(events);
        try {
            server.users().expireTokens(server.users().byAccount(ACCOUNT));
            login.fetchLoginResult(null);
            AppStart.await(() -> events.count > 0);
            assertEquals(LoginApi.LoginStatus.LOGGED_EXPIRED, login.getState());
            assertEquals("", LoginKeys.getInstance().tokenKey.get(""));
        } finally {
            ServiceHolder.getEventBus().unregister(events);
        }
    }
}
