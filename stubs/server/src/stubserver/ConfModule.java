package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Conferences (the PGM server, /cxf/confs3/...). Every call, 1:1 included, is a conference whose
 * SIP number is its id: members dial it (POST /stub/sip/invite) or the server calls them after
 * /callme, and a connected call puts the member in the conference. State changes reach the
 * members' push sockets as mx.conf3.* events: ginfo and endconf carry the conference info,
 * member a member frame, members the member id set, afs the floor list, mss the stream selection,
 * invite an invitation.
 *
 * A 1:1 conference (no group) ends when a member's call ends; a group conference ends by DELETE
 * or when its last member in the conference leaves.
 */
public final class ConfModule implements Module {

    /** A conference member as the member frames show it. */
    static final class Mbr {
        final long uid;
        final int mid;
        String name;
        boolean mute;
        long tft;
        boolean ol;
        int vs = 2;
        String cause = "INVITING";
        String mbrType = "NORMAL";
        String callId;
        /** Whether a member's client ever set "mute" (POST .../members/mute). */
        boolean muteSet;
        /** Whether the member was sent an invitation (mx.conf3.invite). */
        boolean invited;

        Mbr(long uid, int mid, String name) {
            this.uid = uid;
            this.mid = mid;
            this.name = name == null ? "" : name;
        }

        JsonObject frame() {
            JsonObject o = Json.obj("uid", String.valueOf(uid), "mid", mid, "name", name, "mute", mute,
                    "tft", tft, "ol", ol, "vs", vs, "mbrType", mbrType);
            if (cause != null) {
                o.addProperty("cause", cause);
            }
            return o;
        }
    }

    static final class Conf {
        final String id;
        final long creator;
        final String gid;
        final long startTime = StubServer.now();
        int v = 1;
        boolean start = true;
        String mode = "FREE";
        int chair = -1;
        int ppt = 0;
        int callSpeaker = -1;
        boolean timeout = false;
        JsonObject controlInfo;
        int membersV = 1;
        int afsV = 0;
        int mssV = 0;
        final Map<Integer, Long> afs = new LinkedHashMap<>();
        final Map<Integer, Mbr> members = new LinkedHashMap<>();
        int nextMid = 1;
        boolean everOnline;

        Conf(String id, long creator, String gid) {
            this.id = id;
            this.creator = creator;
            this.gid = gid == null ? "" : gid;
        }

        Mbr byUid(long uid) {
            for (Mbr m : members.values()) {
                if (m.uid == uid) {
                    return m;
                }
            }
            return null;
        }

        Mbr add(long uid, String name) {
            Mbr m = byUid(uid);
            if (m == null) {
                m = new Mbr(uid, nextMid++, name);
                members.put(m.mid, m);
                membersV++;
            }
            return m;
        }

        /**
         * The conference info as the member uid gets it. "inviter" is the other party of a 1:1 call
         * (the app looks the chat session up by it and logs the call under it), else the creator.
         */
        JsonObject ginfo(long uid) {
            long inviter = creator;
            if (gid.isEmpty()) {
                for (Mbr m : members.values()) {
                    if (m.uid != uid) {
                        inviter = m.uid;
                        break;
                    }
                }
            }
            JsonObject o = Json.obj("v", v, "id", id, "gid", gid, "chair", chair, "start", start, "ppt", ppt,
                    "pptInfo", "", "uri", "sip:" + id + "@" + StubServer.HOST, "mode", mode,
                    "callSpeaker", callSpeaker, "inviter", inviter, "timeout", timeout,
                    "startTime", startTime);
            if (controlInfo != null) {
                o.add("controlInfo", controlInfo);
            }
            return o;
        }

        JsonObject memberSet() {
            JsonArray set = new JsonArray();
            for (Mbr m : members.values()) {
                set.add(m.frame());
            }
            JsonObject o = Json.obj("v", membersV);
            o.add("set", set);
            return o;
        }

        JsonObject floor() {
            JsonArray list = new JsonArray();
            for (Map.Entry<Integer, Long> e : afs.entrySet()) {
                list.add(Json.obj("mid", e.getKey(), "applyTS", e.getValue()));
            }
            JsonObject o = Json.obj("id", id, "v", afsV);
            o.add("afs", list);
            return o;
        }
    }

