package cn.com.dormetra.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.PickGroupActivity;
import stubserver.ContactsModule;
import stubserver.DevicesModule;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;

/**
 * Job 2, a device: the detail of a device the user manages shows its administrator and serial
 * number, renames it, makes the user one of its users and adds it to a group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DeviceContactDetailTest {

    @Test
    public void ownedDeviceRenamedBecomesUsedAndJoinsAGroup() throws Exception {
        StubServer server = StubServer.start();
        DevicesModule devices = server.module(DevicesModule.class);
        GroupsModule groups = server.module(GroupsModule.class);
        Users.User me = Logins.account(server, "13800000081", "王小明");
        Users.User box = devices.addDevice("box000000082", "会议室终端", me);
        server.module(ContactsModule.class).befriend(me, box);
        String gid = groups.create(me.id, "项目组", false, me.id);
        groups.save(me.id, gid);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000081", "王小明");
        assertTrue(app.launch() instanceof MainActivity);
        app.click(R.id.rb_contact);
        app.await(() -> app.texts().contains("会议室终端"), 20000);
        app.clickText("会议室终端");
        assertTrue(app.top() instanceof ContactDetailActivity);
        app.await(() -> app.texts().contains("王小明") && app.texts().contains("box000000082"), 10000);

        app.click(R.id.rename_view);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ContactDetailTest.editText(dialog.getWindow().getDecorView()).setText("会议室A");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.await(() -> "会议室A".equals(nickname(server, box)), 10000);
        app.await(() -> "会议室A".equals(((TextView) app.view(R.id.name_text)).getText().toString()), 10000);

        ContactDetailTest.popupItem(app, R.id.single_menu_popup_be_boxid);
        app.await(() -> devices.users(box).contains(me.id), 10000);
        app.await(() -> ((TextView) app.view(R.id.city_text_view)).getText().toString().contains("王小明"), 10000);

        ContactDetailTest.popupItem(app, R.id.single_menu_popup_add_group);
        assertTrue(app.top() instanceof PickGroupActivity);
        app.clickText("项目组");
        app.await(() -> groups.members(gid).contains(box.id), 10000);
        assertTrue(app.top() instanceof ContactDetailActivity);
    }

    private static String nickname(StubServer server, Users.User u) {
        JsonObject profile = server.users().profile(u);
        return profile.get("nickName").getAsString();
    }
}
