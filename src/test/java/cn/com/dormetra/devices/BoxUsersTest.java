package cn.com.dormetra.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dtr.zxing.activity.CaptureActivity;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.ui.activity.BoxUsersActivity;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.PickContactActivity;
import stubserver.BoxClient;
import stubserver.ContactsModule;
import stubserver.DevicesModule;
import stubserver.StubServer;
import stubserver.Users;

/**
 * Job 6, a box's users (at most five): the admin joins as a user, is refused a sixth, gives the
 * right up, invites a friend; a box reached by scanning its serial-number code is joined by the
 * scan-bind.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxUsersTest {

    @Test
    public void usersJoinedCappedAtFiveGivenUpInvitedAndScanBound() throws Exception {
        StubServer server = StubServer.start();
        DevicesModule devices = server.module(DevicesModule.class);
        Users.User me = Logins.account(server, "13800000073", "箱主");
        Users.User lisi = Logins.account(server, "13800000074", "李四");
        server.module(ContactsModule.class).befriend(me, lisi);
        Users.User room = devices.addDevice("1000000108", "会议室甲", me);
        for (int i = 0; i < 4; i++) {
            devices.addUser(room, Logins.account(server, "1380000009" + i, "同事" + i));
        }
        Users.User other = Logins.account(server, "13800000075", "别人");
        Users.User training = devices.addDevice("1000000109", "培训室终端", other);
        BoxClient trainingSide = devices.online(training);
        AppDriver app = new AppDriver();
        DeviceUi.start(app, server, "13800000073", "箱主");
        app.click(R.id.rb_mine);
        app.click(R.id.devices);
        app.await(() -> app.texts().contains("会议室甲"), 20000);
        app.clickText("会议室甲");
        app.click(R.id.contact_detail_users_row);
        assertTrue(app.top() instanceof BoxUsersActivity);

        app.click(R.id.btn_join);
        app.await(() -> devices.users(room).contains(me.id), 20000);
        app.await(() -> shown(app).size() == 5 && shown(app).contains(me.id), 20000);
        app.click(R.id.btn_add);
        assertEquals("设备最多添加5位使用人", ShadowToast.getTextOfLatestToast());
        app.click(R.id.btn_give_up);
        DeviceUi.dialogOk(app);
        app.await(() -> !devices.users(room).contains(me.id), 20000);
        app.await(() -> shown(app).size() == 4 && !shown(app).contains(me.id), 20000);

        app.click(R.id.btn_add);
        assertTrue(app.top() instanceof PickContactActivity);
        app.clickText("李四");
        DeviceUi.menu(app, R.id.ok);
        DeviceUi.dialogOk(app);
        app.await(() -> devices.invited(room).contains(lisi.id), 20000);
        assertEquals(4, devices.users(room).size());

        while (!(app.top() instanceof MainActivity)) {
            app.top().finish();
            app.settle();
        }
        app.click(R.id.rb_join);
        app.click(R.id.ll_scan_group);
        assertTrue(app.top() instanceof CaptureActivity);
        DeviceUi.scan(app, trainingSide.serialCode());
        assertTrue(app.top() instanceof ContactDetailActivity);
        assertEquals(training.id, app.top().getIntent().getLongExtra("contact_id", -1));
        app.click(R.id.contact_detail_users_row);
        app.click(R.id.btn_join);
        app.await(() -> devices.users(training).contains(me.id), 20000);
    }

    /** The ids of the users the box's user list shows. */
    private static List<Long> shown(AppDriver app) {
        ListView list = app.view(R.id.user_list);
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Contact) {
                ids.add(((Contact) list.getItemAtPosition(i)).getContactId());
            }
        }
        return ids;
    }
}