    private StubServer server;
    private final Map<String, Conf> confs = new HashMap<>();
    private long nextConf = 8000001;

    @Override
    public void register(StubServer s) {
        server = s;

        s.route("POST", "/cxf/confs3", c -> {
            Conf conf = create(c.user().id, c.obj());
            return Reply.json(ginfo(conf, c.user().id));
        });

        s.route("POST", "/cxf/confs3/queryconf", c -> {
            JsonObject out = new JsonObject();
            for (JsonElement e : c.array()) {
                String gid = e.getAsString();
                synchronized (this) {
                    for (Conf conf : confs.values()) {
                        if (!gid.isEmpty() && gid.equals(conf.gid)) {
                            out.addProperty(gid, conf.id);
                        }
                    }
                }
            }
            return Reply.json(out);
        });

        s.route("GET", "/cxf/confs3/{id}", c -> {
            String param = c.query("param");
            synchronized (this) {
                Conf conf = conf(c);
                JsonObject out = new JsonObject();
                out.add("ginfo", conf.ginfo(c.user().id));
                if (param != null && param.contains("MEMBERS")) {
                    out.add("members", conf.memberSet());
                }
                if (param != null && param.contains("AFS")) {
                    out.add("afs", conf.floor());
                }
                if (param != null && param.contains("SPS")) {
                    out.add("sps", Json.obj("speakers", new JsonArray()));
                }
                return Reply.json(out);
            }
        });

        s.route("DELETE", "/cxf/confs3/{id}", c -> {
            Conf conf;
            synchronized (this) {
                conf = conf(c);
            }
            end(conf);
            return Reply.ok();
        });

        s.route("POST", "/cxf/confs3/{id}/members/join", c -> {
            JsonObject b = c.obj();
            Conf conf;
            synchronized (this) {
                conf = conf(c);
                Mbr m = conf.add(c.user().id, Json.str(b, "name"));
                if (Json.str(b, "mbrType") != null) {
                    m.mbrType = Json.str(b, "mbrType");
                }
            }
            memberSetChanged(conf);
            return Reply.json(ginfo(conf, c.user().id));
        });

        s.route("POST", "/cxf/confs3/{id}/members/add", c -> {
            JsonArray list = c.array();
            Conf conf;
            List<Mbr> added = new ArrayList<>();
            List<Boolean> required = new ArrayList<>();
            synchronized (this) {
                conf = conf(c);
                for (JsonElement e : list) {
                    JsonObject m = e.getAsJsonObject();
                    long uid = Json.num(m, "uid", -1);
                    if (uid < 0) {
                        throw new Fail(400, new JsonObject());
                    }
                    Mbr mbr = conf.add(uid, Json.str(m, "name"));
                    mbr.cause = "INVITING";
                    added.add(mbr);
                    required.add("true".equals(Json.str(m, "required")));
                }
            }
            memberSetChanged(conf);
            for (int i = 0; i < added.size(); i++) {
                invite(conf, added.get(i), required.get(i));
            }
            return Reply.ok();
        });

        s.route("POST", "/cxf/confs3/{id}/members/status", c -> {
            JsonArray list = c.array();
            Conf conf;
            List<Mbr> changed = new ArrayList<>();
            List<Mbr> recalled = new ArrayList<>();
            synchronized (this) {
                conf = conf(c);
                for (JsonElement e : list) {
                    JsonObject o = e.getAsJsonObject();
                    Mbr m = conf.members.get((int) Json.num(o, "mid", -1));
                    if (m == null) {
                        continue;
                    }
                    if (o.has("vs")) {
                        m.vs = (int) Json.num(o, "vs", m.vs);
                        changed.add(m);
                    }
                    if ("true".equals(Json.str(o, "ol")) && !m.ol) {
                        m.cause = "INVITING";
                        recalled.add(m);
                    }
                }
            }
            for (Mbr m : changed) {
                memberChanged(conf, m);
            }
            for (Mbr m : recalled) {
                memberChanged(conf, m);
                invite(conf, m, false);
            }
            return Reply.ok();
        });

        s.route("POST", "/cxf/confs3/{id}/members/kick", c -> {
            JsonArray list = c.array();
            Conf conf;
            List<Mbr> kicked = new ArrayList<>();
            List<String> callIds = new ArrayList<>();
            synchronized (this) {
                conf = conf(c);
                for (JsonElement e : list) {
                    Mbr m = conf.members.get(e.getAsInt());
                    if (m != null) {
                        m.ol = false;
                        m.cause = "KICK_FROM_CONFER@" + c.user().id;
                        kicked.add(m);
                    }
                }
            }
            for (Mbr m : kicked) {
                memberChanged(conf, m);
            }
            // removed before their calls end, so the ends are not taken for leaving
            synchronized (this) {
                for (Mbr m : kicked) {
                    conf.members.remove(m.mid);
                    conf.afs.remove(m.mid);
                    if (m.callId != null) {
                        callIds.add(m.callId);
                    }
                }
                if (!kicked.isEmpty()) {
                    conf.membersV++;
                }
            }
            for (String callId : callIds) {
                server.sip().hangup(callId);
            }
            memberSetChanged(conf);
            return Reply.ok();

        });

        s.route("POST", "/cxf/confs3/{id}/members/mute", c -> {
            JsonArray list = c.array();
            Conf conf;
            List<Mbr> changed = new ArrayList<>();
            synchronized (this) {
                conf = conf(c);
                for (JsonElement e : list) {
                    JsonObject o = e.getAsJsonObject();
                    Mbr m = conf.members.get((int) Json.num(o, "mid", -1));
                    if (m != null) {
                        m.mute = "true".equals(Json.str(o, "mute"));
                        m.muteSet = true;
                        changed.add(m);
                    }
                }
            }
            for (Mbr m : changed) {
                memberChanged(conf, m);
            }
            return Reply.ok();
        });

        s.route("POST", "/cxf/confs3/{id}/members", c -> {
            JsonArray list = c.array();
            JsonArray out = new JsonArray();
            synchronized (this) {
                Conf conf = conf(c);
                for (JsonElement e : list) {
                    Mbr m = conf.members.get(e.getAsInt());
                    if (m != null) {
                        out.add(m.frame());
                    }
                }
            }
            return Reply.json(out);
        });

        s.route("POST", "/cxf/confs3/{id}/members/mss/{mid}", c -> {
            JsonObject b = c.obj();
            Conf conf;
            Map<Integer, Integer> masks = new TreeMap<>();
            synchronized (this) {
                conf = conf(c);
                JsonArray list = b.has("mss") && b.get("mss").isJsonArray() ? b.getAsJsonArray("mss") : new JsonArray();
                for (JsonElement e : list) {
                    JsonObject o = e.getAsJsonObject();
                    int source = (int) Json.num(o, "selected", -1);
                    int level = (int) Json.num(o, "level", 0);
                    if (conf.members.containsKey(source)) {
                        masks.merge(source, level, (a, x) -> a | x);
                    }
                }
                conf.mssV++;
            }
            for (Map.Entry<Integer, Integer> e : masks.entrySet()) {
                Mbr m = conf.members.get(e.getKey());
                JsonArray mss = new JsonArray();
                mss.add(e.getValue());
                JsonObject body = Json.obj("v", conf.mssV, "id", conf.id);
                body.add("mss", mss);
                server.push().push(m.uid, "mx.conf3.mss", body);
            }
            return Reply.ok();
        });

        s.route("PUT", "/cxf/confs3/{id}/aff", c -> {
            boolean apply = "true".equals(Json.str(c.obj(), "applyFloor"));
            Conf conf;
            synchronized (this) {
                conf = conf(c);
                Mbr m = member(conf, c.user().id);
                if (apply) {
                    conf.afs.put(m.mid, StubServer.now());
                } else {
                    conf.afs.remove(m.mid);
                }
                conf.afsV++;
            }
            pushAll(conf, "mx.conf3.afs", floor(conf));
            return Reply.ok();
        });

        s.route("POST", "/cxf/confs3/{id}/callme", c -> {
            Conf conf;
            synchronized (this) {
                conf = conf(c);
                member(conf, c.user().id);
            }
            server.sip().call(c.user().sipAccount(), conf.id, conf.id);
            return Reply.ok();
        });

        s.route("POST", "/cxf/confs3/{id}/ginfo", c -> {
            JsonObject b = c.obj();
            Conf conf;
            synchronized (this) {
                conf = conf(c);
                member(conf, c.user().id);
                if (b.has("mode")) {
                    conf.mode = Json.str(b, "mode");
                }
                if (b.has("controlInfo") && b.get("controlInfo").isJsonObject()) {
                    conf.controlInfo = b.getAsJsonObject("controlInfo");
                }
                if (b.has("timeout")) {
                    conf.timeout = false;
                }
                conf.v++;
            }
            pushInfo(conf, "mx.conf3.ginfo", false);
            return Reply.ok();
        });
    }

