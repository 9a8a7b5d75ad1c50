package cn.com.dormetra;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launchShowsLoginScreenThenMainScreenOnceLoginIsStored() {
        StubServer server = StubServer.start();
        AppDriver app = new AppDriver();
        assertTrue(app.launch() instanceof LoginActivity);

        Logins.stored(app, server, "13800000002", "张三");

        assertTrue(app.launch() instanceof MainActivity);
    }
}
