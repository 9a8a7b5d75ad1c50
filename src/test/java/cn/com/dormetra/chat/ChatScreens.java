package cn.com.dormetra.chat;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import stubserver.ContactsModule;
import stubserver.StubServer;
import stubserver.Users;
import unnamed.CallManager2;

/** The two accounts of a chat job, and finding and tapping what the chat screens show. */
public final class ChatScreens {
    /** Views of the chat input (ChatInputFragment's layout, ids pinned by number in the code). */
    static final int INPUT = 0x7f0d02cb;
    static final int SEND = 0x7f0d02c8;
    static final int EMOJI = 0x7f0d02cc;
    static final int MORE = 0x7f0d02c7;
    static final int MODE = 0x7f0d02c5;
    static final int RECORD = 0x7f0d02cd;
    /** The list of a chat's messages (SessionFragment). */
    static final int MESSAGES = 0x7f0d01f0;
    /** Views of a chat row. */
    static final int ROW_PROGRESS = 0x7f0d0309;
    static final int ROW_RETRY = 0x7f0d0308;
    static final int ROW_IMAGE = 0x7f0d0152;
    static final int ROW_CONTENT = 0x7f0d0304;

    private ChatScreens() {
    }

    /**
     * The app's user 甲 (13800000011), friends on the server with each of the others, logged in
     * and on the main screen with the IM relay logged in.
     */
    static Users.User loginWithFriends(AppDriver app, StubServer server, Users.User... friends) {
        Users.User a = Logins.account(server, "13800000011", "甲");
        for (Users.User f : friends) {
            server.module(ContactsModule.class).befriend(a, f);
        }
        app.launch();
        Logins.stored(app, server, "13800000011", "甲");
        app.launch();
        app.await(() -> CallManager2.ready, 30000);
        return a;
    }

    /** A text the other account's IM client sends. */
    static JsonObject send(StubServer server, Users.User from, Users.User to, String text) {
        return server.im().sendAs(from.imUserId, to.imUserId, null, 0, text, null);
    }

    /** The messages the relay holds from one account to another (to anyone: null), oldest first. */
    static List<JsonObject> sent(StubServer server, Users.User from, Users.User to) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : server.im().messages()) {
            if (from.imUserId.equals(m.get("from").getAsString()) && (to == null || !m.get("to").isJsonNull()
                    && to.imUserId.equals(m.get("to").getAsString()))) {
                out.add(m);
            }
        }
        return out;
    }

    /** The count on the unread badge of the session list row showing this text, or null when none. */
    static String badge(AppDriver app, String rowText) {
        View badge = row(app, rowText).findViewById(cn.com.dormetra.R.id.conversation_badge_view);
        return badge != null && badge.getVisibility() == View.VISIBLE ? ReflectionHelpers.getField(badge, "badgeText") : null;
    }

    /** The app's latest start of another app's activity with this action (gallery, camera), or null. */
    static Intent outside(AppDriver app, String action) {
        Intent found = null;
        for (Intent i = app.nextOutside(); i != null; i = app.nextOutside()) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }

    /** The first visible view on the top screen showing exactly this text, or null. */
    static TextView findText(AppDriver app, String text) {
        return findText(app.top().getWindow().getDecorView(), text);
    }

    static TextView findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first visible view of a type on the top screen, or null. */
    static <T extends View> T find(AppDriver app, Class<T> type) {
        return find(app.top().getWindow().getDecorView(), type);
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the top screen shows the text. */
    static TextView awaitText(AppDriver app, String text) {
        try {
            app.await(() -> findText(app, text) != null, 15000);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" on " + app.top() + ": " + app.texts());
        }
        return findText(app, text);
    }

    /** The list row (a direct child of a list) that shows the text. */
    public static View row(AppDriver app, String text) {
        View v = findText(app, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + app.top() + ": " + app.texts());
        }
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the list row that shows the text, as a finger on the row does. */
    static void tapRow(AppDriver app, String text) {
        View row = row(app, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        app.settleShort();
    }

    /** Taps the view that shows the text (or its nearest clickable parent). */
    static void tapText(AppDriver app, String text) {
        View v = findText(app, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + app.top() + ": " + app.texts());
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        app.settleShort();
    }
}
