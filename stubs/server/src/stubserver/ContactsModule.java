package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contacts (PGM): friends and friend requests (/contact/add|remove/friend, mod/remark, mod/star,
 * with the mx.contact.* pushes to the other side), the friend list and user details the contact
 * sync reads (/contact/v2/list/contacts, /contact/v2/display/detail), group members' names
 * (/contact/user/queryname), the user search by phone number (/mhuser/search/user), renaming
 * oneself or a device one owns or uses (/contact/user/mod; devices, their owners and users are
 * DevicesModule's) and the enterprise directory
 * (/address/querycontacts, /address/query, /address/search; the legal-services directory
 * /address/ls/query is LegalModule's).
 *
 * Java API for tests and other modules: befriend(a, b), request(from, to, comment) (the other
 * account asks), accept(by, from) (the other account accepts), unfriend(by, other), areFriends,
 * hasRequest, requestComment, remark, setStarred, isStarred; addUnit(dn), addMember(unitDn, user).
 */
public final class ContactsModule implements Module {

    /** One side's view of a friendship. */
    private static final class Friend {
        String remark = "";
        boolean star;
    }

    /** A directory entry: an organizational unit (user == null) or a member. */
    private static final class Entry {
        final String dn;
        final String parent;
        final Users.User user;

        Entry(String dn, String parent, Users.User user) {
            this.dn = dn;
            this.parent = parent;
            this.user = user;
        }
    }

    private StubServer server;
    /** a -> (b -> a's view of b). */
    private final Map<Long, Map<Long, Friend>> friends = new HashMap<>();
    /** to -> (from -> comment): requests waiting for `to`. */
    private final Map<Long, Map<Long, String>> requests = new HashMap<>();
    /** a -> peers who removed a while a still lists them. */
    private final Map<Long, Set<Long>> broken = new HashMap<>();
    private final List<Entry> directory = new ArrayList<>();
    private long version = 1;

    @Override
    public void register(StubServer s) {
        server = s;

        // {id, contactid, type, nickname, contactnick, comment[, addtype]} -> {desc: "ok" | "wait", comment}
        s.route("POST", "/contact/add/friend", c -> {
            JsonObject b = c.obj();
            Users.User to = user(Json.num(b, "contactid", -1));
            String comment = Json.str(b, "comment");
            boolean accepted = add(c.user(), to, comment, "bind".equals(Json.str(b, "addtype")));
            return Reply.json(Json.obj("desc", accepted ? "ok" : "wait", "comment", comment));
        });

        // {id, contactid}
        s.route("POST", "/contact/remove/friend", c -> {
            unfriend(c.user(), user(Json.num(c.obj(), "contactid", -1)));
            return Reply.ok();
        });

        // {id, contactid, remark}
        s.route("POST", "/contact/mod/remark", c -> {
            JsonObject b = c.obj();
            synchronized (this) {
                friendOf(c.user().id, Json.num(b, "contactid", -1)).remark = Json.str(b, "remark");
                version++;
            }
            return Reply.ok();
        });

        // {id, contactid, star: "true" | "false"}; 404 when they are not friends
        s.route("POST", "/contact/mod/star", c -> {
            JsonObject b = c.obj();
            synchronized (this) {
                friendOf(c.user().id, Json.num(b, "contactid", -1)).star = "true".equals(Json.str(b, "star"));
                version++;
            }
            return Reply.ok();
        });

        // {id, flag} -> {friends: [{id, remark, star}], removed: [{id, state: "wait" | "break"}], flag}
        s.route("POST", "/contact/v2/list/contacts", c -> {
            long me = c.user().id;
            JsonArray list = new JsonArray();
            JsonArray removed = new JsonArray();
            synchronized (this) {
                for (Map.Entry<Long, Friend> e : map(friends, me).entrySet()) {
                    list.add(Json.obj("id", e.getKey(), "remark", e.getValue().remark,
                            "star", String.valueOf(e.getValue().star)));
                }
                for (Map.Entry<Long, Map<Long, String>> e : requests.entrySet()) {
                    if (e.getValue().containsKey(me)) {
                        removed.add(Json.obj("id", e.getKey(), "state", "wait"));
                    }
                }
                for (long peer : set(broken, me)) {
                    removed.add(Json.obj("id", peer, "state", "break"));
                }
                return Reply.json(Json.obj("friends", list, "removed", removed, "flag", String.valueOf(version)));
            }
        });

        // {users: [{id, flag}]} -> {users: [{id, tp_userid, name, nickname, type, flag}]}
        s.route("POST", "/contact/v2/display/detail", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : array(c.obj(), "users")) {
                Users.User u = e.isJsonObject() ? s.users().byId(Json.num(e.getAsJsonObject(), "id", -1)) : null;
                if (u != null) {
                    JsonObject p = s.users().profile(u);
                    out.add(Json.obj("id", String.valueOf(u.id), "tp_userid", u.imUserId, "name", Json.str(p, "name"),
                            "nickname", Json.str(p, "nickName"), "type", u.type, "flag", ""));
                }
            }
            return Reply.json(Json.obj("users", out));
        });

        // {users: [ids]} -> {users: [{id, nickname}]} (the group members' names)
        s.route("POST", "/contact/user/queryname", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : array(c.obj(), "users")) {
                Users.User u = s.users().byId(parse(e.getAsString()));
                if (u != null) {
                    out.add(Json.obj("id", String.valueOf(u.id), "nickname", nick(u)));
                }
            }
            return Reply.json(Json.obj("users", out));
        });

        // {phoneNumber} -> {users: [{userid, nickName, type}]}: the account, or the account of a
        // national number (0086 + number)
        s.route("POST", "/mhuser/search/user", c -> {
            String phone = Json.str(c.obj(), "phoneNumber");
            JsonArray out = new JsonArray();
            for (Users.User u : s.users().all()) {
                if (phone != null && (u.account.equals(phone) || u.account.startsWith("00") && u.account.endsWith(phone))) {
                    out.add(Json.obj("userid", u.id, "nickName", Json.str(s.users().profile(u), "nickName"), "type", u.type));
                }
            }
            return Reply.json(Json.obj("users", out));
        });

        // {id, user: {nickname, name}}: the caller itself, or a device the caller owns or uses
        s.route("POST", "/contact/user/mod", c -> {
            JsonObject b = c.obj();
            Users.User u = user(Json.num(b, "id", -1));
            DevicesModule devices = s.module(DevicesModule.class);
            if (u != c.user() && devices.owner(u) != c.user().id && !devices.users(u).contains(c.user().id)) {
                throw new Fail(403);
            }
            JsonObject fields = new JsonObject();
            JsonObject given = b.has("user") && b.get("user").isJsonObject() ? b.getAsJsonObject("user") : new JsonObject();
            if (given.has("nickname")) {
                fields.add("nickName", given.get("nickname"));
            }
            if (given.has("name")) {
                fields.add("name", given.get("name"));
            }
            s.users().updateProfile(u, fields);
            return Reply.ok();
        });

        // GET ?uid= -> [{dn, count}]: the root units holding the user
        s.route("GET", "/address/querycontacts", c -> {
            long uid = c.queryLong("uid", -1);
            JsonArray out = new JsonArray();
            synchronized (this) {
                Set<String> roots = new LinkedHashSet<>();
                for (Entry e : directory) {
                    if (e.user != null && e.user.id == uid) {
                        String[] parts = e.dn.split(",");
                        roots.add(parts[parts.length - 1]);
                    }
                }
                for (String root : roots) {
                    out.add(Json.obj("dn", root, "count", members(root, "SUBTREE").size()));
                }
            }
            return Reply.json(out);
        });

        // {scope, dn, types} -> {ORGANIZATIONALUNIT: [{dn, ou, size}], PERSON: [...], TERMINAL: [...]}
        s.route("POST", "/address/query", c -> {
            JsonObject b = c.obj();
            String dn = Json.str(b, "dn");
            String scope = Json.str(b, "scope");
            JsonArray units = new JsonArray();
            JsonArray persons = new JsonArray();
            JsonArray terminals = new JsonArray();
            synchronized (this) {
                for (Entry e : directory) {
                    if (e.user == null && inScope(e, dn, scope)) {
                        units.add(Json.obj("dn", e.dn, "ou", rdnValue(e.dn),
                                "size", String.valueOf(members(e.dn, "SUBTREE").size())));
                    }
                }
                for (Entry e : members(dn, scope)) {
                    ("TERMINAL".equals(e.user.type) ? terminals : persons).add(memberInfo(e));
                }
            }
            return Reply.json(Json.obj("ORGANIZATIONALUNIT", units, "PERSON", persons, "TERMINAL", terminals));
        });

        // {scope, dn, name, type} -> [members whose name holds `name`]
        s.route("POST", "/address/search", c -> {
            JsonObject b = c.obj();
            String name = Json.str(b, "name");
            JsonArray out = new JsonArray();
            synchronized (this) {
                for (Entry e : members(Json.str(b, "dn"), Json.str(b, "scope"))) {
                    String n = Json.str(memberInfo(e), "name");
                    if (name != null && n != null && n.contains(name)) {
                        out.add(memberInfo(e));
                    }
                }
            }
            return Reply.json(out);
        });
    }

    // ---- Java API ----

    /** Makes a and b friends at once (no request, no push). */
    public synchronized void befriend(Users.User a, Users.User b) {
        map(friends, a.id).putIfAbsent(b.id, new Friend());
        map(friends, b.id).putIfAbsent(a.id, new Friend());
        map(requests, a.id).remove(b.id);
        map(requests, b.id).remove(a.id);
        set(broken, a.id).remove(b.id);
        set(broken, b.id).remove(a.id);
        version++;
    }

    /** `from` asks `to` to be friends, as /contact/add/friend does; true when that made them friends. */
    public boolean request(Users.User from, Users.User to, String comment) {
        return add(from, to, comment, false);
    }

    /** `by` accepts the request `from` sent (as the accept button does). */
    public boolean accept(Users.User by, Users.User from) {
        return add(by, from, null, false);
    }

    /** `by` removes `other`; `other` keeps `by` as a friend who left ("break") and is told. */
    public void unfriend(Users.User by, Users.User other) {
        boolean told;
        synchronized (this) {
            map(friends, by.id).remove(other.id);
            map(requests, by.id).remove(other.id);
            map(requests, other.id).remove(by.id);
            set(broken, by.id).remove(other.id);
            told = map(friends, other.id).remove(by.id) != null;
            if (told) {
                set(broken, other.id).add(by.id);
            }
            version++;
        }
        if (told) {
            server.push().push(other.id, "mx.contact.rmv_contact", Json.obj("userid", by.id));
        }
    }

    public synchronized boolean areFriends(Users.User a, Users.User b) {
        return map(friends, a.id).containsKey(b.id) && map(friends, b.id).containsKey(a.id);
    }

    public synchronized boolean hasRequest(Users.User from, Users.User to) {
        return map(requests, to.id).containsKey(from.id);
    }

    public synchronized String requestComment(Users.User from, Users.User to) {
        return map(requests, to.id).get(from.id);
    }

    /** a's remark for b, or null when they are not friends. */
    public synchronized String remark(Users.User a, Users.User b) {
        Friend f = map(friends, a.id).get(b.id);
        return f == null ? null : f.remark;
    }

    /** a stars (or unstars) friend b, as /contact/mod/star does. */
    public synchronized void setStarred(Users.User a, Users.User b, boolean star) {
        friendOf(a.id, b.id).star = star;
        version++;
    }

    public synchronized boolean isStarred(Users.User a, Users.User b) {
        Friend f = map(friends, a.id).get(b.id);
        return f != null && f.star;
    }

    /** An organizational unit, e.g. "ou=sales,o=acme" (its parent need not be added first). */
    public synchronized void addUnit(String dn) {
        int comma = dn.indexOf(',');
        directory.add(new Entry(dn, comma < 0 ? null : dn.substring(comma + 1), null));
    }

    /** The user as a member (PERSON or TERMINAL by its type) of the unit. */
    public synchronized void addMember(String unitDn, Users.User user) {
        directory.add(new Entry("uid=" + user.id + "," + unitDn, unitDn, user));
    }

    // ---- helpers ----

    private boolean add(Users.User from, Users.User to, String comment, boolean bind) {
        if (from.id == to.id) {
            throw new Fail(400);
        }
        boolean accepted;
        synchronized (this) {
            accepted = areFriends(from, to) || map(requests, from.id).containsKey(to.id)
                    || bind && "TERMINAL".equals(to.type);
            if (accepted) {
                befriend(from, to);
            } else {
                map(requests, to.id).put(from.id, comment == null ? "" : comment);
                set(broken, from.id).remove(to.id);
                version++;
            }
        }
        server.push().push(to.id, "mx.contact.add_contact", Json.obj("userid", from.id, "nickname", nick(from),
                "usertype", from.type, "desc", accepted ? "ok" : "wait", "comment", comment));
        return accepted;
    }

    private Friend friendOf(long a, long b) {
        Friend f = map(friends, a).get(b);
        if (f == null) {
            throw new Fail(404);
        }
        return f;
    }

    private Users.User user(long id) {
        Users.User u = server.users().byId(id);
        if (u == null) {
            throw new Fail(404);
        }
        return u;
    }

    private String nick(Users.User u) {
        return Json.str(server.users().profile(u), "nickName");
    }

    private JsonObject memberInfo(Entry e) {
        JsonObject p = server.users().profile(e.user);
        String name = Json.str(p, "name");
        return Json.obj("id", String.valueOf(e.user.id), "uid", String.valueOf(e.user.id), "type", e.user.type,
                "name", name == null || name.isEmpty() ? Json.str(p, "nickName") : name);
    }

    /** Members at the scope under base (ONELEVEL: direct members; SUBTREE: all below; BASE: none). */
    private List<Entry> members(String base, String scope) {
        List<Entry> out = new ArrayList<>();
        for (Entry e : directory) {
            if (e.user != null && inScope(e, base, scope)) {
                out.add(e);
            }
        }
        return out;
    }

    private static boolean inScope(Entry e, String base, String scope) {
        if (base == null) {
            return false;
        }
        if ("ONELEVEL".equalsIgnoreCase(scope)) {
            return base.equals(e.parent);
        }
        if ("BASE".equalsIgnoreCase(scope)) {
            return base.equals(e.dn);
        }
        return e.dn.endsWith("," + base);
    }

    private static String rdnValue(String dn) {
        String first = dn.split(",")[0];
        return first.substring(first.indexOf('=') + 1);
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400);
        }
    }

    private static <V> Map<Long, V> map(Map<Long, Map<Long, V>> m, long key) {
        return m.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    private static Set<Long> set(Map<Long, Set<Long>> m, long key) {
        return m.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }
}
