package cn.com.dormetra.calls;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.telvilix.mhapp.conference.controller.ConferenceFragment;
import java.util.ArrayList;
import java.util.List;
import com.telvilix.mhapp.conference.controller.MHMemberView;
import com.telvilix.mhsdk.conf.ConfMember;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.ConfModule;
import stubserver.ContactsModule;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;
import unnamed.CallManager2;

/** What the call tests share: the logged-in app with its friends, and finding the conference screen. */
final class Calls {

    /**
     * The app started and logged in as the user (friends with the others on the server), with
     * microphone and camera allowed; on the main screen.
     */
    static Users.User login(AppDriver app, StubServer server, String phone, String name, Users.User... friends) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        Users.User me = Logins.account(server, phone, name);
        for (Users.User friend : friends) {
            server.module(ContactsModule.class).befriend(me, friend);
        }
        app.launch();
        Logins.stored(app, server, phone, name);
        app.launch();
        app.await(() -> CallManager2.ready, 30000);
        return me;
    }

    /**
     * Before a conference screen shows: frames follow the looper's clock, as the conference
     * screen's endless animations would otherwise run the clock ahead by a frame each.
     */
    static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** The friend writes; the chat is opened from the session list's row of the message. */
    static SessionActivity openChat(AppDriver app, StubServer server, Users.User friend, Users.User me) {
        server.im().sendAs(friend.imUserId, me.imUserId, null, 0, "在吗", null);
        app.await(() -> app.texts().contains("在吗"), 20000);
        app.clickText("在吗");
        app.await(() -> app.top() instanceof SessionActivity, 10000);
        return (SessionActivity) app.top();
    }

    /**
     * A group made (on the server) after login: its invitation leaves a notice in a new group
     * chat, which is opened from the session list. Returns the group id.
     */
    static String openNewGroupChat(AppDriver app, StubServer server, Users.User owner, String name, long... members) {
        String gid = server.module(GroupsModule.class).create(owner.id, name, false, members);
        app.await(() -> app.texts().contains("您已加入会议群"), 20000);
        app.clickText("您已加入会议群");
        app.await(() -> app.top() instanceof SessionActivity, 10000);
        return gid;
    }

    /** Presses the button with this text once the dialog shown last has it. */
    static void press(AppDriver app, String button) {
        try {
            app.await(() -> button(button) != null, 10000);
        } catch (AssertionError e) {
            AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
            throw new AssertionError("no button " + button + " on the dialog: "
                    + (last == null ? null : Shadows.shadowOf(last).getMessage()), e);
        }
        button(button).performClick();
        app.settleShort();
    }

    private static Button button(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button b = dialog.getButton(which);
            if (b != null && b.getVisibility() == View.VISIBLE && text.contentEquals(b.getText())) {
                return b;
            }
        }
        return null;
    }

    /** Taps the item with this title on the menu dialog shown last (a member's operations). */
    static void menu(AppDriver app, String title) {
        app.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = AppDriver.first(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; list != null && i < list.getCount(); i++) {
            if (title.contentEquals((CharSequence) list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                app.settleShort();
                return;
            }
        }
        throw new AssertionError("no item " + title + " on the menu");
    }

    /** The friend's phone dials into the conference; returns once the friend's tile shows him in. */
    static void dialIn(AppDriver app, ConfModule confs, String id, Users.User friend) {
        confs.dial(friend, id);
        app.await(() -> tile(app, friend) != null && tile(app, friend).getMember().getStatus() == ConfMember.MemberStatus.IN_CONF, 20000);
    }

    /** The conference screen over the chat, or null. */
    static ConferenceFragment conferenceScreen(AppDriver app) {
        Activity top = app.top();
        if (top == null) {
            return null;
        }
        for (Fragment f : top.getFragmentManager().getFragments()) {
            if (f instanceof ConferenceFragment && f.isResumed()) {
                return (ConferenceFragment) f;
            }
        }
        return null;
    }

    /** The member tiles of the main page's layout, in their order (visible or not). */
    static List<MHMemberView> layoutTiles(AppDriver app) {
        List<MHMemberView> tiles = new ArrayList<>();
        View main = app.top().findViewById(R.id.fragment_container);
        if (main != null) {
            collect(main, tiles);
        }
        return tiles;
    }

    private static void collect(View v, List<MHMemberView> out) {
        if (v instanceof MHMemberView) {
            out.add((MHMemberView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The visible member tile showing the user, or null. */
    static MHMemberView tile(AppDriver app, Users.User user) {
        return tile(app.top().getWindow().getDecorView(), user.id);
    }

    private static MHMemberView tile(View v, long uid) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof MHMemberView) {
            ConfMember member = ((MHMemberView) v).getMember();
            return member != null && member.getSessionId() == uid ? (MHMemberView) v : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                MHMemberView found = tile(((ViewGroup) v).getChildAt(i), uid);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Calls() {
    }
}
