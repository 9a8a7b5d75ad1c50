package cn.com.dormetra.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvilix.mhsdk.conf.ConfMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.CallIncommingActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.ConfModule;
import stubserver.StubServer;
import stubserver.Users;

/** A friend's call rings on the incoming-call screen; answered, both are in the conference; declined, it ends. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    @Test
    public void incomingCallIsAnsweredThenTheNextOneDeclined() throws Exception {
        StubServer server = StubServer.start();
        ConfModule confs = server.module(ConfModule.class);
        Users.User li = Logins.account(server, "13800000512", "李四");
        AppDriver app = new AppDriver();
        Users.User me = Calls.login(app, server, "13800000511", "张三", li);
        Calls.pauseFrames();

        String id = confs.call(li, "", me.id);
        app.await(() -> app.top() instanceof CallIncommingActivity, 20000);
        assertTrue(app.texts().toString(), app.texts().contains("李四"));
        app.click(R.id.call_video_answer_btn);
        app.await(() -> app.top() instanceof SessionActivity && Calls.conferenceScreen(app) != null, 20000);
        app.await(() -> confs.isInConference(id, me.id), 10000);
        app.await(() -> Calls.tile(app, li) != null
                && Calls.tile(app, li).getMember().getStatus() == ConfMember.MemberStatus.IN_CONF, 15000);
        assertEquals("李四", Calls.tile(app, li).getMember().getDisplayName());

        // the friend hangs up; the next call is declined
        confs.hangUp(li, id);
        app.await(() -> Calls.conferenceScreen(app) == null, 15000);
        String next = confs.call(li, "", me.id);
        app.await(() -> app.top() instanceof CallIncommingActivity, 20000);
        app.click(R.id.call_hangup_btn);
        app.await(() -> !(app.top() instanceof CallIncommingActivity) && confs.memberUids(next) == null, 15000);
        assertTrue(!confs.isInConference(next, me.id));
    }
}
