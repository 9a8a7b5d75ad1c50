package cn.com.dormetra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import stubserver.StubServer;
import stubserver.Users;

/** Log in through the login screens; a wrong code fails and stays; no nickname yet: profile first. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void wrongCodeStaysThenRightCodeAndProfileReachMainScreen() {
        StubServer server = StubServer.start();
        Users.User user = server.users().add("008613900000001");
        AppDriver app = new AppDriver();
        assertTrue(app.launch() instanceof LoginActivity);

        app.click(R.id.login_btn_next);
        app.type(R.id.phoneText, "13900000001");
        app.click(R.id.sendCodeButton);
        app.await(() -> StubServer.lastSmsCode(user.account) != null, 10000);
        String code = StubServer.lastSmsCode(user.account);

        app.type(R.id.passwordText, code.equals("000000") ? "111111" : "000000");
        app.click(R.id.clickButton);
        app.await(() -> "登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 20000);
        app.settle();
        assertTrue(app.top() instanceof LoginActivity);
        assertNotNull(app.top().findViewById(R.id.passwordText));

        app.type(R.id.passwordText, code);
        app.click(R.id.clickButton);
        app.await(() -> app.top().findViewById(R.id.nick_name) != null, 30000);
        app.type(R.id.nick_name, "小明");
        app.type(R.id.real_name, "王小明");
        app.click(R.id.btn_save);
        app.await(() -> app.top() instanceof MainActivity, 30000);
        assertEquals("小明", server.users().profile(user).get("nickName").getAsString());
        assertEquals("王小明", server.users().profile(user).get("name").getAsString());
    }
}
