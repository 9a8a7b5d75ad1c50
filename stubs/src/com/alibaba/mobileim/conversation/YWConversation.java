// Stand-in for the OpenIM SDK's conversation (with one person or one tribe), its message sender and
// its message loader; the SDK is not served by any registry. Messages go through the replacement
// server (see YWConversationService).
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class YWConversation {
    final YWConversationService service;
    final String id;
    final YWConversationType type;
    final YWConversationBody body;
    /** the peer's user id (P2P) */
    final String peer;
    /** the tribe id (Tribe) */
    final long tribeId;
    private final MessageSender sender = new MessageSender();
    private final MessageLoader loader = new MessageLoader();

    YWConversation(YWConversationService service, String id, YWConversationType type, YWConversationBody body,
            String peer, long tribeId) {
        this.service = service;
        this.id = id;
        this.type = type;
        this.body = body;
        this.peer = peer;
        this.tribeId = tribeId;
    }

    public YWConversationType getConversationType() {
        return type;
    }

    public YWConversationBody getConversationBody() {
        return body;
    }

    public MessageSender getMessageSender() {
        return sender;
    }

    public MessageLoader getMessageLoader() {
        return loader;
    }

    public final class MessageSender {
        /** Stores the message on the server; the callback gets the message, which then has its id. */
        public void sendMessage(YWMessage message, long timeoutSeconds, IWxCallback callback) {
            service.send(YWConversation.this, message, timeoutSeconds, callback);
        }
    }

    public final class MessageLoader {
        /** Held history, oldest first; the list returned by loadMessage grows with loadMoreMessage. */
        private final List<YWMessage> messages = new CopyOnWriteArrayList<YWMessage>();
        private int pageSize = 20;

        /** Returns the live list at once; the newest count messages are added to it, then the callback runs. */
        public List<YWMessage> loadMessage(int count, IWxCallback callback) {
            pageSize = count;
            messages.clear();
            service.loadHistory(YWConversation.this, false, count, messages, callback);
            return messages;
        }

        /** Adds the page before the oldest held message to the front of the list, then the callback runs. */
        public void loadMoreMessage(IWxCallback callback) {
            service.loadHistory(YWConversation.this, true, pageSize, messages, callback);
        }
    }
}
