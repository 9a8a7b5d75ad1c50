package cn.com.dormetra.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.app.FragmentManager;
import android.widget.ListView;

import com.telvilix.mhsdk.conf.ConfMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.chat.ChatScreens;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.fragment.ConfCallingGifFragment;
import stubserver.ConfModule;
import stubserver.StubServer;
import stubserver.Users;

/**
 * A 1:1 call from a chat is a conference of the two, shown as calling while it connects;
 * the friend answers and shows in it.
 */
@RunWith(RobolectricTestRunner.class)
public class CallFromChatTest {

    @Test
    public void audioCallFromChatConnectsTheFriend() throws Exception {
        StubServer server = StubServer.start();
        ConfModule confs = server.module(ConfModule.class);
        Users.User li = Logins.account(server, "13800000502", "李四");
        Users.User wang = Logins.account(server, "13800000503", "王五");
        AppDriver app = new AppDriver();
        Users.User me = Calls.login(app, server, "13800000501", "张三", li, wang);
        server.im().sendAs(wang.imUserId, me.imUserId, null, 0, "王五的消息", null);
        app.await(() -> app.texts().contains("王五的消息"), 20000);
        SessionActivity chat = Calls.openChat(app, server, li, me);
        Calls.pauseFrames();
        List<Fragment> shown = new ArrayList<>();
        chat.getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                shown.add(f);
            }
        }, false);

        app.click(R.id.record_unlock_left);
        app.await(() -> confs.conferenceOf(li.id) != null, 10000);
        String id = confs.conferenceOf(li.id);
        assertEquals(new HashSet<>(Arrays.asList(me.id, li.id)), new HashSet<>(confs.memberUids(id)));
        app.await(() -> confs.isInConference(id, me.id) && Calls.conferenceScreen(app) != null, 15000);
        // the calling screen showed while the call connected
        assertTrue(shown.stream().anyMatch(f -> f instanceof ConfCallingGifFragment));
        // the friend is called, not yet in
        app.await(() -> Calls.tile(app, li) != null, 10000);
        assertTrue(Calls.tile(app, li).getMember().getStatus() != ConfMember.MemberStatus.IN_CONF);

        // the friend's phone answers by dialling in
        Calls.dialIn(app, confs, id, li);
        assertTrue(app.texts().contains("李四"));

        // back on the session list, 王五's chat is deleted: the call with 李四 goes on
        app.top().onBackPressed();
        app.settleShort();
        app.await(() -> app.texts().contains("王五的消息"), 10000);
        ListView list = (ListView) app.view(R.id.listView);
        list.showContextMenuForChild(ChatScreens.row(app, "王五的消息"));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        app.settleShort();
        assertTrue(!app.texts().contains("王五的消息"));
        assertEquals(1, LinphoneManager.getLc().getCallsNb());
        assertTrue(confs.isInConference(id, me.id));
    }
}
