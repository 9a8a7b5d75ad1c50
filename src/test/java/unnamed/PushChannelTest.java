package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushChannelTest {
    private static final String ACCOUNT = "008613800138001";

    private boolean done;
    private JsonObject received;

    @Test
    public void serverEventReachesRegisteredListener() throws Exception {
        final StubServer server = AppStart.start();
        if (server.users().byAccount(ACCOUNT) == null) {
            server.users().add(ACCOUNT);
        }
        final long uid = server.users().byAccount(ACCOUNT).id;
        // as PhoneCallApplication.onCreate: the services, then the core push keeper
        if (SdkHolder.getComponent() == null) {
            SdkHolder.init(null, null, null);
        }
        ConfPushManager.getInstance();

        LoginApi login = LoginService.getInstance();
        // a push session that an earlier test in this sandbox left open ends with a logout first
        login.logout();
        AppStart.await(() -> ConfPushManager.getPushConnection().isDisconnected());
        login.loginSimple(ACCOUNT, "phone", new RequestCallbacks.ResultCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                done = true;
            }
        });
        AppStart.await(() -> done);
        done = false;
        login.login(ACCOUNT, StubServer.lastSmsCode(ACCOUNT), "phone", new RequestCallbacks.ParamListCallback() {
            @Override
            public void onSuccess(JsonArray servers) {
                done = true;
            }
        });
        AppStart.await(() -> done);
        // the call database posts this when it is ready; push runs only while logged in and enabled
        ServiceHolder.getEventBus().post(new FixedToggle(true));
        AppStart.await(() -> server.push().isOnline(uid));

        PushDispatcher.getInstance().register(PushChannel.MessageType.MX_SESSION_UPDATE, new MessageListener() {
            @Override
            public void onMessage(String eventName, JsonObject data) {
                received = data;
            }
        });
        JsonObject body = new JsonObject();
        body.addProperty("session", "42");
        server.push().push(uid, PushChannel.MessageType.MX_SESSION_UPDATE.name, body);
        AppStart.await(() -> received != null);
        assertEquals("42", received.get("session").getAsString());
    }
}
