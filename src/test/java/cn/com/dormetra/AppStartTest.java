package cn.com.dormetra;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import stubserver.StubServer;
import stubserver.Users;
import unnamed.LoginApi;
import unnamed.RequestCallbacks;
import unnamed.ServiceHolder;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launchShowsLoginScreenThenMainScreenOnceLoginIsStored() {
        StubServer server = StubServer.start();
        AppDriver app = new AppDriver();
        assertTrue(app.launch() instanceof LoginActivity);

        // a login as the app's login code stores it: code sent, then the digest login
        Users.User user = Logins.account(server, "13800000002", "张三");
        LoginApi login = ServiceHolder.getInstance().getConferenceService();
        login.loginSimple(user.account, "phone", new RequestCallbacks.ResultCallback());
        app.await(() -> StubServer.lastSmsCode(user.account) != null, 10000);
        login.login(user.account, StubServer.lastSmsCode(user.account), "phone", new RequestCallbacks.ParamListCallback());
        app.await(login::isLoggedIn, 20000);

        assertTrue(app.launch() instanceof MainActivity);
    }
}
