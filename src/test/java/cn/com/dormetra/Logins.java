package cn.com.dormetra;

import com.google.gson.JsonObject;

import cn.com.dormetra.ui.activity.MainActivity;
import stubserver.StubServer;
import stubserver.Users;

/** Logging in as a user does: through the login screens, with the code the server "texted". */
public final class Logins {

    /** The server account of a phone number with a nickname, as an earlier sign-up left it. */
    public static Users.User account(StubServer server, String phone, String nickname) {
        String account = "0086" + phone;
        Users.User user = server.users().byAccount(account);
        if (user == null) {
            user = server.users().add(account);
            JsonObject fields = new JsonObject();
            fields.addProperty("nickName", nickname);
            server.users().updateProfile(user, fields);
        }
        return user;
    }

    /** From the first login screen to the main screen. */
    public static void viaScreens(AppDriver app, StubServer server, String phone, String nickname) {
        Users.User user = account(server, phone, nickname);
        app.click(R.id.login_btn_next);
        app.type(R.id.phoneText, phone);
        app.click(R.id.sendCodeButton);
        app.await(() -> StubServer.lastSmsCode(user.account) != null, 10000);
        app.type(R.id.passwordText, StubServer.lastSmsCode(user.account));
        app.click(R.id.clickButton);
        app.await(() -> app.top() instanceof MainActivity, 30000);
        app.settle();
    }
}
