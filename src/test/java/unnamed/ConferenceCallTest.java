package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.conf.ConfMember;
import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.ConferenceManager2;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.CallEventHandler;

import cn.com.dormetra.phonecall.CallItem;
import cn.com.dormetra.phonecall.CallManager2;
import cn.com.dormetra.phonecall.CallRecordManager;
import cn.com.dormetra.phonecall.CallStatus;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.ChatSyncManager;
import cn.com.dormetra.phonecall.Contact;
import stubserver.ConfModule;
import stubserver.StubServer;

/**
 * A 1:1 call is a conference on the server: placed through the conference manager as the chat
 * screen does, it comes back as a conference with both members, follows the server's pushes and
 * goes away when ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConferenceCallTest {
    private static final String ACCOUNT = "008613800138021";
    private static final String PEER = "008613800138022";

    private StubServer server;
    private ConfModule confs;
    private long self;
    private long peer;
    private boolean done;
    private Conference conference;

    @Before
    public void setUp() throws Exception {
        server = AppStart.start();
        confs = server.module(ConfModule.class);
        for (String account : new String[] {ACCOUNT, PEER}) {
            if (server.users().byAccount(account) == null) {
                server.users().add(account);
            }
        }
        self = server.users().byAccount(ACCOUNT).id;
        peer = server.users().byAccount(PEER).id;

        // as PhoneCallApplication.onCreate
        SdkHolder.init(CallRecordManager.getInstance(), ChatSyncManager.getInstance(), CallManager2.getInstance());
        SdkHolder.getComponent().inject(ServiceHolder.getInstance());
        ConfPushManager.getInstance();
        CallListenerHolder.setListener(new CallEventHandler());
        Robolectric.setupService(LinphoneService.class);

        done = false;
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
        // as PhoneCallApplication and CallRecordManager on the logged-in event: the call database, then self
        PhoneCallApplication.ensureCallServiceRegistered();
        Contact.updateSelf(ServiceHolder.getInstance().getConferenceService().getUserInfo());
        ServiceHolder.getEventBus().post(new FixedToggle(true));
        AppStart.await(() -> server.push().isOnline(self));
    }

    /** The chat screen's call button: a call to the friend PEER. */
    private Conference call() throws Exception {
        Contact friend = Contact.findOrCreate(peer, Contact.TYPE_PERSON, false);
        friend.setProfileName("李四");
        friend.setRelation(CallStatus.ACCEPTED);
        ConferenceManager2 manager = ServiceHolder.getInstance().getSettingsStore();
        done = false;
        conference = manager.joinConferenceWithOptions(CallItem.wrap(ChatSession.findByContact(friend, true)), true, false,
                new RequestCallbacks.ResultCallback() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        done = true;
                    }
                });
        assertNotNull(conference);
        AppStart.await(() -> done);
        return conference;
    }

    private static Set<Long> uids(Conference conference) {
        Set<Long> uids = new HashSet<>();
        for (ConfMember m : conference.getMembers()) {
            uids.add(m.getSessionId());
        }
        return uids;
    }

    @Test
    public void createdConferenceHasBothMembers() throws Exception {
        Conference conf = call();
        String id = conf.getTitle();
        Set<Long> both = new HashSet<>();
        both.add(self);
        both.add(peer);
        assertEquals(both, new HashSet<>(confs.memberUids(id)));
        assertTrue(conf == ServiceHolder.getInstance().getSettingsStore().findConference(id));
        assertEquals(both, uids(conf));
        // the call to the conference's SIP number connects on the server
        AppStart.await(() -> confs.isInConference(id, self));
    }

    @Test
    public void memberJoiningOnServerShowsInConference() throws Exception {
        final Conference conf = call();
        final String id = conf.getTitle();
        assertTrue(conf.getMemberByLongId(peer).getStatus() != ConfMember.MemberStatus.IN_CONF);
        // the peer's device dials the conference
        JsonObject invite = new JsonObject();
        invite.addProperty("from", server.users().byId(peer).sipAccount());
        invite.addProperty("to", id);
        assertEquals(200, post("/stub/sip/invite", invite));
        AppStart.await(() -> conf.getMemberByLongId(peer).getStatus() == ConfMember.MemberStatus.IN_CONF);
        assertTrue(conf.getMemberByLongId(peer).isHost());
    }

    @Test
    public void endingClearsConference() throws Exception {
        final Conference conf = call();
        final String id = conf.getTitle();
        final ConferenceManager2 manager = ServiceHolder.getInstance().getSettingsStore();
        AppStart.await(() -> manager.getCurrentConference() == conf);
        manager.setConference(conf);
        AppStart.await(() -> manager.findConference(id) == null && confs.memberUids(id) == null);
        AppStart.await(() -> manager.getCurrentConference() == null);
    }

    private static int post(String path, JsonObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.HTTP_PORT + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return c.getResponseCode();
    }
}
