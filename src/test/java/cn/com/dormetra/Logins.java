package cn.com.dormetra;

import com.google.gson.JsonObject;

import cn.com.dormetra.ui.activity.MainActivity;
import stubserver.StubServer;
import stubserver.Users;
import unnamed.LoginApi;
import unnamed.RequestCallbacks;
import unnamed.ServiceHolder;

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

    /**
     * Logs in with the app's own login code (code sent, then the digest login), as a previous run
     * leaves the login stored; the next launch goes to the main screen.
     */
    public static Users.User stored(AppDriver app, StubServer server, String phone, String nickname) {
        Users.User user = account(server, phone, nickname);
        LoginApi login = ServiceHolder.getInstance().getConferenceService();
        login.loginSimple(user.account, "phone", new RequestCallbacks.ResultCallback());
        app.await(() -> StubServer.lastSmsCode(user.account) != null, 10000);
        login.login(user.account, StubServer.lastSmsCode(user.account), "phone", new RequestCallbacks.ParamListCallback());
        app.await(login::isLoggedIn, 20000);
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