    // ---- API for tests ----

    /** The ids of the conference's members, or null when there is no such conference. */
    public synchronized List<Long> memberUids(String confId) {
        Conf conf = confs.get(confId);
        if (conf == null) {
            return null;
        }
        List<Long> uids = new ArrayList<>();
        for (Mbr m : conf.members.values()) {
            uids.add(m.uid);
        }
        return uids;
    }

    /**
     * The conference the user was last made a member of (still running), or null: what the
     * user's client learns from its invitation or its create reply.
     */
    public synchronized String conferenceOf(long uid) {
        String found = null;
        for (Conf conf : confs.values()) {
            if (conf.byUid(uid) != null && (found == null || Long.parseLong(conf.id) > Long.parseLong(found))) {
                found = conf.id;
            }
        }
        return found;
    }

    /**
     * What the user's client does to call others: a conference of the creator and the members
     * (of the group gid when not empty), each invited; the creator's device then dials in.
     * Returns the conference id.
     */
    public String call(Users.User creator, String gid, long... memberUids) {
        JsonArray members = new JsonArray();
        for (long uid : memberUids) {
            Users.User u = server.users().byId(uid);
            members.add(Json.obj("uid", String.valueOf(uid), "name", u == null ? "" : nameOf(u)));
        }
        JsonObject b = Json.obj("gid", gid == null ? "" : gid, "onlyself", false);
        b.add("members", members);
        Conf conf = create(creator.id, b);
        dial(creator, conf.id);
        return conf.id;
    }

