package cn.com.dormetra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.ui.activity.MainActivity;
import stubserver.ContactsModule;
import stubserver.StubServer;
import stubserver.Users;
import unnamed.AuthToken;
import unnamed.ServiceHolder;

/** The expired token: the app's next request meets 498 and the app renews its session. */
@RunWith(RobolectricTestRunner.class)
public class TokenExpiryTest {

    @Test
    public void expiredTokenIsRenewedAndTheMainScreenStays() {
        StubServer server = StubServer.start();
        Users.User other = Logins.account(server, "13900000031", "陌生人");
        AppDriver app = new AppDriver();
        app.launch();
        Users.User me = Logins.stored(app, server, "13900000030", "小钱");
        assertTrue(app.launch() instanceof MainActivity);
        app.await(() -> server.push().isOnline(me.id), 20000);
        String expired = AuthToken.create().getAuthHeader();

        server.users().expireTokens(me);
        // a push event the app answers with a request: someone asks to be friends
        server.module(ContactsModule.class).request(other, me, "你好");

        app.await(() -> !expired.equals(AuthToken.create().getAuthHeader()) && ServiceHolder.getInstance().getConferenceService().isLoggedIn(), 30000);
        app.settle();
        assertTrue(app.top() instanceof MainActivity);
        assertTrue(ServiceHolder.getInstance().getConferenceService().isLoggedIn());
        assertEquals(me.account, server.users().check(AuthToken.create().getAuthHeader()).account);
    }
}
