package cn.com.dormetra.fence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.GroupCreatingFenceActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.ContactsModule;
import stubserver.FenceModule;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;

@RunWith(RobolectricTestRunner.class)
public class FenceGroupCreateTest {

    @Test
    public void theFenceRowAsksTheRegionAndMakesAFenceGroupOfThePickedFriend() {
        StubServer server = StubServer.start();
        Users.User me = Logins.account(server, "13800000700", "张三");
        Users.User li = Logins.account(server, "13800000701", "李四");
        server.module(ContactsModule.class).befriend(me, li);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000700", "张三");
        app.launch();
        app.await(() -> Contact.findById(li.id) != null && Contact.findById(li.id).isVisibleContact(), 20000);

        app.click(R.id.rb_join);
        app.clickText("创建围栏群");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText region = AppDriver.first(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals("中国", region.getText().toString());
        region.setText("北京市东城区");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settleShort();
        assertTrue(app.top() instanceof GroupCreatingFenceActivity);
        Views.clickRow(app, "李四");
        app.click(R.id.btn_confirm_select);
        app.await(() -> app.top() instanceof SessionActivity, 20000);

        String id = server.module(GroupsModule.class).groupsOf(li.id).get(0);
        assertEquals("北京市东城区", server.module(FenceModule.class).regionOf(id));
        assertEquals("北京市东城区", server.module(GroupsModule.class).nameOf(id));
        assertEquals(new HashSet<>(Arrays.asList(me.id, li.id)), new HashSet<>(server.module(GroupsModule.class).members(id)));
        assertTrue(Group.findGroupById(id).isFence());
    }
}
