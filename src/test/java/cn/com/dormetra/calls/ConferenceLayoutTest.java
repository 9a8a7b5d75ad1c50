package cn.com.dormetra.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;

import com.telvilix.mhsdk.conf.StreamQuality;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import stubserver.ConfModule;
import stubserver.StubServer;
import stubserver.Users;

/**
 * The layouts (also of a conference started alone): the tiles follow the member count, a layout
 * and a poll are chosen on the control panel, a member is pinned to the large tile, a shared
 * screen takes it, the camera switches and full screen turns.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceLayoutTest {

    @Test
    public void layoutFollowsTheMembersAndTheChoicesOfTheControls() throws Exception {
        StubServer server = StubServer.start();
        ConfModule confs = server.module(ConfModule.class);
        Users.User[] others = new Users.User[6];
        long[] uids = new long[7];
        for (int i = 0; i < others.length; i++) {
            others[i] = Logins.account(server, "1380000056" + i, "成员" + i);
            uids[i] = others[i].id;
        }
        Users.User li = others[0];
        AppDriver app = new AppDriver();
        Users.User me = Calls.login(app, server, "13800000569", "张三");
        uids[6] = me.id;
        Calls.openNewGroupChat(app, server, li, "大组", uids);
        Calls.pauseFrames();

        // seven members: started alone (nobody is called), and the surround layout of eight tiles
        app.click(R.id.record_lock_left);
        Calls.press(app, "自己入会");
        app.await(() -> confs.conferenceOf(li.id) != null, 15000);
        String id = confs.conferenceOf(li.id);
        assertFalse(confs.isInvited(id, li.id));
        app.await(() -> Calls.conferenceScreen(app) != null && Calls.layoutTiles(app).size() == 8, 15000);
        Calls.dialIn(app, confs, id, li);

        // the control panel's layout choice: four tiles
        app.click(R.id.chk_minimize_cc_button);
        app.click(R.id.chk_remote_control_box);
        app.click(R.id.btn_set_layout);
        Calls.menu(app, "4分屏");
        app.await(() -> Calls.conferenceScreen(app) != null && Calls.layoutTiles(app).size() == 4, 10000);

        // controlling every box of the conference, a poll of 10 s goes to the server's layout
        app.click(R.id.chk_minimize_cc_button);
        app.click(R.id.chk_remote_control_box);
        app.click(R.id.btn_control_all_box);
        app.await(() -> Calls.conferenceScreen(app) != null, 10000);
        app.click(R.id.chk_minimize_cc_button);
        app.click(R.id.chk_remote_control_box);
        app.click(R.id.btn_remote_control_poll);
        Calls.menu(app, "10秒");
        app.await(() -> confs.controlInfo(id) != null && confs.controlInfo(id).get("poll").getAsInt() == 10, 10000);
        app.click(R.id.btn_dismiss);
        app.await(() -> Calls.conferenceScreen(app) != null, 10000);

        // the member pinned to the large tile
        Calls.tile(app, li).performClick();
        Calls.menu(app, "切换大画面");
        app.await(() -> Calls.layoutTiles(app).get(0).getMember() != null
                && Calls.layoutTiles(app).get(0).getMember().getSessionId() == li.id, 10000);

        // a shared screen takes the large tile
        confs.sharePpt(li, id);
        app.await(() -> ShadowToast.showedToast("成员0 已经开始共享屏幕"), 10000);
        app.await(() -> Calls.layoutTiles(app).get(0).getLevel() == StreamQuality.Priority.PPT
                && Calls.layoutTiles(app).get(0).getMember().getSessionId() == li.id, 10000);

        // the member grid page, and back
        ViewPager pager = app.view(R.id.conf_fragment_container);
        pager.setCurrentItem(1);
        app.settleShort();
        assertEquals(unnamed.LayoutModes.LayoutMode.GRID, Calls.conferenceScreen(app).getCurrentPage());
        pager.setCurrentItem(0);
        app.settleShort();

        // camera switched, full screen
        int camera = LinphoneManager.getLc().getVideoDevice();
        app.click(R.id.chk_minimize_cc_button);
        app.click(R.id.btn_switch_camera);
        assertNotEquals(camera, LinphoneManager.getLc().getVideoDevice());
        app.click(R.id.chk_minimize_cc_button);
        app.click(R.id.btn_full_screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.top().getRequestedOrientation());
    }
}
