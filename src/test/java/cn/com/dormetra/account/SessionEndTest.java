package cn.com.dormetra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import stubserver.StubServer;
import stubserver.Users;
import unnamed.ServiceHolder;

/**
 * The same account logs in on another device; the app goes to the login screen and says
 * why; another account then logs in and stays logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionEndTest {

    @Test
    public void loginElsewhereShowsLoginScreenWithReason() throws Exception {
        StubServer server = StubServer.start();
        AppDriver app = new AppDriver();
        app.launch();
        Users.User user = Logins.stored(app, server, "13900000004", "小李");
        assertTrue(app.launch() instanceof MainActivity);
        app.await(() -> server.push().isOnline(user.id), 20000);

        loginElsewhere(user.account);

        app.await(() -> app.top() instanceof LoginActivity && ShadowAlertDialog.getLatestDialog() != null, 30000);
        AlertDialog reason = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("您的账号在别处登录", Shadows.shadowOf(reason).getMessage().toString());

        // another account logs in on this phone now, and stays logged in
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Logins.viaScreens(app, server, "13900000005", "乙");
        assertTrue(app.top() instanceof MainActivity);
        assertTrue(ServiceHolder.getInstance().getConferenceService().isLoggedIn());
    }

    /** Another device: the code request, then the digest login with the code the server sent. */
    public static void loginElsewhere(String account) throws Exception {
        HttpURLConnection c = post("{\"username\":\"" + account + "\",\"type\":\"phone\",\"appkey\":null}", null);
        Matcher m = Pattern.compile("realm=\"([^\"]*)\",nonce=\"([^\"]*)\"").matcher(c.getHeaderField("Www-Authenticate"));
        assertTrue(m.find());
        String response = md5(md5(account + ":" + m.group(1) + ":" + StubServer.lastSmsCode(account)) + m.group(2));
        c = post("", "Digest username=\"" + account + "\",realm=\"" + m.group(1) + "\",nonce=\"" + m.group(2)
                + "\",response=\"" + response + "\"");
        assertEquals(200, c.getResponseCode());
    }

    private static HttpURLConnection post(String body, String authorization) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/mhauth/login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (authorization != null) {
            c.setRequestProperty("Authorization", authorization);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        c.getResponseCode();
        return c;
    }

    private static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
    }
}