    /** The user's device dials the conference's SIP number (joins, or answers by calling in). */
    public void dial(Users.User user, String confId) {
        server.sip().dial(user.sipAccount(), confId);
    }

    /** The user's device hangs up its call to the conference (leaves it). */
    public void hangUp(Users.User user, String confId) {
        String callId;
        synchronized (this) {
            Conf conf = confs.get(confId);
            Mbr m = conf == null ? null : conf.byUid(user.id);
            callId = m == null ? null : m.callId;
        }
        if (callId != null) {
            server.sip().hangup(callId);
        }
    }

    /** The user raises (or lowers) a hand in the conference, as PUT .../aff does. */
    public void applyFloor(Users.User user, String confId, boolean apply) {
        Conf conf;
        synchronized (this) {
            conf = confs.get(confId);
            Mbr m = member(conf, user.id);
            if (apply) {
                conf.afs.put(m.mid, StubServer.now());
            } else {
                conf.afs.remove(m.mid);
            }
            conf.afsV++;
        }
        pushAll(conf, "mx.conf3.afs", floor(conf));
    }

    /** The user starts sharing a screen (PPT) in the conference; every member is told. */
    public void sharePpt(Users.User user, String confId) {
        Conf conf;
        synchronized (this) {
            conf = confs.get(confId);
            conf.ppt = member(conf, user.id).mid;
            conf.v++;
        }
        pushInfo(conf, "mx.conf3.ginfo", false);
    }

    /** The conference has run its time: every member is warned (ginfo "timeout": true). */
    public void warnTimeout(String confId) {
        Conf conf;
        synchronized (this) {
            conf = confs.get(confId);
            conf.timeout = true;
            conf.v++;
        }
        pushInfo(conf, "mx.conf3.ginfo", false);
    }

    /** Whether the conference's time-out warning stands (a member's continue clears it). */
    public synchronized boolean isTimeoutWarned(String confId) {
        Conf conf = confs.get(confId);
        return conf != null && conf.timeout;
    }

