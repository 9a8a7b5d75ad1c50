package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The push WebSocket (/push/subscribe, and /mhconfpush/subscribe per conference): identify_req
 * with the Basic token, heartbeat, notify_req to users (kept until acked with notify_res, and
 * sent again when the user identifies anew), pub_req relayed between users.
 */
public final class Push extends WebSocketServer {

    private static final class Client {
        final String path;
        final boolean tls;
        Users.User user;
        String token;
        String confId;
        String platform;

        Client(String path, boolean tls) {
            this.path = path;
            this.tls = tls;
        }
    }

    private final Users users;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;
    private final List<WebSocket> sockets = new ArrayList<>();
    /** Per user id: notify_req frames not yet acked, by event id, oldest first. */
    private final Map<Long, LinkedHashMap<String, String>> pending = new HashMap<>();
    private long nextId = 1;

    Push(InetSocketAddress address, Users users) {
        super(address);
        this.users = users;
        setReuseAddr(true);
        setDaemon(true);
        // its lost-connection check reads System.nanoTime, which Robolectric fakes; the app beats itself
        setConnectionLostTimeout(0);
    }

    void startAndWait() throws Exception {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("push server did not start");
        }
        if (startError != null) {
            throw startError;
        }
    }

    void shutdown() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- API for modules and tests ----

    /** Told each notify a user publishes (pub_req), per receiver: a module may play the receiving end. */
    public interface PublishListener {
        void published(long from, long to, JsonObject notify);
    }

    private final List<PublishListener> publishListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    public void addPublishListener(PublishListener listener) {
        publishListeners.add(listener);
    }

    /**
     * Sends event `name` with `body` to the user's push sockets (kept until acked); returns the
     * event id. The app hands `body` to the event's listeners ("mx.conf3.arrayNotify": an array of
     * {name, body}); with a null body they get the event object itself.
     */
    public String push(long uid, String name, JsonElement body) {
        return push(uid, name, body, null);
    }

    public synchronized String push(long uid, String name, JsonElement body, String from) {
        JsonObject event = new JsonObject();
        event.addProperty("name", name);
        if (from != null) {
            event.addProperty("from", from);
            event.add("headers", Json.obj("from", from));
        }
        if (body != null) {
            event.add("body", body);
        }
        return enqueue(uid, event);
    }

    /** Sends event `name` with `body` to the user's sockets identified for the conference; returns how many. */
    public synchronized int pushConf(String confId, long uid, String name, JsonElement body) {
        JsonObject event = new JsonObject();
        event.addProperty("id", "n" + nextId++);
        event.addProperty("name", name);
        if (body != null) {
            event.add("body", body);
        }
        String frame = Json.obj("type", "notify_req", "event", event).toString();
        int n = 0;
        for (WebSocket ws : sockets) {
            Client cl = ws.getAttachment();
            if (cl.user != null && cl.user.id == uid && confId.equals(cl.confId)) {
                send(ws, frame);
                n++;
            }
        }
        return n;
    }

    /** Whether the user has an identified /push/subscribe socket. */
    public synchronized boolean isOnline(long uid) {
        return !coreSockets(uid).isEmpty();
    }

    /** Whether the user has an identified /push/subscribe socket that came over TLS (wss). */
    public synchronized boolean isOnlineOverTls(long uid) {
        for (WebSocket ws : coreSockets(uid)) {
            if (((Client) ws.getAttachment()).tls) {
                return true;
            }
        }
        return false;
    }

    /** Conference ids the user's identified /mhconfpush sockets are subscribed to. */
    public synchronized List<String> confSubscriptions(long uid) {
        List<String> ids = new ArrayList<>();
        for (WebSocket ws : sockets) {
            Client cl = ws.getAttachment();
            if (cl.user != null && cl.user.id == uid && cl.confId != null) {
                ids.add(cl.confId);
            }
        }
        return ids;
    }

    /** Closes the sockets identified with this token (a newer login replaced it). */
    void closeToken(String token) {
        List<WebSocket> toClose = new ArrayList<>();
        synchronized (this) {
            for (WebSocket ws : sockets) {
                Client cl = ws.getAttachment();
                if (token.equals(cl.token)) {
                    toClose.add(ws);
                }
            }
        }
        for (WebSocket ws : toClose) {
            ws.close(1000, "logged in on another device");
        }
    }

    // ---- socket events ----

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        int q = path.indexOf('?');
        path = q < 0 ? path : path.substring(0, q);
        conn.setAttachment(new Client(path, "https".equals(handshake.getFieldValue("X-Forwarded-Proto"))));
        StubServer.log("push " + path + " opened");
        if (!path.equals("/push/subscribe") && !path.equals("/mhconfpush/subscribe")) {
            conn.close(1008, "unknown path");
            return;
        }
        synchronized (this) {
            sockets.add(conn);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (this) {
            sockets.remove(conn);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        } else {
            StubServer.log("push socket error: " + ex);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Client cl = conn.getAttachment();
        JsonObject msg;
        try {
            JsonElement e = Json.parse(text);
            msg = e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            msg = null;
        }
        String type = msg == null ? null : Json.str(msg, "type");
        if (type == null) {
            StubServer.log("push: bad frame " + text);
            return;
        }
        switch (type) {
            case "identify_req":
                identify(conn, cl, msg);
                break;
            case "heartbeat":
                send(conn, Json.obj("type", "heartbeat_res").toString());
                break;
            case "notify_res":
                acked(cl, Json.str(msg, "id"));
                break;
            case "pub_req":
                publish(conn, cl, msg);
                break;
            default:
                StubServer.log("push: unknown frame type " + type);
                break;
        }
    }

    private void identify(WebSocket conn, Client cl, JsonObject msg) {
        String token = Users.tokenOf(Json.str(msg, "token"));
        int code = 200;
        Users.User user = null;
        try {
            user = users.check(Json.str(msg, "token"));
        } catch (Fail f) {
            code = f.reply.status;
        }
        String confId = Json.str(msg, "confid");
        if (code == 200 && cl.path.equals("/mhconfpush/subscribe") && (confId == null || confId.isEmpty())) {
            code = 400;
        }
        StubServer.log("push " + cl.path + " identify " + (user != null ? user.id : "?") + " -> " + code);
        synchronized (this) {
            cl.user = code == 200 ? user : null;
            cl.token = code == 200 ? token : null;
            cl.confId = code == 200 && cl.path.equals("/mhconfpush/subscribe") ? confId : null;
            cl.platform = Json.str(msg, "platform");
            send(conn, Json.obj("type", "identify_res", "response", Json.obj("code", code)).toString());
            if (code == 200 && cl.confId == null) {
                LinkedHashMap<String, String> queue = pending.get(user.id);
                if (queue != null) {
                    for (String frame : queue.values()) {
                        send(conn, frame);
                    }
                }
            }
        }
    }

    private synchronized void acked(Client cl, String id) {
        if (cl.user != null && id != null) {
            LinkedHashMap<String, String> queue = pending.get(cl.user.id);
            if (queue != null) {
                queue.remove(id);
            }
        }
    }

    /**
     * {type: pub_req, id, event: {receivers: [uid...], notify: {name, pub_type online|any, ...}}}:
     * each receiver gets notify_req with the notify fields, headers.from = the sender's id.
     * "online" reaches only connected receivers; "any" is kept until acked.
     */
    private synchronized void publish(WebSocket conn, Client cl, JsonObject msg) {
        String id = Json.str(msg, "id");
        JsonObject event = msg.has("event") && msg.get("event").isJsonObject() ? msg.getAsJsonObject("event") : null;
        JsonObject notify = event != null && event.has("notify") && event.get("notify").isJsonObject()
                ? event.getAsJsonObject("notify") : null;
        int code = 200;
        if (cl.user == null) {
            code = 401;
        } else if (notify == null || Json.str(notify, "name") == null || !event.has("receivers")
                || !event.get("receivers").isJsonArray()) {
            code = 400;
        } else {
            String from = String.valueOf(cl.user.id);
            boolean keep = "any".equals(Json.str(notify, "pub_type"));
            for (JsonElement r : event.getAsJsonArray("receivers")) {
                long uid;
                try {
                    uid = Long.parseLong(r.getAsString());
                } catch (RuntimeException e) {
                    continue;
                }
                for (PublishListener l : publishListeners) {
                    l.published(cl.user.id, uid, notify.deepCopy());
                }
                JsonObject relayed = notify.deepCopy();
                relayed.addProperty("from", from);
                relayed.add("headers", Json.obj("from", from));
                if (keep) {
                    enqueue(uid, relayed);
                } else {
                    relayed.addProperty("id", "n" + nextId++);
                    String frame = Json.obj("type", "notify_req", "event", relayed).toString();
                    for (WebSocket ws : coreSockets(uid)) {
                        send(ws, frame);
                    }
                }
            }
        }
        send(conn, Json.obj("type", "pub_res", "id", id, "response", Json.obj("code", code)).toString());
    }

    private String enqueue(long uid, JsonObject event) {
        String id = "n" + nextId++;
        event.addProperty("id", id);
        String frame = Json.obj("type", "notify_req", "event", event).toString();
        pending.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(id, frame);
        for (WebSocket ws : coreSockets(uid)) {
            send(ws, frame);
        }
        return id;
    }

    private List<WebSocket> coreSockets(long uid) {
        List<WebSocket> list = new ArrayList<>();
        for (WebSocket ws : sockets) {
            Client cl = ws.getAttachment();
            if (cl.user != null && cl.user.id == uid && cl.confId == null) {
                list.add(ws);
            }
        }
        return list;
    }

    private static void send(WebSocket ws, String frame) {
        try {
            ws.send(frame);
        } catch (RuntimeException e) {
            StubServer.log("push: send failed: " + e);
        }
    }
}
