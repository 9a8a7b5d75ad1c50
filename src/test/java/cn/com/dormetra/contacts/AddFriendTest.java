package cn.com.dormetra.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.ContactConfirmActivity;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.NewContactRequestActivity;
import cn.com.dormetra.ui.activity.SearchContactsResultActivity;
import cn.com.dormetra.ui.activity.SelectCountryActivity;
import stubserver.ContactsModule;
import stubserver.StubServer;
import stubserver.Users;

/**
 * Job 3: adding a friend. The user finds a number (country picked from the list), sends the
 * request with its message, and the other account accepts; then the other way round, another
 * account's request is accepted among the new-friend requests. Both sides end as friends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AddFriendTest {

    @Test
    public void requestSentAndAcceptedThenRequestReceivedAndAccepted() throws Exception {
        StubServer server = StubServer.start();
        ContactsModule contacts = server.module(ContactsModule.class);
        Users.User me = Logins.account(server, "13800000041", "王小明");
        Users.User lisi = Logins.account(server, "13800000042", "李四");
        Users.User lisiHk = server.users().add("0085213800000042");
        Users.User wangwu = Logins.account(server, "13800000043", "王五");
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000041", "王小明");
        assertTrue(app.launch() instanceof MainActivity);
        app.click(R.id.rb_contact);
        app.clickText("新的联系人");
        assertTrue(app.top() instanceof NewContactRequestActivity);

        app.click(R.id.no_txt);
        assertTrue(app.top() instanceof SelectCountryActivity);
        ListView countries = app.view(R.id.country_list);
        countries.setSelection(countries.getCount() - 1);
        app.settleShort();
        app.clickText("中国");
        assertTrue(app.top() instanceof NewContactRequestActivity);
        assertTrue(app.texts().contains("中国"));
        app.type(R.id.tel_edit, "138 0000 0042");
        app.click(R.id.search_btn);
        // the number belongs to two accounts: the results list
        app.await(() -> app.top() instanceof SearchContactsResultActivity, 10000);
        app.settleShort();
        app.clickText("李四");
        assertTrue(app.top() instanceof ContactDetailActivity);
        assertEquals(lisi.id, app.top().getIntent().getLongExtra("contact_id", -1));

        app.click(R.id.btn_detail_activity_add_friend_);
        assertTrue(app.top() instanceof ContactConfirmActivity);
        assertTrue(app.texts().contains("我是王小明"));
        Shadows.shadowOf(app.top()).clickMenuItem(R.id.action_send);
        app.await(() -> contacts.hasRequest(me, lisi), 10000);
        assertEquals("我是王小明", contacts.requestComment(me, lisi));
        app.await(() -> app.top() instanceof ContactDetailActivity, 10000);

        contacts.accept(lisi, me);
        app.await(() -> app.view(R.id.btn_detail_activity_add_friend_).getVisibility() != View.VISIBLE, 10000);
        assertTrue(contacts.areFriends(me, lisi));

        contacts.request(wangwu, me, "我是王五");
        app.top().finish();
        app.settleShort();
        app.top().finish();
        app.settleShort();
        app.top().finish();
        app.settleShort();
        assertTrue(app.top() instanceof MainActivity);
        app.clickText("新的联系人");
        app.await(() -> app.texts().contains("我是王五"), 10000);
        app.clickText("接受");
        app.await(() -> contacts.areFriends(me, wangwu), 10000);
        app.top().finish();
        app.settleShort();
        app.await(() -> app.texts().contains("李四") && app.texts().contains("王五"), 10000);
    }
}
