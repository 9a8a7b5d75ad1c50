package cn.com.dormetra.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.ChatLogSetBoxUserActivity;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import stubserver.DevicesModule;
import stubserver.StubServer;
import stubserver.Users;

/**
 * Job 6, an invitation to become a box's user: the admin's invitation arrives as a chat message;
 * opening it and agreeing makes the user one of the box's users.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxInviteTest {

    @Test
    public void invitationFromTheChatIsAccepted() throws Exception {
        StubServer server = StubServer.start();
        DevicesModule devices = server.module(DevicesModule.class);
        Users.User me = Logins.account(server, "13800000076", "受邀人");
        Users.User owner = Logins.account(server, "13800000077", "主人");
        Users.User box = devices.addDevice("1000000110", "接待室终端", owner);
        AppDriver app = new AppDriver();
        DeviceUi.start(app, server, "13800000076", "受邀人");

        devices.invite(box, me, "请帮忙管理");
        app.click(R.id.rb_message);
        app.await(() -> app.texts().contains("主人"), 20000);
        app.clickText("主人");
        app.await(() -> app.texts().contains("邀请您成为会议终端使用人：请帮忙管理"), 20000);
        app.clickText("邀请您成为会议终端使用人：请帮忙管理");
        assertTrue(app.top() instanceof ChatLogSetBoxUserActivity);
        assertTrue(app.texts().contains("主人邀请您成为接待室终端使用人"));

        app.click(R.id.btn_agree);
        app.await(() -> app.top() instanceof ContactDetailActivity, 20000);
        assertEquals(box.id, app.top().getIntent().getLongExtra("contact_id", -1));
        assertTrue(devices.users(box).contains(me.id));
        assertTrue(devices.invited(box).isEmpty());
    }
}
