package cn.com.dormetra.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.GroupCreatingActivity;
import stubserver.ContactsModule;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;

/**
 * Job 4: the contact picker (ContactSelectActivity, here under the main menu's group creation)
 * keeps one selection across its lists: friends, the members of a group (a member who is not a
 * friend is refused), and the view of the selection; its caller gets exactly those contacts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PickerTest {

    @Test
    public void contactsPickedAcrossItsListsReachTheCaller() throws Exception {
        StubServer server = StubServer.start();
        ContactsModule contacts = server.module(ContactsModule.class);
        GroupsModule groups = server.module(GroupsModule.class);
        Users.User me = Logins.account(server, "13800000071", "王小明");
        Users.User lisi = Logins.account(server, "13800000072", "李四");
        Users.User wangwu = Logins.account(server, "13800000073", "王五");
        Users.User zhaoliu = Logins.account(server, "13800000074", "赵六");
        contacts.befriend(me, lisi);
        contacts.befriend(me, wangwu);
        String gid = groups.create(me.id, "项目组", false, me.id, wangwu.id, zhaoliu.id);
        groups.save(me.id, gid);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000071", "王小明");
        app.launch();
        app.await(() -> Contact.findById(wangwu.id) != null && Contact.findById(wangwu.id).isAcceptedFriend(false)
                && Group.findGroupById(gid) != null, 20000);

        Shadows.shadowOf(app.top()).clickMenuItem(R.id.menu_groupcreate);
        app.settleShort();
        assertTrue(app.top() instanceof GroupCreatingActivity);
        app.clickText("李四");
        assertTrue(app.texts().contains("确定(1)"));

        app.clickText("团队消息");
        app.clickText("项目组");
        app.await(() -> app.texts().contains("赵六"), 10000);
        app.clickText("赵六");
        assertEquals("您还不是TA的好友。请先发送好友验证请求，对方通过后才能通话和聊天。", ShadowToast.getTextOfLatestToast());
        assertTrue(app.texts().contains("确定(1)"));
        app.clickText("王五");
        assertTrue(app.texts().contains("确定(2)"));

        Menu menu = Shadows.shadowOf(app.top()).getOptionsMenu();
        menu.findItem(R.id.menu_select_count).getActionView().performClick();
        app.settleShort();
        assertTrue(app.texts().contains("已选择"));
        List<String> texts = app.texts();
        List<String> shown = texts.subList(texts.lastIndexOf("通讯录"), texts.size());
        assertTrue(shown.toString(), shown.contains("李四") && shown.contains("王五") && !shown.contains("赵六"));

        app.click(R.id.btn_confirm_select);
        app.await(() -> !groups.groupsOf(lisi.id).isEmpty(), 20000);
        String id = groups.groupsOf(lisi.id).get(0);
        assertEquals(new HashSet<>(Arrays.asList(me.id, lisi.id, wangwu.id)), new HashSet<>(groups.members(id)));
    }
}
