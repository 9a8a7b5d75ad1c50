package cn.com.dormetra.calls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.ConfSecretaryActivity;
import stubserver.ConfModule;
import stubserver.StubServer;
import stubserver.Users;

/**
 * A group conference started through the secretary runs into its time limit and is
 * continued, then its chair ends it for everyone.
 */
@RunWith(RobolectricTestRunner.class)
public class EndConferenceTest {
    @Test
    public void timeoutIsContinuedThenTheChairEndsTheConferenceForAll() throws Exception {
        StubServer server = StubServer.start();
        ConfModule confs = server.module(ConfModule.class);
        Users.User li = Logins.account(server, "13800000532", "李四");
        Users.User wang = Logins.account(server, "13800000533", "王五");
        AppDriver app = new AppDriver();
        Users.User me = Calls.login(app, server, "13800000531", "张三");
        Calls.openNewGroupChat(app, server, li, "周会", li.id, me.id, wang.id);
        Calls.pauseFrames();

        // no conference runs: the secretary offers to start one
        app.click(R.id.chat_more_button);
        app.click(R.id.chat_secretary);
        app.await(() -> app.top() instanceof ConfSecretaryActivity, 10000);
        app.click(R.id.ll_start_conf);
        app.await(() -> confs.conferenceOf(wang.id) != null, 15000);
        String id = confs.conferenceOf(wang.id);
        app.await(() -> Calls.conferenceScreen(app) != null && confs.isInConference(id, me.id), 15000);
        Calls.dialIn(app, confs, id, li);

        // the time-out warning: the chair continues
        confs.warnTimeout(id);
        Calls.press(app, "继续会议");
        app.await(() -> !confs.isTimeoutWarned(id), 10000);

        // the chair ends it for everyone
        app.click(R.id.chk_minimize_cc_button);
        app.click(R.id.chk_quit_channel);
        Calls.press(app, "结束会议");
        app.await(() -> confs.memberUids(id) == null && Calls.conferenceScreen(app) == null, 15000);
        assertFalse(confs.isInConference(id, li.id));
        assertNull(confs.conferenceOf(li.id));
        assertTrue(app.texts().contains("周会(3)") || app.top().getActionBar().getTitle().toString().startsWith("周会"));
    }
}