    /** The member's "mute" flag as the chair last set it (POST .../members/mute), or null when never set. */
    public synchronized Boolean mute(String confId, long uid) {
        Conf conf = confs.get(confId);
        Mbr m = conf == null ? null : conf.byUid(uid);
        return m != null && m.muteSet ? m.mute : null;
    }

    /** The member's flag word "vs" (4 speaking off, 8 video off, low bits the quality). */
    public synchronized int flags(String confId, long uid) {
        Conf conf = confs.get(confId);
        Mbr m = conf == null ? null : conf.byUid(uid);
        return m == null ? -1 : m.vs;
    }

    /** The uids of the members asking for the floor, oldest first. */
    public synchronized List<Long> floorUids(String confId) {
        List<Long> uids = new ArrayList<>();
        Conf conf = confs.get(confId);
        if (conf != null) {
            for (Integer mid : conf.afs.keySet()) {
                uids.add(conf.members.get(mid).uid);
            }
        }
        return uids;
    }

    /** The conference's speech mode: FREE or CHAIRCONTROL. */
    public synchronized String mode(String confId) {
        Conf conf = confs.get(confId);
        return conf == null ? null : conf.mode;
    }

    /** The layout the controller last set (ginfo controlInfo), or null. */
    public synchronized JsonObject controlInfo(String confId) {
        Conf conf = confs.get(confId);
        return conf == null || conf.controlInfo == null ? null : conf.controlInfo.deepCopy();
    }

    /** Whether the member was invited (a create that calls all, an add, a re-call). */
    public synchronized boolean isInvited(String confId, long uid) {
        Conf conf = confs.get(confId);
        Mbr m = conf == null ? null : conf.byUid(uid);
        return m != null && m.invited;
    }

    /** Whether the member's call to the conference is connected. */
    public synchronized boolean isInConference(String confId, long uid) {
        Conf conf = confs.get(confId);
        Mbr m = conf == null ? null : conf.byUid(uid);
        return m != null && m.ol;
    }

    // ----

    private String nameOf(Users.User u) {
        JsonObject profile = server.users().profile(u);
        String nick = profile == null ? null : Json.str(profile, "nickName");
        return nick != null ? nick : u.account;
    }

    /** A conference made by the creator from a create request body (gid, members, onlyself): the others are invited. */
    private Conf create(long creator, JsonObject b) {
        JsonArray list = b.has("members") && b.get("members").isJsonArray() ? b.getAsJsonArray("members") : new JsonArray();
        if (list.size() == 0) {
            throw new Fail(400, new JsonObject());
        }
        Conf conf;
        List<Mbr> invited = new ArrayList<>();
        synchronized (this) {
            conf = new Conf(String.valueOf(nextConf++), creator, Json.str(b, "gid"));
            Users.User host = server.users().byId(creator);
            Mbr self = conf.add(creator, host == null ? null : nameOf(host));
            conf.chair = self.mid;
            for (JsonElement e : list) {
                JsonObject m = e.getAsJsonObject();
                long uid = Json.num(m, "uid", -1);
                if (uid < 0) {
                    throw new Fail(400, new JsonObject());
                }
                Mbr mbr = conf.add(uid, Json.str(m, "name"));
                if (Json.str(m, "name") != null) {
                    mbr.name = Json.str(m, "name");
                }
                if (Json.str(m, "mbrType") != null) {
                    mbr.mbrType = Json.str(m, "mbrType");
                }
                if (uid != creator) {
                    invited.add(mbr);
                }
            }
            conf.membersV = 1;
            // its number exists before the conference can be found, so no dial finds it missing
            server.sip().addNumber(conf.id, this::onCallState);
            confs.put(conf.id, conf);
        }
        StubServer.log("conference " + conf.id + " created by " + creator);
        if (!"true".equals(Json.str(b, "onlyself"))) {
            for (Mbr m : invited) {
                invite(conf, m, false);
            }
        }
        return conf;
    }

    private Conf conf(Req c) {
        Conf conf = confs.get(c.param("id"));
        if (conf == null) {
            throw new Fail(404, new JsonObject());
        }
        return conf;
    }

    private static Mbr member(Conf conf, long uid) {
        Mbr m = conf.byUid(uid);
        if (m == null) {
            throw new Fail(403, new JsonObject());
        }
        return m;
    }

