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
 * sync reads (/contact/v2/list/contacts, /contact/v2/display/detail, /contact/device/detail), the
 * user search by phone number (/mhuser/search/user), devices as contacts (their owner and users:
 * /contact/list/devices, /contact/device/addbinders|acceptbind|scanbind|unbind, /contact/user/mod)
 * and the enterprise directory (/address/querycontacts, /address/query, /address/search; the
 * legal-services directory /address/ls/query is LegalModule's).
 *
 * Java API for tests and other modules: befriend(a, b), request(from, to, comment) (the other
 * account asks), accept(by, from) (the other account accepts), unfriend(by, other), areFriends,
 * hasRequest, requestComment, remark, isStarred; setDeviceOwner(device, owner),
 * addDeviceUser(device, user), deviceOwner, deviceUsers; addUnit(dn), addMember(unitDn, user).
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
    private final Map<Long, Long> deviceOwners = new HashMap<>();
    private final Map<Long, Set<Long>> deviceUsers = new HashMap<>();
    /** device -> users invited by its owner, not yet accepted. */
    private final Map<Long, Set<Long>> deviceInvites = new HashMap<>();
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

        // {users: [device ids]} -> {groups: [{groupId, chief: {userid, nickname}, assistants: [...], alias}]}
        s.route("POST", "/contact/device/detail", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : array(c.obj(), "users")) {
                Users.User d = s.users().byId(parse(e.getAsString()));
                if (d == null || !"TERMINAL".equals(d.type)) {
                    continue;
                }
                synchronized (this) {
                    Long owner = deviceOwners.get(d.id);
                    JsonArray assistants = new JsonArray();
                    for (long uid : set(deviceUsers, d.id)) {
                        assistants.add(member(uid));
                    }
                    out.add(Json.obj("groupId", d.id, "chief", owner == null ? null : member(owner),
                            "assistants", assistants, "alias", d.account));
                }
            }
            return Reply.json(Json.obj("groups", out));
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

        // {id} -> {devices: [the caller's devices], usedevices: [devices the caller uses]}
        s.route("POST", "/contact/list/devices", c -> {
            long me = c.user().id;
            JsonArray own = new JsonArray();
            JsonArray used = new JsonArray();
            synchronized (this) {
                for (Map.Entry<Long, Long> e : deviceOwners.entrySet()) {
                    if (e.getValue() == me) {
                        own.add(device(e.getKey()));
                    }
                }
                for (Map.Entry<Long, Set<Long>> e : deviceUsers.entrySet()) {
                    if (e.getValue().contains(me)) {
                        used.add(device(e.getKey()));
                    }
                }
            }
            return Reply.json(Json.obj("devices", own, "usedevices", used));
        });

        // {id, user: {nickname, name}}: the caller itself, or a device the caller owns or uses
        s.route("POST", "/contact/user/mod", c -> {
            JsonObject b = c.obj();
            Users.User u = user(Json.num(b, "id", -1));
            synchronized (this) {
                if (u != c.user() && !Long.valueOf(c.user().id).equals(deviceOwners.get(u.id))
                        && !set(deviceUsers, u.id).contains(c.user().id)) {
                    throw new Fail(403);
                }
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

        // {deviceid, comment, contacts: [ids]}: the owner binds itself at once and invites others
        // (mx.contact.bind_todevice)
        s.route("POST", "/contact/device/addbinders", c -> {
            JsonObject b = c.obj();
            Users.User d = user(Json.num(b, "deviceid", -1));
            Users.User owner = c.user();
            List<Long> invited = new ArrayList<>();
            synchronized (this) {
                if (!Long.valueOf(owner.id).equals(deviceOwners.get(d.id))) {
                    throw new Fail(403);
                }
                for (JsonElement e : array(b, "contacts")) {
                    long uid = parse(e.getAsString());
                    if (uid == owner.id) {
                        set(deviceUsers, d.id).add(uid);
                    } else if (s.users().byId(uid) != null) {
                        set(deviceInvites, d.id).add(uid);
                        invited.add(uid);
                    }
                }
            }
            for (long uid : invited) {
                s.push().push(uid, "mx.contact.bind_todevice", Json.obj("userid", owner.id, "username", nick(owner),
                        "deviceid", d.id, "devicename", nick(d), "comment", Json.str(b, "comment")));
            }
            return Reply.ok();
        });

        // {deviceid}: an invited user accepts
        s.route("POST", "/contact/device/acceptbind", c -> {
            Users.User d = user(Json.num(c.obj(), "deviceid", -1));
            synchronized (this) {
                if (!set(deviceInvites, d.id).remove(c.user().id)) {
                    throw new Fail(403);
                }
            }
            bind(d, c.user());
            return Reply.ok();
        });

        // {deviceid}: the user who scanned the device's code becomes its user
        s.route("POST", "/contact/device/scanbind", c -> {
            bind(user(Json.num(c.obj(), "deviceid", -1)), c.user());
            return Reply.ok();
        });

        // {deviceid, contacts: [ids]}
        s.route("POST", "/contact/device/unbind", c -> {
            JsonObject b = c.obj();
            Users.User d = user(Json.num(b, "deviceid", -1));
            synchronized (this) {
                for (JsonElement e : array(b, "contacts")) {
                    set(deviceUsers, d.id).remove(parse(e.getAsString()));
                }
            }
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

    public synchronized boolean isStarred(Users.User a, Users.User b) {
        Friend f = map(friends, a.id).get(b.id);
        return f != null && f.star;
    }

    public synchronized void setDeviceOwner(Users.User device, Users.User owner) {
        deviceOwners.put(device.id, owner.id);
    }

    public synchronized void addDeviceUser(Users.User device, Users.User user) {
        set(deviceUsers, device.id).add(user.id);
    }

    /** The owner's id, or -1. */
    public synchronized long deviceOwner(Users.User device) {
        Long owner = deviceOwners.get(device.id);
        return owner == null ? -1 : owner;
    }

    public synchronized Set<Long> deviceUsers(Users.User device) {
        return new LinkedHashSet<>(set(deviceUsers, device.id));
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

    private void bind(Users.User device, Users.User user) {
        synchronized (this) {
            set(deviceUsers, device.id).add(user.id);
        }
        Long owner = deviceOwners.get(device.id);
        if (owner != null && owner != user.id) {
            server.push().push(owner, "mx.contact.newbinder", Json.obj("userid", user.id, "username", nick(user),
                    "deviceid", device.id, "devicename", nick(device)));
        }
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

    private JsonObject member(long uid) {
        Users.User u = server.users().byId(uid);
        return Json.obj("userid", uid, "nickname", u == null ? "" : nick(u));
    }

    private JsonObject device(long id) {
        Users.User d = server.users().byId(id);
        JsonObject p = server.users().profile(d);
        return Json.obj("id", d.id, "name", Json.str(p, "name"), "nickname", Json.str(p, "nickName"),
                "sn", d.account, "dcstatus", "UC");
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
