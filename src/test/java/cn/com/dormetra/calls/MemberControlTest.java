package cn.com.dormetra.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.robolectric.RobolectricTestRunner;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.ContactSelectActivity;
import cn.com.dormetra.ui.activity.MxControlTranslucentActivity;
import stubserver.ConfModule;
import stubserver.StubServer;
import stubserver.Users;
import unnamed.LayoutModes;

/**
 * The chair of a group conference mutes itself, turns on speech control, forbids a
 * member to speak, sees a raised hand, invites a friend and asks a member out.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberControlTest {

    @Test
    public void chairControlsTheMembersOfItsConference() throws Exception {
        StubServer server = StubServer.start();
        ConfModule confs = server.module(ConfModule.class);
        Users.User li = Logins.account(server, "13800000552", "李四");
        Users.User wang = Logins.account(server, "13800000553", "王五");
        Users.User zhao = Logins.account(server, "13800000554", "赵六");
        AppDriver app = new AppDriver();
        Users.User me = Calls.login(app, server, "13800000551", "张三", zhao);
        Calls.openNewGroupChat(app, server, li, "小组", li.id, me.id, wang.id);
        Calls.pauseFrames();
        app.click(R.id.record_unlock_left);
        Calls.press(app, "好的");
        app.await(() -> confs.conferenceOf(wang.id) != null, 15000);
        String id = confs.conferenceOf(wang.id);
        app.await(() -> Calls.conferenceScreen(app) != null && confs.isInConference(id, me.id), 15000);
        Calls.dialIn(app, confs, id, li);

        // own microphone off
        app.click(R.id.chk_minimize_cc_button);
        app.click(R.id.chk_mute_microphone);
        assertTrue(LinphoneManager.getLc().isMicMuted());

        // speech control on, from the control panel
        app.click(R.id.chk_minimize_cc_button);
        app.click(R.id.chk_remote_control_box);
        assertTrue(app.top() instanceof MxControlTranslucentActivity);
        app.click(R.id.btn_cc_chair_control);
        app.await(() -> "CHAIRCONTROL".equals(confs.mode(id)) && Calls.conferenceScreen(app) != null, 10000);

        // a member forbidden to speak
        app.await(() -> "控制发言".contentEquals(((TextView) app.view(R.id.tv_chair_control)).getText()), 10000);
        Calls.tile(app, li).performClick();
        Calls.menu(app, "禁止发言");
        app.await(() -> confs.mute(id, li.id) != null, 10000);

        // the member raises a hand: the count shows, and a tap opens the member grid
        confs.applyFloor(li, id, true);
        app.await(() -> "1".contentEquals(((TextView) app.view(R.id.tv_apply_floor)).getText()), 10000);
        app.click(R.id.rl_apply_floor);
        app.await(() -> Calls.conferenceScreen(app).getCurrentPage() == LayoutModes.LayoutMode.GRID, 10000);

        // a friend invited from the contact picker joins the member list
        confs.applyFloor(li, id, false);
        ((ViewPager) app.view(R.id.conf_fragment_container)).setCurrentItem(0);
        app.settleShort();
        app.click(R.id.chk_minimize_cc_button);
        app.click(R.id.chk_add_contact_to_conf);
        app.await(() -> app.top() instanceof ContactSelectActivity, 10000);
        ListView picker = AppDriver.first(app.view(R.id.select_fragment_container), ListView.class);
        picker.setSelection(picker.getCount() - 1);
        app.settleShort();
        app.clickText("赵六");
        app.click(R.id.btn_confirm_select);
        app.await(() -> confs.memberUids(id).contains(zhao.id), 15000);
        app.await(() -> app.texts().contains("赵六已加入会议群"), 10000);

        // the member asked out of the conference leaves the member list
        app.await(() -> Calls.tile(app, li) != null, 10000);
        Calls.tile(app, li).performClick();
        Calls.menu(app, "请出会议");
        app.await(() -> !confs.memberUids(id).contains(li.id), 10000);
        app.await(() -> app.texts().contains("李四离开会议群"), 10000);
        assertEquals(1, confs.memberUids(id).stream().filter(u -> u == me.id).count());
        assertNotNull(Calls.conferenceScreen(app));
    }
}
