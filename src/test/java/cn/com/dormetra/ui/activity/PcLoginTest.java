package cn.com.dormetra.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import stubserver.AuthExtrasModule;
import stubserver.StubServer;
import stubserver.Users;
import unnamed.PreferenceStore;

/**
 * The PC asks to log in (push); the phone accepts, the status check finds the PC online,
 * the phone kicks it from the messages tab; a second request is rejected.
 */
@RunWith(RobolectricTestRunner.class)
public class PcLoginTest {

    @Test
    public void acceptCheckKickAndReject() throws Exception {
        StubServer server = StubServer.start();
        AuthExtrasModule pc = server.module(AuthExtrasModule.class);
        AppDriver app = new AppDriver();
        app.launch();
        Users.User user = Logins.stored(app, server, "13900000007", "小周");
        assertTrue(app.launch() instanceof MainActivity);
        app.await(() -> server.push().isOnline(user.id), 20000);
        // the status check the app starts with records "logged out" when it ends (15 s with no PC)
        app.await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0, 30000);

        pc.pcLoginRequest(user, "http://127.0.0.1/pc");
        app.await(() -> app.top() instanceof PCLoginActivity, 20000);
        app.click(R.id.button_alarm_call);
        app.await(() -> "online".equals(pc.pcState(user)) && app.top() instanceof MainActivity, 20000);
        assertTrue(PreferenceStore.isPcLoggedIn());

        // the check its 5-minute timer runs: the PC answers
        PCLoginActivity.PcLoginStatusTask check = new PCLoginActivity.PcLoginStatusTask();
        check.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        app.await(() -> check.getStatus() == AsyncTask.Status.FINISHED, 20000);
        assertEquals(Boolean.TRUE, check.get());

        app.settle();
        app.click(R.id.myOnlineDevices);
        assertTrue(app.top() instanceof PCLoginActivity);
        app.click(R.id.button_confirm_out);
        app.await(() -> "kicked".equals(pc.pcState(user)) && app.top() instanceof MainActivity, 20000);
        assertFalse(PreferenceStore.isPcLoggedIn());

        pc.pcLoginRequest(user, "http://127.0.0.1/pc");
        app.await(() -> app.top() instanceof PCLoginActivity, 20000);
        app.click(R.id.button_alarm_cancel);
        app.await(() -> "rejected".equals(pc.pcState(user)) && app.top() instanceof MainActivity, 20000);
    }
}
