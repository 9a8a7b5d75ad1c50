package cn.com.dormetra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.UrlHandlerActivity;
import stubserver.ContactsModule;
import stubserver.StubServer;
import stubserver.Users;

/** Add-friend links; a friend already is told so, strangers get the request with the edited text. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendLinkTest {

    @Test
    public void linkSendsFriendRequestsToStrangers() {
        StubServer server = StubServer.start();
        ContactsModule contacts = server.module(ContactsModule.class);
        Users.User friend = Logins.account(server, "13900000011", "老朋友");
        Users.User b = Logins.account(server, "13900000012", "路人乙");
        Users.User c = Logins.account(server, "13900000013", "路人丙");
        Users.User me = Logins.account(server, "13900000010", "小张");
        contacts.befriend(me, friend);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13900000010", "小张");
        assertTrue(app.launch() instanceof MainActivity);

        // as the link in a chat notice or a call prompt opens it
        tap(app, "addcontact://" + friend.id);
        app.await(() -> "你们已经是好友，无需再次验证".equals(ShadowToast.getTextOfLatestToast()), 20000);
        app.settleShort();
        assertTrue(app.top() instanceof MainActivity);

        tap(app, "addcontacts://" + b.id + ";" + c.id);
        app.await(() -> app.top() instanceof UrlHandlerActivity && ShadowAlertDialog.getLatestDialog() != null, 20000);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.await(() -> contacts.hasRequest(me, b) && contacts.hasRequest(me, c), 20000);
        assertEquals("我是小张", contacts.requestComment(me, b));
        app.await(() -> app.top() instanceof MainActivity, 20000);
    }

    private static void tap(AppDriver app, String link) {
        app.top().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        app.settleShort();
    }
}
