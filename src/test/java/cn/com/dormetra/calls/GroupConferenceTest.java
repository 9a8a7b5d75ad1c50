package cn.com.dormetra.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.ConfSecretaryActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.ConfModule;
import stubserver.StubServer;
import stubserver.Users;

/**
 * From a group's chat, a conference calling every member; left while it runs, the
 * conference secretary offers to join it again.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupConferenceTest {
    @Test
    public void groupConferenceCallsAllThenTheSecretaryJoinsItAgain() throws Exception {
        StubServer server = StubServer.start();
        ConfModule confs = server.module(ConfModule.class);
        Users.User li = Logins.account(server, "13800000522", "李四");
        Users.User wang = Logins.account(server, "13800000523", "王五");
        AppDriver app = new AppDriver();
        Users.User me = Calls.login(app, server, "13800000521", "张三");
        Calls.openNewGroupChat(app, server, li, "项目组", li.id, me.id, wang.id);
        Calls.pauseFrames();

        // the video call button: no conference runs, so "call all" is offered
        app.click(R.id.record_lock_left);
        Calls.press(app, "好的");
        app.await(() -> confs.conferenceOf(wang.id) != null, 15000);
        String id = confs.conferenceOf(wang.id);
        assertEquals(new HashSet<>(Arrays.asList(me.id, li.id, wang.id)), new HashSet<>(confs.memberUids(id)));
        assertTrue(confs.isInvited(id, wang.id));
        app.await(() -> Calls.conferenceScreen(app) != null && confs.isInConference(id, me.id), 15000);
        Calls.dialIn(app, confs, id, li);

        // leave it running
        app.click(R.id.chk_minimize_cc_button);
        app.click(R.id.chk_quit_channel);
        Calls.press(app, "离开会议");
        app.await(() -> Calls.conferenceScreen(app) == null && !confs.isInConference(id, me.id), 15000);
        assertTrue(confs.isInConference(id, li.id));

        // the secretary: a conference runs, join it
        app.click(R.id.chat_more_button);
        app.click(R.id.chat_secretary);
        app.await(() -> app.top() instanceof ConfSecretaryActivity, 10000);
        app.click(R.id.ll_join_conf);
        app.await(() -> app.top() instanceof SessionActivity && Calls.conferenceScreen(app) != null
                && confs.isInConference(id, me.id), 20000);
    }
}
