package cn.com.dormetra.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.GroupCreatingFromAddressActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.ContactsModule;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;
import unnamed.AppContext;

/** Job 1's address-book variant: the justice edition's Home tab makes a group from the directory. */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateFromAddressTest {

    @Test
    public void membersPickedInTheAddressBookMakeAGroup() {
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.SERVICE_JUSTICE);
        StubServer server = StubServer.start();
        Users.User me = Logins.account(server, "13800000420", "张三");
        Users.User li = Logins.account(server, "13800000421", "李四");
        ContactsModule contacts = server.module(ContactsModule.class);
        contacts.addUnit("o=明信科技");
        contacts.addMember("o=明信科技", me);
        contacts.addUnit("ou=销售部,o=明信科技");
        contacts.addMember("ou=销售部,o=明信科技", li);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000420", "张三");
        app.launch();

        app.click(R.id.home_tab_item_contact);
        assertTrue(app.top() instanceof GroupCreatingFromAddressActivity);
        app.await(() -> Ui.shows(app, "销售部(1)"), 10000);
        Ui.clickText(app, "销售部(1)");
        app.await(() -> Ui.shows(app, "李四"), 10000);
        Ui.clickText(app, "李四");
        app.click(R.id.btn_confirm_select);
        app.await(() -> app.top() instanceof SessionActivity, 20000);

        GroupsModule groups = server.module(GroupsModule.class);
        String id = groups.groupsOf(li.id).get(0);
        assertEquals(new HashSet<>(Arrays.asList(me.id, li.id)), new HashSet<>(groups.members(id)));
        assertEquals(ChatSession.findByGroup(Group.findGroupById(id), false).getId(), app.top().getIntent().getIntExtra("id", -1));
    }
}
