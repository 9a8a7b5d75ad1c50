package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The IM relay for the com.alibaba.mobileim stand-in (/stub/im/*, no app token; an IM session
 * instead). IM accounts are the ones /contact/user/display issues (tp_info). A tribe is the IM
 * group of an app group (tribe(groupId, members)).
 */
public final class ImModule implements Module {

    public static final String SESSION_HEADER = "X-IM-Session";
    private static final long MAX_WAIT_MS = 60_000;

    private static final class Message {
        final long msgId;
        final String from;
        final String to;
        final Long tribeId;
        final int type;
        final String content;
        final JsonElement extra;
        final long time = StubServer.now();

        Message(long msgId, String from, String to, Long tribeId, int type, String content, JsonElement extra) {
            this.msgId = msgId;
            this.from = from;
            this.to = to;
            this.tribeId = tribeId;
            this.type = type;
            this.content = content;
            this.extra = extra;
        }

        JsonObject json() {
            return Json.obj("msgId", msgId, "from", from, "to", to, "tribeId", tribeId, "type", type,
                    "content", content, "extra", extra == null ? JsonNull.INSTANCE : extra, "time", time);
        }
    }

    private StubServer server;
    private final Map<String, String> sessions = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<Long, Set<String>> tribes = new HashMap<>();
    private final Map<String, Long> groupTribes = new HashMap<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private long nextMsg = 1;
    private long nextTribe = 100001;
    private long nextMedia = 1;
    private int sendsToFail;

    @Override
    public void register(StubServer s) {
        server = s;

        s.open("POST", "/stub/im/login", c -> {
            JsonObject b = c.obj();
            String userId = Json.str(b, "userId");
            if (!server.users().checkImPassword(userId, Json.str(b, "password"))) {
                throw new Fail(401, new JsonObject());
            }
            String session = Users.randomText(24);
            synchronized (this) {
                sessions.put(session, userId);
            }
            return Reply.json(Json.obj("session", session));
        });

        s.open("POST", "/stub/im/send", c -> {
            String me = session(c);
            synchronized (this) {
                if (sendsToFail > 0) {
                    sendsToFail--;
                    throw new Fail(503, new JsonObject());
                }
            }
            JsonObject b = c.obj();
            Message m = send(me, Json.str(b, "to"), Json.str(b, "tribeId"), (int) Json.num(b, "type", 0),
                    Json.str(b, "content"), b.has("extra") ? b.get("extra") : null);
            return Reply.json(Json.obj("msgId", m.msgId, "time", m.time));
        });

        s.open("GET", "/stub/im/poll", c -> {
            String me = session(c);
            long since = c.queryLong("since", 0);
            long wait = Math.min(Math.max(c.queryLong("wait", 0), 0), MAX_WAIT_MS);
            return Reply.json(poll(me, since, wait));
        });

        s.open("GET", "/stub/im/history", c -> {
            String me = session(c);
            String peer = c.query("peer");
            String tribe = c.query("tribeId");
            long before = c.queryLong("before", 0);
            int count = (int) c.queryLong("count", 20);
            if ((peer == null) == (tribe == null) || count < 0) {
                throw new Fail(400, new JsonObject());
            }
            return Reply.json(history(me, peer, tribe == null ? null : parseTribe(tribe), before, count));
        });

        s.open("POST", "/stub/im/media", c -> {
            session(c);
            String ext = c.query("ext");
            if (ext == null || !ext.matches("[A-Za-z0-9]{1,8}")) {
                throw new Fail(400, new JsonObject());
            }
            return Reply.json(Json.obj("url", media(c.bytes(), ext)));
        });

        s.open("GET", "/stub/im/media/{name}", c -> {
            String name = c.param("name");
            byte[] data;
            synchronized (this) {
                data = media.get(name);
            }
            if (data == null) {
                throw new Fail(404);
            }
            return Reply.bytes(contentType(name), data);
        });
    }

    // ---- API for the group module and tests ----

    /** Creates the tribe of an app group, or updates its members; returns the tribe id (the group's chatid). */
    public synchronized long tribe(String groupId, Collection<Long> memberUids) {
        Long id = groupTribes.get(groupId);
        if (id == null) {
            id = nextTribe++;
            groupTribes.put(groupId, id);
        }
        Set<String> members = new LinkedHashSet<>();
        for (Long uid : memberUids) {
            members.add(Users.IM_PREFIX + uid);
        }
        tribes.put(id, members);
        notifyAll();
        return id;
    }

    /** Sends as a user, as that user's IM client does through /stub/im/send (to a user, or to a tribe when tribeId is set). */
    public JsonObject sendAs(String fromImUser, String toImUser, Long tribeId, int type, String content, JsonObject extra) {
        return send(fromImUser, toImUser, tribeId == null ? null : String.valueOf(tribeId), type, content, extra).json();
    }

    /** The next count sends (/stub/im/send) fail with 503, as a relay out of service does. */
    public synchronized void failNextSends(int count) {
        sendsToFail = count;
    }

    /** Stores media as /stub/im/media does; returns the URL it is served under. */
    public synchronized String media(byte[] data, String ext) {
        String name = "m" + (nextMedia++) + Users.randomText(8) + "." + ext.toLowerCase();
        media.put(name, data);
        return "http://" + StubServer.HOST + ":" + StubServer.HTTP_PORT + "/stub/im/media/" + name;
    }

    /** The tribe id of an app group, or null. */
    public synchronized Long tribeOf(String groupId) {
        return groupTribes.get(groupId);
    }

    public synchronized void removeTribe(String groupId) {
        Long id = groupTribes.remove(groupId);
        if (id != null) {
            tribes.remove(id);
        }
    }

    /** Every stored message, oldest first (as the relay sends them). */
    public synchronized List<JsonObject> messages() {
        List<JsonObject> list = new ArrayList<>();
        for (Message m : messages) {
            list.add(m.json());
        }
        return list;
    }

    // ----

    private synchronized String session(Req c) {
        String header = c.header(SESSION_HEADER);
        String me = header == null ? null : sessions.get(header);
        if (me == null) {
            throw new Fail(401, new JsonObject());
        }
        return me;
    }

    private static Long parseTribe(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new Fail(400, new JsonObject());
        }
    }

    private synchronized Message send(String me, String to, String tribe, int type, String content, JsonElement extra) {
        Long tribeId = tribe == null || tribe.isEmpty() ? null : parseTribe(tribe);
        if (tribeId != null) {
            Set<String> members = tribes.get(tribeId);
            if (members == null) {
                throw new Fail(404, new JsonObject());
            }
            if (!members.contains(me)) {
                throw new Fail(403, new JsonObject());
            }
            to = null;
        } else if (to == null || server.users().byImUser(to) == null) {
            throw new Fail(404, new JsonObject());
        }
        Message m = new Message(nextMsg++, me, to, tribeId, type, content == null ? "" : content,
                extra == null || extra.isJsonNull() ? null : extra);
        messages.add(m);
        notifyAll();
        return m;
    }

    private boolean isFor(Message m, String me) {
        if (me.equals(m.from)) {
            return false;
        }
        if (m.tribeId != null) {
            Set<String> members = tribes.get(m.tribeId);
            return members != null && members.contains(me);
        }
        return me.equals(m.to);
    }

    private synchronized JsonArray poll(String me, long since, long waitMs) throws InterruptedException {
        long end = StubServer.now() + waitMs;
        while (true) {
            JsonArray out = new JsonArray();
            for (Message m : messages) {
                if (m.msgId > since && isFor(m, me)) {
                    out.add(m.json());
                }
            }
            long left = end - StubServer.now();
            if (out.size() > 0 || left <= 0) {
                return out;
            }
            wait(left);
        }
    }

    private synchronized JsonArray history(String me, String peer, Long tribeId, long before, int count) {
        if (tribeId != null) {
            Set<String> members = tribes.get(tribeId);
            if (members == null || !members.contains(me)) {
                throw new Fail(403, new JsonObject());
            }
        }
        List<Message> found = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && found.size() < count; i--) {
            Message m = messages.get(i);
            if (before > 0 && m.msgId >= before) {
                continue;
            }
            boolean match = tribeId != null
                    ? tribeId.equals(m.tribeId)
                    : m.tribeId == null && ((me.equals(m.from) && peer.equals(m.to)) || (peer.equals(m.from) && me.equals(m.to)));
            if (match) {
                found.add(0, m);
            }
        }
        JsonArray out = new JsonArray();
        for (Message m : found) {
            out.add(m.json());
        }
        return out;
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "amr":
                return "audio/amr";
            default:
                return "application/octet-stream";
        }
    }
}
