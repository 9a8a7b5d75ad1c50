// Stand-in for the OpenIM SDK's conversation service; the SDK is not served by any registry.
// It relays through the replacement server: sending stores a message there (images and audio are
// uploaded first and travel as http URLs), history is paged from there, and while logged in a
// worker long-polls /stub/im/poll and hands new messages to the push listeners on the main thread
// (the server brings a user none of the messages the user sent).
package com.alibaba.mobileim.conversation;

import android.content.SharedPreferences;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.IYWTribePushListener;
import com.alibaba.mobileim.channel.ImRelay;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.login.IYWConnectionListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class YWConversationService {
    private static final int POLL_WAIT_MS = 25000;
    private static final String P2P_PREFIX = "p2p:";
    private static final String TRIBE_PREFIX = "tribe:";

    private final ImRelay relay;
    private final YWConversationCreater creater = new YWConversationCreater(this);
    private final Map<String, YWConversation> conversations = new ConcurrentHashMap<String, YWConversation>();
    private final List<IYWP2PPushListener> p2pListeners = new CopyOnWriteArrayList<IYWP2PPushListener>();
    private final List<IYWTribePushListener> tribeListeners = new CopyOnWriteArrayList<IYWTribePushListener>();
    private Thread pollThread;
    private long memorySince;

    public YWConversationService(ImRelay relay) {
        this.relay = relay;
    }

    public void addP2PPushListener(IYWP2PPushListener listener) {
        p2pListeners.add(listener);
    }

    public void addTribePushListener(IYWTribePushListener listener) {
        tribeListeners.add(listener);
    }

    public YWConversationCreater getConversationCreater() {
        return creater;
    }

    public YWConversation getConversationByUserId(String userId) {
        return getConversationByConversationId(P2P_PREFIX + userId);
    }

    public YWConversation getTribeConversation(long tribeId) {
        return getConversationByConversationId(TRIBE_PREFIX + tribeId);
    }

    public YWConversation getConversationByConversationId(String id) {
        if (id == null) {
            return null;
        }
        YWConversation c = conversations.get(id);
        if (c == null) {
            if (id.startsWith(P2P_PREFIX)) {
                String peer = id.substring(P2P_PREFIX.length());
                c = new YWConversation(this, id, YWConversationType.P2P,
                        new YWP2PConversationBody(YWContactFactory.createAPPContactImpl(peer, relay.appKey)), peer, 0);
            } else if (id.startsWith(TRIBE_PREFIX)) {
                long tribeId;
                try {
                    tribeId = Long.parseLong(id.substring(TRIBE_PREFIX.length()));
                } catch (NumberFormatException e) {
                    return null;
                }
                c = new YWConversation(this, id, YWConversationType.Tribe,
                        new YWTribeConversationBody(new YWTribe(tribeId)), null, tribeId);
            } else {
                return null;
            }
            conversations.put(id, c);
        }
        return c;
    }

    void send(final YWConversation conversation, final YWMessage message, final long timeoutSeconds,
            final IWxCallback callback) {
        relay.execute(new Runnable() {
            @Override
            public void run() {
                int timeoutMs = (int) Math.max(1000, Math.min(Integer.MAX_VALUE, timeoutSeconds * 1000));
                try {
                    JSONObject extra = null;
                    if (message.subType == 1 && message.filePath != null) {
                        String original = relay.upload(message.filePath, message.mime, timeoutMs);
                        String thumb = message.thumbPath == null || message.thumbPath.equals(message.filePath)
                                ? original : relay.upload(message.thumbPath, message.mime, timeoutMs);
                        message.content = original;
                        message.body.content = thumb;
                        extra = new JSONObject().put("thumb", thumb).put("width", message.width)
                                .put("height", message.height).put("size", message.size);
                        message.filePath = null;
                    } else if (message.subType == 2 && message.filePath != null) {
                        String url = relay.upload(message.filePath, message.mime, timeoutMs);
                        message.content = url + "?suffix=" + message.mime + "&duration=" + message.durationSeconds
                                + "&mediaSize=" + message.size;
                        message.body.content = message.content;
                        message.filePath = null;
                    }
                    JSONObject request = new JSONObject();
                    request.put("to", conversation.peer == null ? JSONObject.NULL : conversation.peer);
                    request.put("tribeId", conversation.type == YWConversationType.Tribe
                            ? (Object) conversation.tribeId : JSONObject.NULL);
                    request.put("type", message.subType);
                    request.put("content", message.content);
                    if (extra != null) {
                        request.put("extra", extra);
                    }
                    JSONObject reply = relay.postJson("/stub/im/send", request, timeoutMs);
                    message.msgId = reply.getLong("msgId");
                    message.timeInMillisecond = reply.optLong("time", System.currentTimeMillis());
                    message.authorUserId = relay.userId;
                    message.conversationId = conversation.id;
                    if (extra != null) {
                        message.body.extraData = extra.toString();
                    }
                    ImRelay.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(message);
                        }
                    });
                } catch (final Exception e) {
                    fail(callback, e);
                }
            }
        });
    }

    void loadHistory(final YWConversation conversation, final boolean more, final int count,
            final List<YWMessage> into, final IWxCallback callback) {
        relay.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long before = more && !into.isEmpty() ? into.get(0).msgId : 0;
                    String query = conversation.type == YWConversationType.Tribe
                            ? "tribeId=" + conversation.tribeId : "peer=" + ImRelay.encode(conversation.peer);
                    JSONArray page = new JSONArray(relay.call("GET",
                            "/stub/im/history?" + query + "&before=" + before + "&count=" + count, null, null, 30000));
                    List<YWMessage> older = new ArrayList<YWMessage>();
                    for (int i = 0; i < page.length(); i++) {
                        older.add(parse(page.getJSONObject(i)));
                    }
                    into.addAll(0, older);
                    ImRelay.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(into);
                        }
                    });
                } catch (Exception e) {
                    fail(callback, e);
                }
            }
        });
    }

    /** Starts the long poll (once); it runs while the relay holds a session. */
    public synchronized void startPolling() {
        if (pollThread != null && pollThread.isAlive()) {
            return;
        }
        pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                poll();
            }
        }, "im-poll");
        pollThread.setDaemon(true);
        pollThread.start();
    }

    private void poll() {
        boolean connected = true;
        String user = relay.userId;
        long since = loadSince(user);
        while (relay.session != null) {
            if (!user.equals(relay.userId)) {
                user = relay.userId;
                since = loadSince(user);
            }
            try {
                JSONArray list = new JSONArray(relay.call("GET",
                        "/stub/im/poll?since=" + since + "&wait=" + POLL_WAIT_MS, null, null, POLL_WAIT_MS + 15000));
                if (!connected) {
                    connected = true;
                    for (IYWConnectionListener l : relay.connectionListeners) {
                        notifyConnection(l, 0, null);
                    }
                }
                for (int i = 0; i < list.length(); i++) {
                    YWMessage m = parse(list.getJSONObject(i));
                    since = Math.max(since, m.msgId);
                    push(m);
                }
                saveSince(user, since);
            } catch (ImRelay.StatusException e) {
                if (e.status == 401) {
                    // the server no longer knows this session
                    relay.session = null;
                    for (IYWConnectionListener l : relay.connectionListeners) {
                        notifyConnection(l, 401, e.getMessage());
                    }
                } else {
                    connected = pause(connected);
                }
            } catch (Exception e) {
                connected = pause(connected);
            }
        }
    }

    private boolean pause(boolean connected) {
        if (connected) {
            for (IYWConnectionListener l : relay.connectionListeners) {
                notifyConnection(l, -1, null);
            }
        }
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return false;
    }

    /** code 0: reconnected; -1: reconnecting; else disconnected with that code */
    private static void notifyConnection(final IYWConnectionListener listener, final int code, final String info) {
        ImRelay.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    listener.onReConnected();
                } else if (code == -1) {
                    listener.onReConnecting();
                } else {
                    listener.onDisconnect(code, info);
                }
            }
        });
    }

    private void push(final YWMessage m) {
        final YWConversation c = getConversationByConversationId(m.conversationId);
        ImRelay.runOnMain(new Runnable() {
            @Override
            public void run() {
                List<YWMessage> one = Collections.singletonList(m);
                if (c.type == YWConversationType.Tribe) {
                    YWTribe tribe = ((YWTribeConversationBody) c.body).getTribe();
                    for (IYWTribePushListener l : tribeListeners) {
                        l.onPushMessage(tribe, one);
                    }
                } else {
                    for (IYWP2PPushListener l : p2pListeners) {
                        l.onPushMessage(YWContactFactory.createAPPContactImpl(m.authorUserId, relay.appKey), one);
                    }
                }
            }
        });
    }

    /** A stored message of the server: {"msgId","from","to","tribeId","type","content","extra","time"}. */
    private YWMessage parse(JSONObject o) {
        YWMessage m = new YWMessage();
        m.msgId = o.optLong("msgId");
        m.authorUserId = o.optString("from", "");
        m.subType = o.optInt("type");
        m.content = o.isNull("content") ? "" : o.optString("content", "");
        m.timeInMillisecond = o.optLong("time", System.currentTimeMillis());
        if (!o.isNull("tribeId")) {
            m.conversationId = TRIBE_PREFIX + o.optLong("tribeId");
        } else {
            String to = o.isNull("to") ? "" : o.optString("to", "");
            m.conversationId = P2P_PREFIX + (m.authorUserId.equals(relay.userId) ? to : m.authorUserId);
        }
        JSONObject extra = o.optJSONObject("extra");
        m.body.extraData = extra == null ? null : extra.toString();
        m.body.content = extra != null && extra.has("thumb") ? extra.optString("thumb") : m.content;
        m.body.summary = m.subType == 0 ? m.content : "";
        return m;
    }

    /** The id of the last message polled for a user, kept across restarts. */
    private long loadSince(String user) {
        if (ImRelay.application == null) {
            return memorySince;
        }
        return ImRelay.application.getSharedPreferences("im_relay", 0).getLong("since_" + user, 0);
    }

    private void saveSince(String user, long since) {
        memorySince = since;
        if (ImRelay.application != null) {
            SharedPreferences prefs = ImRelay.application.getSharedPreferences("im_relay", 0);
            prefs.edit().putLong("since_" + user, since).apply();
        }
    }

    private static void fail(final IWxCallback callback, Exception e) {
        final int code = e instanceof ImRelay.StatusException ? ((ImRelay.StatusException) e).status : -1;
        final String info = String.valueOf(e.getMessage());
        ImRelay.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, info);
            }
        });
    }
}