    private synchronized JsonObject ginfo(Conf conf, long uid) {
        return conf.ginfo(uid);
    }

    private synchronized JsonObject floor(Conf conf) {
        return conf.floor();
    }

    /** A call to or from a conference's number changed state: its member comes in or leaves. */
    private void onCallState(SipModule.SipCall call) {
        boolean outgoing = confs.containsKey(call.from);
        String confId = outgoing ? call.from : call.to;
        String account = outgoing ? call.to : call.from;
        Conf conf;
        Mbr m;
        boolean end = false;
        synchronized (this) {
            conf = confs.get(confId);
            long uid;
            try {
                uid = Long.parseLong(account);
            } catch (NumberFormatException e) {
                return;
            }
            if (conf == null) {
                return;
            }
            m = conf.byUid(uid);
            if (SipModule.CONNECTED.equals(call.state())) {
                if (m == null) {
                    Users.User u = server.users().byId(uid);
                    m = conf.add(uid, u == null ? "" : u.account);
                }
                m.ol = true;
                m.cause = null;
                m.callId = call.callId;
                if (m.tft == 0) {
                    m.tft = StubServer.now();
                }
                conf.everOnline = true;
            } else if (SipModule.ENDED.equals(call.state())) {
                if (m == null || (m.callId != null && !m.callId.equals(call.callId))) {
                    return;
                }
                m.cause = m.ol ? "NORMAL" : "REJECT";
                m.ol = false;
                m.callId = null;
                boolean anyOnline = false;
                for (Mbr o : conf.members.values()) {
                    anyOnline |= o.ol;
                }
                end = conf.gid.isEmpty() || (conf.everOnline && !anyOnline);
            } else {
                return;
            }
        }
        memberChanged(conf, m);
        if (end) {
            end(conf);
        }
    }

    private void end(Conf conf) {
        List<String> callIds = new ArrayList<>();
        synchronized (this) {
            if (confs.remove(conf.id) == null) {
                return;
            }
            conf.start = false;
            conf.v++;
            for (Mbr m : conf.members.values()) {
                if (m.callId != null) {
                    callIds.add(m.callId);
                }
            }
        }
        server.sip().removeNumber(conf.id);
        pushInfo(conf, "mx.conf3.endconf", true);
        for (String callId : callIds) {
            server.sip().hangup(callId);
        }
        StubServer.log("conference " + conf.id + " ended");
    }

    private void invite(Conf conf, Mbr m, boolean required) {
        JsonObject body = ginfo(conf, m.uid);
        body.addProperty("required", required);
        m.invited = true;
        server.push().push(m.uid, "mx.conf3.invite", body);
    }

    private void memberChanged(Conf conf, Mbr m) {
        JsonObject body;
        synchronized (this) {
            body = m.frame();
        }
        body.addProperty("id", conf.id);
        pushAll(conf, "mx.conf3.member", body);
    }

    private void memberSetChanged(Conf conf) {
        JsonObject body;
        synchronized (this) {
            JsonArray set = new JsonArray();
            for (Integer mid : conf.members.keySet()) {
                set.add(mid);
            }
            body = Json.obj("v", conf.membersV, "id", conf.id);
            body.add("set", set);
        }
        pushAll(conf, "mx.conf3.members", body);
    }

    /** The conference info to every member, each with its own view; ended adds state END. */
    private void pushInfo(Conf conf, String name, boolean ended) {
        Map<Long, JsonObject> bodies = new LinkedHashMap<>();
        synchronized (this) {
            for (Mbr m : conf.members.values()) {
                JsonObject body = conf.ginfo(m.uid);
                body.addProperty("state", ended ? "END" : "ONGOING");
                body.addProperty("active", !ended);
                bodies.put(m.uid, body);
            }
        }
        for (Map.Entry<Long, JsonObject> e : bodies.entrySet()) {
            server.push().push(e.getKey(), name, e.getValue());
        }
    }

    private void pushAll(Conf conf, String name, JsonObject body) {

        List<Long> uids = new ArrayList<>();
        synchronized (this) {
            for (Mbr m : conf.members.values()) {
                uids.add(m.uid);
            }
        }
        for (long uid : uids) {
            server.push().push(uid, name, body);
        }
    }
}
