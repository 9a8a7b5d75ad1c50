package cn.com.dormetra.account;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.SettingActivity;
import stubserver.StubServer;
import unnamed.AuthToken;

/** Log out from the settings; the login screen follows, and the next launch shows it too. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutFromSettingsEndsSessionAndNextLaunchShowsLogin() {
        StubServer server = StubServer.start();
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13900000003", "老王");
        assertTrue(app.launch() instanceof MainActivity);
        String auth = AuthToken.create().getAuthHeader();

        app.click(R.id.rb_mine);
        app.click(R.id.setting);
        assertTrue(app.top() instanceof SettingActivity);
        app.click(R.id.btn_logout);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.await(() -> app.top() instanceof LoginActivity, 20000);
        app.settle();
        assertTrue(app.top() instanceof LoginActivity);
        try {
            server.users().check(auth);
            fail("the session still stands on the server");
        } catch (RuntimeException expected) {
            // 401: the session of that token ended
        }

        assertTrue(app.launch() instanceof LoginActivity);
    }
}
