package cn.com.dormetra.calls;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.ConfModule;
import stubserver.StubServer;
import stubserver.Users;

/** A call from a friend's detail screen: once the call connects, the chat opens with the call screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CallFromContactTest {

    @Test
    public void connectedCallFromContactDetailOpensTheCallScreen() throws Exception {
        StubServer server = StubServer.start();
        ConfModule confs = server.module(ConfModule.class);
        Users.User li = Logins.account(server, "13800000572", "李四");
        AppDriver app = new AppDriver();
        Users.User me = Calls.login(app, server, "13800000571", "张三", li);
        app.click(R.id.rb_contact);
        app.await(() -> app.texts().contains("李四"), 20000);
        app.clickText("李四");
        assertTrue(app.top() instanceof ContactDetailActivity);
        Calls.pauseFrames();

        app.click(R.id.activity_detail_buttons_meeting);
        app.await(() -> confs.conferenceOf(li.id) != null, 10000);
        String id = confs.conferenceOf(li.id);
        app.await(() -> confs.isInConference(id, me.id), 15000);
        app.await(() -> app.top() instanceof SessionActivity && Calls.conferenceScreen(app) != null, 15000);
    }
}
