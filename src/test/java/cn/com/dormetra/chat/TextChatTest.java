package cn.com.dormetra.chat;

import static cn.com.dormetra.chat.ChatScreens.awaitText;
import static cn.com.dormetra.chat.ChatScreens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.phonecall.im.YTX.EmojiGrid;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.StubServer;
import stubserver.Users;

/** Text and emoji, sent and received between two accounts. */
@RunWith(RobolectricTestRunner.class)
public class TextChatTest {

    @Test
    public void textWithEmojiIsSentStoredAndAnswered() {
        StubServer server = StubServer.start();
        AppDriver app = new AppDriver();
        Users.User b = Logins.account(server, "13800000022", "乙");
        Users.User a = ChatScreens.loginWithFriends(app, server, b);

        // 乙 writes first; 甲 opens the chat from the session list
        ChatScreens.send(server, b, a, "在吗");
        awaitText(app, "在吗");
        ChatScreens.tapRow(app, "在吗");
        assertTrue(app.top() instanceof SessionActivity);

        // a word typed into the box, then an emoji from the emoji panel
        app.click(ChatScreens.INPUT);
        app.type(ChatScreens.INPUT, "早上好");
        app.click(ChatScreens.EMOJI);
        EmojiGrid grid = find(app, EmojiGrid.class);
        // 80 emojis fill exactly 4 pages of 20, with no empty page after them
        assertEquals(4, find(app, ViewPager.class).getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        String typed = ((EditText) app.view(ChatScreens.INPUT)).getText().toString();
        assertTrue(typed, typed.contains("早上好") && typed.contains("\uD83D\uDE00"));
        app.click(ChatScreens.SEND);

        // 乙's client gets it; 甲's row is stored as sent (no spinner, no retry)
        app.await(() -> ChatScreens.sent(server, a, b).size() == 1, 15000);
        List<JsonObject> got = ChatScreens.sent(server, a, b);
        assertEquals(typed, got.get(0).get("content").getAsString());
        View row = ChatScreens.row(app, typed);
        app.await(() -> row.findViewById(ChatScreens.ROW_PROGRESS).getVisibility() == View.GONE, 10000);
        assertEquals(View.GONE, row.findViewById(ChatScreens.ROW_RETRY).getVisibility());
        assertEquals("", ((EditText) app.view(ChatScreens.INPUT)).getText().toString());

        // 乙 answers into the open chat
        ChatScreens.send(server, b, a, "早，吃了吗\uD83D\uDE03");
        awaitText(app, "早，吃了吗\uD83D\uDE03");
    }
}
