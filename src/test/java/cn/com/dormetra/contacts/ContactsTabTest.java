package cn.com.dormetra.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.NewContactRequestActivity;
import cn.com.dormetra.ui.activity.RealnameGroupContactsActivity;
import cn.com.dormetra.ui.layout.ClearEditText;
import stubserver.ContactsModule;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;

/**
 * Job 1: the contacts tab lists the friends the server holds (starred ones in their own section
 * first, then A-Z) with the user's real-name teams, filters them by name and pinyin, and its rows
 * lead to the screens the code names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ContactsTabTest {

    @Test
    public void friendsListedStarredFirstSearchedAndOpened() throws Exception {
        StubServer server = StubServer.start();
        ContactsModule contacts = server.module(ContactsModule.class);
        Users.User me = Logins.account(server, "13800000021", "王小明");
        Users.User lisi = Logins.account(server, "13800000022", "李四");
        Users.User zhangwei = Logins.account(server, "13800000023", "张伟");
        contacts.befriend(me, lisi);
        contacts.befriend(me, zhangwei);
        contacts.setStarred(me, zhangwei, true);
        // a real-name team of mine: a row of its own on the tab
        String team = server.module(GroupsModule.class).create(me.id, "研发团队", true, me.id, zhangwei.id);
        server.module(GroupsModule.class).save(me.id, team);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000021", "王小明");
        assertTrue(app.launch() instanceof MainActivity);

        app.click(R.id.rb_contact);
        app.await(() -> app.texts().contains("李四") && app.texts().contains("Z") && app.texts().contains("研发团队"), 20000);
        List<String> texts = app.texts();
        // starred section first, then the letter sections
        int starred = texts.indexOf("★关注好友");
        assertTrue(texts.toString(), starred >= 0 && texts.indexOf("张伟") == starred + 1);
        assertTrue(texts.indexOf("L") < texts.indexOf("李四") && texts.indexOf("李四") < texts.indexOf("Z"));

        ClearEditText search = app.view(R.id.searchEditText);
        search.setText("zw");
        app.settleShort();
        assertTrue(app.texts().contains("张伟"));
        assertFalse(app.texts().contains("李四"));
        search.setText("李");
        app.settleShort();
        assertTrue(app.texts().contains("李四"));
        assertFalse(app.texts().contains("张伟"));

        app.clickText("李四");
        assertTrue(app.top() instanceof ContactDetailActivity);
        assertEquals(lisi.id, app.top().getIntent().getLongExtra("contact_id", -1));
        app.top().finish();
        app.settleShort();
        search.setText("");
        app.settleShort();
        app.clickText("新的联系人");
        assertTrue(app.top() instanceof NewContactRequestActivity);
        app.top().finish();
        app.settleShort();
        app.clickText("研发团队");
        assertTrue(app.top() instanceof RealnameGroupContactsActivity);
        assertEquals(team, app.top().getIntent().getStringExtra("groupid"));
    }
}
