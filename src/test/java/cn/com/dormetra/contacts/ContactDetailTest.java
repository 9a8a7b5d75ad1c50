package cn.com.dormetra.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.PhoneCallDatabase;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.ContactsModule;
import stubserver.StubServer;
import stubserver.Users;

/**
 * Job 2: a friend's detail screen, reached from the contacts tab: follow (star), remark, message,
 * and delete, each reaching the server and showing in the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ContactDetailTest {

    @Test
    public void friendStarredRemarkedMessagedAndDeleted() throws Exception {
        StubServer server = StubServer.start();
        ContactsModule contacts = server.module(ContactsModule.class);
        Users.User me = Logins.account(server, "13800000051", "王小明");
        Users.User lisi = Logins.account(server, "13800000052", "李四");
        contacts.befriend(me, lisi);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000051", "王小明");
        assertTrue(app.launch() instanceof MainActivity);
        app.click(R.id.rb_contact);
        app.await(() -> app.texts().contains("李四"), 20000);
        app.clickText("李四");
        assertTrue(app.top() instanceof ContactDetailActivity);

        app.click(R.id.follow_checkbox);
        app.await(() -> contacts.isStarred(me, lisi), 10000);
        // the follow state is stored too, not only sent
        app.await(() -> storedStarred(lisi.id), 10000);

        popupItem(app, R.id.single_menu_popup_set_remark);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        editText(dialog.getWindow().getDecorView()).setText("老李");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.await(() -> "老李".equals(contacts.remark(me, lisi)), 10000);
        app.await(() -> "老李".equals(((TextView) app.view(R.id.name_text)).getText().toString()), 10000);

        app.click(R.id.activity_detail_buttons_message);
        app.await(() -> app.top() instanceof SessionActivity, 10000);
        app.top().finish();
        app.settleShort();
        assertTrue(app.top() instanceof MainActivity);

        // starred: the friend moved to the starred section
        app.await(() -> app.texts().indexOf("李四") == app.texts().indexOf("★关注好友") + 1, 10000);
        app.clickText("李四");
        popupItem(app, R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.await(() -> app.top() instanceof MainActivity, 10000);
        assertFalse(contacts.areFriends(me, lisi));
        app.await(() -> !app.texts().contains("李四") && !app.texts().contains("★关注好友"), 10000);
    }

    /** Opens the detail screen's "more" menu and picks the item. */
    static void popupItem(AppDriver app, int itemId) {
        Shadows.shadowOf(app.top()).clickMenuItem(R.id.action_more);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(itemId).isVisible());
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        app.settleShort();
    }

    static boolean storedStarred(long id) {
        try (Cursor c = PhoneCallDatabase.getInstance().getReadableDatabase().rawQuery(
                "SELECT favourite FROM TBL_CONTACT WHERE id = ?", new String[] {String.valueOf(id)})) {
            return c.moveToFirst() && c.getInt(0) != 0;
        }
    }

    static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
