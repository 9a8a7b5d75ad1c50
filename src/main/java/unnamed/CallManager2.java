package unnamed;

import cn.com.dormetra.SessionNotifier;
import cn.com.dormetra.phonecall.ChatMessage;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Contact;

/**
 * The chat code's front to the IM SDK: logs in through OpenImAdapter, sends through it, and
 * raises the notification for a message it received.
 */
public final class CallManager2 {
    /** Logged in to IM; incoming messages are handled only then. */
    public static boolean ready = false;
    /** Logged in to IM; sending is offered only then. */
    public static boolean imAvailable = false;

    private CallManager2() {
    }

    public static void init() {
        OpenImAdapter.login();
    }

    public static void sendText(String text, ChatSession session, HttpApi.ResultCallback callback) {
        OpenImAdapter.sendTextMessage(session, text, callback);
    }

    public static void sendImage(String path, ChatSession session, HttpApi.ResultCallback callback) {
        OpenImAdapter.sendImageMessage(String.valueOf(Contact.self.getContactId()), path, session, callback);
    }

    public static void sendVoice(String path, int durationMs, ChatSession session, HttpApi.ResultCallback callback) {
        OpenImAdapter.sendAudioMessage(path, durationMs, session, callback);
    }

    /** A received message, already stored: notifies it while unread. */
    public static void dispatchMessage(ChatMessage message) {
        if (message.isUnread()) {
            SessionNotifier.show(message.getSession(), message.getSender(), message.getDisplayText(false), true, true);
        }
    }
}
