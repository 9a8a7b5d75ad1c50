package cn.com.dormetra.contacts;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.phonecall.PhoneCallDatabase;
import stubserver.ContactsModule;
import stubserver.DevicesModule;
import stubserver.StubServer;
import stubserver.Users;

/**
 * Job 6: after a login through the screens, the background contact sync writes the server's
 * friends (name, star, relation) and the owner and users of a friend device into the local
 * database.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    @Test
    public void loginFillsTheLocalContactTable() {
        StubServer server = StubServer.start();
        ContactsModule contacts = server.module(ContactsModule.class);
        Users.User me = Logins.account(server, "13800000031", "赵六");
        Users.User lisi = Logins.account(server, "13800000032", "李四");
        Users.User box = server.module(DevicesModule.class).addDevice("box000000033", "会议室终端", lisi);
        server.module(DevicesModule.class).addUser(box, me);
        contacts.befriend(me, lisi);
        contacts.setStarred(me, lisi, true);
        contacts.befriend(me, box);
        AppDriver app = new AppDriver();
        app.launch();

        Logins.viaScreens(app, server, "13800000031", "赵六");

        // the local writes are batched (flushed within 10 s)
        app.await(() -> "李四|1|258".equals(row(lisi.id, "nickname||'|'||favourite||'|'||friendshipStatus")), 30000);
        app.await(() -> row(box.id, "boxAdmin") != null && !"0".equals(row(box.id, "boxAdmin")), 30000);
        assertEquals("会议室终端|0|" + lisi.id + "|" + me.id,
                row(box.id, "nickname||'|'||type||'|'||boxAdmin||'|'||boxUsers"));
    }

    /** One column expression of the contact's row in TBL_CONTACT, or null. */
    private static String row(long id, String column) {
        if (!PhoneCallDatabase.isReady()) {
            return null;
        }
        try (Cursor c = PhoneCallDatabase.getInstance().getReadableDatabase()
                .rawQuery("SELECT " + column + " FROM TBL_CONTACT WHERE id = ?", new String[] {String.valueOf(id)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
