package cn.com.dormetra;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start command (see README): starts the replacement server, launches the app as the system
 * would, prints the screen it settles on with its visible texts and draws it to
 * target/screens/. With -Dlaunch.login=<phone number> it then logs in through the login screens
 * (the server's account for that number is made with a nickname first) and launches the app again
 * with the stored login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch {

    @Test
    public void launch() throws Exception {
        StubServer server = StubServer.start();
        AppDriver app = new AppDriver();
        show(app, app.launch(), "1-launch");
        String phone = System.getProperty("launch.login", "");
        if (!phone.isEmpty()) {
            Logins.viaScreens(app, server, phone, "演示用户");
            show(app, app.top(), "2-after-login");
            show(app, app.launch(), "3-launch-logged-in");
        }
    }

    private static void show(AppDriver app, Activity top, String name) throws Exception {
        System.out.println("SCREEN " + top.getClass().getName());
        for (String text : app.texts()) {
            System.out.println("  " + text);
        }
        System.out.println("PNG " + app.draw(name).getAbsolutePath());
    }
}
