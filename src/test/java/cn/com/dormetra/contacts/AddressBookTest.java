package cn.com.dormetra.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.AdviceAddressActivity;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.EnterpriseAddressActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.layout.ClearEditText;
import stubserver.ContactsModule;
import stubserver.StubServer;
import stubserver.Users;

/**
 * Job 5: the two address books of the contacts tab. The enterprise one (EnterpriseAddressActivity)
 * opens at the user's own organization, the legal-services one (AdviceAddressActivity) at
 * o=legalservices; each browses a department, searches members by name and opens a member.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AddressBookTest {

    @Test
    public void enterpriseAndLegalDirectoriesBrowsedAndSearched() throws Exception {
        StubServer server = StubServer.start();
        ContactsModule contacts = server.module(ContactsModule.class);
        Users.User me = Logins.account(server, "13800000061", "王小明");
        Users.User lisi = Logins.account(server, "13800000062", "李四");
        Users.User lawyer = Logins.account(server, "13800000063", "张律师");
        contacts.addUnit("o=明信科技");
        contacts.addMember("o=明信科技", me);
        contacts.addUnit("ou=销售部,o=明信科技");
        contacts.addMember("ou=销售部,o=明信科技", lisi);
        contacts.addUnit("ou=明德律师事务所,o=legalservices");
        contacts.addMember("ou=明德律师事务所,o=legalservices", lawyer);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000061", "王小明");
        assertTrue(app.launch() instanceof MainActivity);
        app.click(R.id.rb_contact);

        app.click(R.id.rel_addressbook);
        assertTrue(app.top() instanceof EnterpriseAddressActivity);
        app.await(() -> app.texts().contains("销售部(1)") && app.texts().contains("王小明"), 10000);
        app.clickText("销售部(1)");
        app.await(() -> app.texts().contains("李四"), 10000);
        openMember(app, "李四", lisi);
        ((ClearEditText) app.view(R.id.search_edt)).setText("王");
        app.await(() -> app.texts().contains("王小明") && !app.texts().contains("李四"), 10000);
        app.top().finish();
        app.settleShort();

        app.click(R.id.rel_enterprise);
        assertTrue(app.top() instanceof AdviceAddressActivity);
        app.await(() -> app.texts().contains("明德律师事务所(1)") && app.texts().contains("legalservices1"), 10000);
        app.clickText("明德律师事务所(1)");
        app.await(() -> app.texts().contains("张律师"), 10000);
        ((ClearEditText) app.view(R.id.search_et_input)).setText("律师");
        app.await(() -> app.texts().contains("张律师") && !app.texts().contains("明德律师事务所(1)"), 10000);
        openMember(app, "张律师", lawyer);
    }

    private static void openMember(AppDriver app, String name, Users.User user) {
        app.clickText(name);
        assertTrue(app.top() instanceof ContactDetailActivity);
        assertEquals(user.id, app.top().getIntent().getLongExtra("contact_id", -1));
        app.top().finish();
        app.settleShort();
    }
}
