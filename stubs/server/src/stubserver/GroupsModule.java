package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Chat groups (/group/*, /user/v2/list/groups, /user/add|remove/group) and the QR codes
 * (/dimension/gen|dec/dimension).
 *
 * A group is a meeting group (invite "free": whoever is added is a member) or a real-name team
 * (invite "admin"): the owner's additions become invitees ("appendings") until each accepts
 * (/group/accept/invitation); another member's additions are applications the owner approves
 * (/group/approve/newmember), which makes them invitees. A group has an IM tribe (its tp_chatid)
 * holding its members, and tells the members' apps of changes by mx.group.* pushes.
 *
 * Java API for tests and other modules: create, createFence, save, enableShare, add, approve, accept, join, remove,
 * rename, setOwner, dismiss, setConfAuth; detail(id) (the JSON the app reads), members, appendings,
 * applicants, ownerOf, nameOf, shareIdOf, confAuth, chatIdOf, byName, groupsOf, isSaved, remarkOf,
 * gnickOf, mainClassroomOf, mainLecturerOf, exists; createSystem (an open system group);
 * addDimension(content) stores a QR code's content, dimension(id) reads it.
 */
public final class GroupsModule implements Module {

    private static final class Member {
        String gnick = "";
        String remark = "";
    }

    private static final class GroupData {
        final String id;
        String name;
        long owner;
        final boolean realName;
        String shareId;
        String mainClassroom = "";
        String mainLecturer = "";
        String confAuth = "NC";
        JsonArray addServices = new JsonArray();
        /** An open system group (legal services): listed under "sysgroups", with attachers on duty. */
        String openId = "";
        boolean sys;
        final Set<Long> attachers = new LinkedHashSet<>();
        final Map<Long, Member> members = new LinkedHashMap<>();
        /** Invitees of a real-name team waiting to accept. */
        final Set<Long> appendings = new LinkedHashSet<>();
        /** Applicants (added by a member who is not the owner) waiting for the owner's approval. */
        final Set<Long> applicants = new LinkedHashSet<>();
        long chatId;

        GroupData(String id, String name, long owner, boolean realName) {
            this.id = id;
            this.name = name;
            this.owner = owner;
            this.realName = realName;
        }
    }

    private StubServer server;
    private final Map<String, GroupData> groups = new LinkedHashMap<>();
    /** Users who saved a group to their contacts (/user/add/group): uid -> group ids. */
    private final Map<Long, Set<String>> saved = new HashMap<>();
    private final Map<String, JsonElement> dimensions = new HashMap<>();
    private long nextGroup = 20000001;
    private long nextShare = 6100000001L;
    private long nextDimension = 1;
    private final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stubserver-groups");
        t.setDaemon(true);
        return t;
    });

    @Override
    public void register(StubServer s) {
        server = s;

        // {name, owner, invite: admin|free, addservices?, members: [{id, remark}]} -> {groupid}
        s.route("POST", "/group/create/group", c -> {
            JsonObject b = c.obj();
            boolean realName = "admin".equals(Json.str(b, "invite"));
            GroupData g;
            List<Long> added = new ArrayList<>();
            synchronized (this) {
                g = newGroup(Json.str(b, "name"), c.user().id, realName);
                if (b.has("addservices") && b.get("addservices").isJsonArray()) {
                    g.addServices = b.getAsJsonArray("addservices");
                }
                for (long uid : ids(b, "members")) {
                    if (uid != g.owner && knownUser(uid)) {
                        added.add(uid);
                        if (realName) {
                            g.appendings.add(uid);
                        } else {
                            g.members.put(uid, new Member());
                        }
                    }
                }
                updateTribe(g);
            }
            for (long uid : added) {
                tellAdded(g, uid, c.user().id);
            }
            // the IM tribe is made after the group: its id follows by push, as the app expects
            later.schedule(() -> server.push().push(g.owner, "mx.group.tp_chatid_added",
                    Json.obj("groupid", g.id, "chatid", String.valueOf(g.chatId))), 1, TimeUnit.SECONDS);
            return Reply.json(Json.obj("groupid", g.id));
        });

        s.route("POST", "/group/dismiss/group", c -> {
            GroupData g = owned(c);
            dismiss(g.id);
            return Reply.ok();
        });

        s.route("POST", "/user/add/group", c -> {
            GroupData g = visible(c);
            synchronized (this) {
                saved.computeIfAbsent(c.user().id, k -> new LinkedHashSet<>()).add(g.id);
            }
            return Reply.ok();
        });

        s.route("POST", "/user/remove/group", c -> {
            GroupData g = group(Json.str(c.obj(), "groupid"));
            synchronized (this) {
                Set<String> mine = saved.get(c.user().id);
                if (mine != null) {
                    mine.remove(g.id);
                }
            }
            return Reply.ok();
        });

        // {groupid, name | owner | mainclassroom | mainlecturer}
        s.route("POST", "/group/mod/group", c -> {
            JsonObject b = c.obj();
            GroupData g = member(c);
            synchronized (this) {
                if (b.has("name")) {
                    g.name = Json.str(b, "name");
                }
                if (b.has("owner")) {
                    long owner = Json.num(b, "owner", -1);
                    if (c.user().id != g.owner || !g.members.containsKey(owner)) {
                        throw new Fail(403);
                    }
                    g.owner = owner;
                }
                if (b.has("mainclassroom")) {
                    g.mainClassroom = Json.str(b, "mainclassroom");
                }
                if (b.has("mainlecturer")) {
                    g.mainLecturer = Json.str(b, "mainlecturer");
                }
            }
            tellChanged(g, c.user().id);
            return Reply.ok();
        });

        // a member's group nickname (gnick, the alias) and remark (the department in a real-name team)
        s.route("POST", "/group/mod/member/remark", c -> {
            JsonObject b = c.obj();
            GroupData g = member(c);
            synchronized (this) {
                Member m = g.members.get(Json.num(b, "userid", -1));
                if (m == null) {
                    throw new Fail(404);
                }
                if (b.has("gnick")) {
                    m.gnick = Json.str(b, "gnick");
                }
                if (b.has("remark")) {
                    m.remark = Json.str(b, "remark");
                }
            }
            tellChanged(g, c.user().id);
            return Reply.ok();
        });

        s.route("POST", "/group/add/members", c -> {
            GroupData g = member(c);
            add(g.id, c.user().id, ids(c.obj(), "members"));
            return Reply.ok();
        });

        s.route("POST", "/group/authadd/members", c -> {
            GroupData g = member(c);
            add(g.id, c.user().id, ids(c.obj(), "members"));
            return Reply.ok();
        });

        s.route("POST", "/group/approve/newmember", c -> {
            GroupData g = owned(c);
            approve(g.id, ids(c.obj(), "members"));
            return Reply.ok();
        });

        s.route("POST", "/group/accept/invitation", c -> {
            accept(Json.str(c.obj(), "groupid"), c.user().id);
            return Reply.ok();
        });

        s.route("POST", "/group/remove/member", c -> {
            JsonObject b = c.obj();
            GroupData g = member(c);
            long uid = Json.num(b, "userid", -1);
            if (uid != c.user().id && c.user().id != g.owner) {
                throw new Fail(403);
            }
            remove(g.id, uid);
            return Reply.ok();
        });

        s.route("POST", "/group/id/enable/share", c -> {
            GroupData g = owned(c);
            return Reply.json(Json.obj("shareid", enableShare(g.id)));
        });

        s.route("POST", "/group/id/disable/share", c -> {
            GroupData g = owned(c);
            synchronized (this) {
                g.shareId = null;
            }
            return Reply.ok();
        });

        // {id: the caller, shareid: the ten-digit group number} -> the group; 409 {id} when already in
        s.route("POST", "/group/id/join", c -> {
            String shareId = Json.str(c.obj(), "shareid");
            GroupData g;
            synchronized (this) {
                g = byShareId(shareId);
                if (g == null) {
                    throw new Fail(404);
                }
                if (g.members.containsKey(c.user().id)) {
                    throw new Fail(409, Json.obj("id", g.id));
                }
            }
            join(shareId, c.user().id);
            return Reply.json(detail(g));
        });

        // {groupid, confauth: NC (conference authority open) | UC}
        s.route("POST", "/group/mod/confauth", c -> {
            GroupData g = owned(c);
            setConfAuth(g.id, Json.str(c.obj(), "confauth"));
            return Reply.ok();
        });

        s.route("POST", "/group/display/withoutmember", c -> {
            GroupData g = member(c);
            synchronized (this) {
                JsonObject item = item(g);
                item.addProperty("confauth", g.confAuth);
                return Reply.json(item);
            }
        });

        // {userid} -> the groups the user saved to the contacts ("id" and the list item fields)
        s.route("POST", "/user/v2/list/groups", c -> {
            JsonArray list = new JsonArray();
            JsonArray sys = new JsonArray();
            synchronized (this) {
                for (GroupData g : groups.values()) {
                    if (g.sys && g.members.containsKey(c.user().id)) {
                        JsonObject item = item(g);
                        item.addProperty("id", g.id);
                        sys.add(item);
                    }
                }
                for (String id : saved.getOrDefault(c.user().id, new LinkedHashSet<>())) {
                    GroupData g = groups.get(id);
                    if (g != null && (g.members.containsKey(c.user().id) || g.appendings.contains(c.user().id))) {
                        JsonObject item = item(g);
                        item.addProperty("id", g.id);
                        list.add(item);
                    }
                }
            }
            return Reply.json(Json.obj("groups", list, "sysgroups", sys));
        });

        s.route("POST", "/group/list/brief", c -> {
            JsonArray list = new JsonArray();
            JsonObject b = c.obj();
            synchronized (this) {
                if (b.has("groups") && b.get("groups").isJsonArray()) {
                    for (JsonElement e : b.getAsJsonArray("groups")) {
                        GroupData g = groups.get(e.getAsString());
                        if (g != null) {
                            list.add(item(g));
                        }
                    }
                }
            }
            return Reply.json(Json.obj("groups", list));
        });

        // {groupid | chatid, membersflag} -> the group with members; 403 not in it, 404 gone
        s.route("POST", "/group/v2/display/detail", c -> {
            JsonObject b = c.obj();
            GroupData g;
            synchronized (this) {
                g = groups.get(Json.str(b, "groupid"));
                if (g == null && Json.str(b, "chatid") != null) {
                    for (GroupData x : groups.values()) {
                        if (String.valueOf(x.chatId).equals(Json.str(b, "chatid"))) {
                            g = x;
                        }
                    }
                }
                if (g == null) {
                    throw new Fail(404);
                }
                long me = c.user().id;
                if (!g.members.containsKey(me) && !g.appendings.contains(me)) {
                    throw new Fail(403);
                }
                return Reply.json(detail(g));
            }
        });

        // QR codes: {dimension: {...}, expire_time, expire_unit} -> {id}; {id} -> {dimension}
        s.route("POST", "/dimension/gen/dimension", c -> {
            JsonObject b = c.obj();
            if (!b.has("dimension") || !b.get("dimension").isJsonObject()) {
                throw new Fail(400);
            }
            return Reply.json(Json.obj("id", addDimension(b.getAsJsonObject("dimension"))));
        });

        s.route("POST", "/dimension/dec/dimension", c -> {
            JsonElement d;
            synchronized (this) {
                d = dimensions.get(Json.str(c.obj(), "id"));
            }
            if (d == null) {
                throw new Fail(404);
            }
            return Reply.json(Json.obj("dimension", d));
        });
    }

    // ---- Java API (tests and other modules): each acts as the app's endpoint would ----

    /** A group made by `owner` whose members are in it at once (a real-name team's too); all are told (group_invite). */
    public String create(long owner, String name, boolean realName, long... memberUids) {
        return create(owner, name, realName, null, memberUids);
    }

    /** A fence group (its "addservices" holds {type: fence, loc: region}) made as create does. */
    public String createFence(long owner, String region, long... memberUids) {
        JsonArray services = new JsonArray();
        services.add(Json.obj("type", "fence", "loc", region));
        return create(owner, region, false, services, memberUids);
    }

    private String create(long owner, String name, boolean realName, JsonArray addServices, long... memberUids) {
        GroupData g;
        synchronized (this) {
            g = newGroup(name, owner, realName);
            if (addServices != null) {
                g.addServices = addServices;
            }
            for (long uid : memberUids) {
                if (uid != owner) {
                    g.members.put(uid, new Member());
                }
            }
            updateTribe(g);
        }
        // the owner's app too learns the group this way (without a notice)
        for (long uid : g.members.keySet()) {
            push(uid, "mx.group.group_invite", Json.obj("groupid", g.id, "groupname", g.name, "owner", owner));
        }
        return g.id;
    }

    /**
     * An open system group (as the legal services use): listed under "sysgroups" for its members,
     * open_id set, the attachers marked is_attacher. Returns the group id.
     */
    public String createSystem(String name, String openId, Collection<Long> memberUids, Collection<Long> attacherUids) {
        synchronized (this) {
            GroupData g = newGroup(name, memberUids.isEmpty() ? 0 : memberUids.iterator().next(), false);
            g.members.clear();
            g.sys = true;
            g.openId = openId;
            for (long uid : memberUids) {
                g.members.put(uid, new Member());
            }
            g.attachers.addAll(attacherUids);
            updateTribe(g);
            return g.id;
        }
    }

    /** The user keeps the group in the contacts, as /user/add/group does. */
    public synchronized void save(long uid, String groupId) {
        saved.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(group(groupId).id);
    }

    /** Opens the group number (share id) and returns it. */
    public synchronized String enableShare(String groupId) {
        GroupData g = group(groupId);
        if (g.shareId == null) {
            g.shareId = String.valueOf(nextShare++);
        }
        return g.shareId;
    }

    /**
     * `by` adds users: to a meeting group as members; to a real-name team as invitees when `by` is
     * the owner, else as applicants for the owner to approve.
     */
    public void add(String groupId, long by, Collection<Long> uids) {
        GroupData g;
        List<Long> added = new ArrayList<>();
        List<Long> applied = new ArrayList<>();
        synchronized (this) {
            g = group(groupId);
            for (long uid : uids) {
                if (g.members.containsKey(uid) || !knownUser(uid)) {
                    continue;
                }
                if (!g.realName) {
                    g.members.put(uid, new Member());
                    added.add(uid);
                } else if (by == g.owner) {
                    g.applicants.remove(uid);
                    if (g.appendings.add(uid)) {
                        added.add(uid);
                    }
                } else if (!g.appendings.contains(uid) && g.applicants.add(uid)) {
                    applied.add(uid);
                }
            }
            updateTribe(g);
        }
        if (!g.realName && !added.isEmpty()) {
            JsonArray list = new JsonArray();
            for (long uid : added) {
                list.add(Json.obj("id", uid));
            }
            pushMembers(g, by, "mx.group.group_change",
                    Json.obj("groupid", g.id, "action", "new_member", "members", list), added);
        }
        for (long uid : added) {
            tellAdded(g, uid, by);
        }
        if (!applied.isEmpty()) {
            JsonArray list = new JsonArray();
            for (long uid : applied) {
                JsonObject p = profile(uid);
                list.add(Json.obj("id", uid, "name", Json.str(p, "name"), "nickname", Json.str(p, "nickName")));
            }
            JsonObject sponsor = profile(by);
            push(g.owner, "mx.group.member_apply", Json.obj("groupid", g.id, "userid", by,
                    "username", Json.str(sponsor, "name"), "usernickname", Json.str(sponsor, "nickName"),
                    "members", list));
        }
    }

    public void add(String groupId, long by, long... uids) {
        List<Long> list = new ArrayList<>();
        for (long uid : uids) {
            list.add(uid);
        }
        add(groupId, by, list);
    }

    /** The owner approves applicants: they become invitees and are told. */
    public void approve(String groupId, Collection<Long> uids) {
        GroupData g;
        List<Long> invited = new ArrayList<>();
        synchronized (this) {
            g = group(groupId);
            for (long uid : uids) {
                g.applicants.remove(uid);
                if (!g.members.containsKey(uid) && knownUser(uid) && g.appendings.add(uid)) {
                    invited.add(uid);
                }
            }
        }
        for (long uid : invited) {
            tellAdded(g, uid, g.owner);
        }
    }

    /** An invitee accepts the real-name team's invitation; 404 gone, 403 not invited. */
    public void accept(String groupId, long uid) {
        GroupData g;
        synchronized (this) {
            g = groups.get(groupId);
            if (g == null) {
                throw new Fail(404);
            }
            if (!g.members.containsKey(uid)) {
                if (!g.appendings.remove(uid)) {
                    throw new Fail(403);
                }
                g.members.put(uid, new Member());
                // a real-name team is kept in the member's contacts
                saved.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(g.id);
                updateTribe(g);
            }
        }
        pushMembers(g, uid, "mx.group.group_change", Json.obj("groupid", g.id, "action", "new_member",
                "members", Json.arr(List.of(Json.obj("id", uid)))), List.of(uid));
    }

    /** Joins by group number; returns the group id (404 unknown number). */
    public String join(String shareId, long uid) {
        GroupData g;
        synchronized (this) {
            g = byShareId(shareId);
            if (g == null) {
                throw new Fail(404);
            }
            if (g.members.containsKey(uid)) {
                return g.id;
            }
            g.members.put(uid, new Member());
            updateTribe(g);
        }
        pushMembers(g, uid, "mx.group.group_change", Json.obj("groupid", g.id, "action", "new_member",
                "members", Json.arr(List.of(Json.obj("id", uid)))), List.of(uid));
        return g.id;
    }

    /** A member leaves or is removed; the others and the removed user are told (group_kick). */
    public void remove(String groupId, long uid) {
        GroupData g;
        List<Long> tell;
        synchronized (this) {
            g = group(groupId);
            boolean was = g.members.remove(uid) != null;
            was |= g.appendings.remove(uid);
            g.applicants.remove(uid);
            if (!was) {
                return;
            }
            Set<String> mine = saved.get(uid);
            if (mine != null) {
                mine.remove(g.id);
            }
            updateTribe(g);
            tell = new ArrayList<>(g.members.keySet());
            tell.add(uid);
        }
        for (long m : tell) {
            push(m, "mx.group.group_kick", Json.obj("groupid", g.id, "userid", uid));
        }
    }

    /** `by` renames the group; the other members refresh it (group_change info_change). */
    public void rename(String groupId, long by, String name) {
        GroupData g;
        synchronized (this) {
            g = group(groupId);
            g.name = name;
        }
        tellChanged(g, by);
    }

    public void setOwner(String groupId, long owner) {
        GroupData g;
        synchronized (this) {
            g = group(groupId);
            if (!g.members.containsKey(owner)) {
                throw new Fail(403);
            }
            g.owner = owner;
        }
        tellChanged(g, owner);
    }

    /** Dismisses the group; its members (but the owner) are told (group_dismiss). */
    public void dismiss(String groupId) {
        GroupData g;
        List<Long> tell;
        synchronized (this) {
            g = groups.remove(groupId);
            if (g == null) {
                return;
            }
            tell = new ArrayList<>(g.members.keySet());
            tell.addAll(g.appendings);
            tell.remove(g.owner);
            for (Set<String> mine : saved.values()) {
                mine.remove(groupId);
            }
        }
        server.im().removeTribe(groupId);
        for (long uid : tell) {
            push(uid, "mx.group.group_dismiss", Json.obj("groupid", groupId));
        }
    }

    /** NC (conference authority open) or UC; the members are told (confauth_change). */
    public void setConfAuth(String groupId, String confAuth) {
        GroupData g;
        List<Long> tell;
        synchronized (this) {
            g = group(groupId);
            g.confAuth = confAuth;
            tell = new ArrayList<>(g.members.keySet());
        }
        for (long uid : tell) {
            push(uid, "mx.group.confauth_change", Json.obj("groupid", g.id, "confauth", confAuth));
        }
    }

    /** The group as /group/v2/display/detail answers it, or null when there is none. */
    public synchronized JsonObject detail(String groupId) {
        GroupData g = groups.get(groupId);
        return g == null ? null : detail(g);
    }

    public synchronized List<Long> members(String groupId) {
        GroupData g = groups.get(groupId);
        return g == null ? new ArrayList<>() : new ArrayList<>(g.members.keySet());
    }

    public synchronized List<Long> appendings(String groupId) {
        GroupData g = groups.get(groupId);
        return g == null ? new ArrayList<>() : new ArrayList<>(g.appendings);
    }

    public synchronized List<Long> applicants(String groupId) {
        GroupData g = groups.get(groupId);
        return g == null ? new ArrayList<>() : new ArrayList<>(g.applicants);
    }

    public synchronized boolean exists(String groupId) {
        return groups.containsKey(groupId);
    }

    public synchronized long ownerOf(String groupId) {
        return group(groupId).owner;
    }

    public synchronized String nameOf(String groupId) {
        return group(groupId).name;
    }

    public synchronized String shareIdOf(String groupId) {
        return group(groupId).shareId;
    }

    public synchronized String confAuth(String groupId) {
        return group(groupId).confAuth;
    }

    public synchronized String chatIdOf(String groupId) {
        return String.valueOf(group(groupId).chatId);
    }

    public synchronized String mainClassroomOf(String groupId) {
        return group(groupId).mainClassroom;
    }

    public synchronized String mainLecturerOf(String groupId) {
        return group(groupId).mainLecturer;
    }

    public synchronized String gnickOf(String groupId, long uid) {
        Member m = group(groupId).members.get(uid);
        return m == null ? null : m.gnick;
    }

    public synchronized String remarkOf(String groupId, long uid) {
        Member m = group(groupId).members.get(uid);
        return m == null ? null : m.remark;
    }

    public synchronized boolean isSaved(long uid, String groupId) {
        return saved.getOrDefault(uid, new LinkedHashSet<>()).contains(groupId);
    }

    /** The id of the newest group with this name, or null. */
    public synchronized String byName(String name) {
        String found = null;
        for (GroupData g : groups.values()) {
            if (name.equals(g.name)) {
                found = g.id;
            }
        }
        return found;
    }

    /** Ids of the groups the user is a member of. */
    public synchronized List<String> groupsOf(long uid) {
        List<String> ids = new ArrayList<>();
        for (GroupData g : groups.values()) {
            if (g.members.containsKey(uid)) {
                ids.add(g.id);
            }
        }
        return ids;
    }

    /** Stores a QR code's content; returns the id the code carries (scanned as http://app.qrvendor.cn.example?id=...). */
    public synchronized String addDimension(JsonObject content) {
        String id = "d" + (nextDimension++) + Users.randomText(6);
        dimensions.put(id, content);
        return id;
    }

    /** A QR code's content by its id, or null. */
    public synchronized JsonObject dimension(String id) {
        JsonElement d = dimensions.get(id);
        return d != null && d.isJsonObject() ? d.getAsJsonObject().deepCopy() : null;
    }

    // ---- internals ----

    private GroupData newGroup(String name, long owner, boolean realName) {
        GroupData g = new GroupData(String.valueOf(nextGroup++), name == null ? "" : name, owner, realName);
        g.members.put(owner, new Member());
        groups.put(g.id, g);
        if (realName) {
            saved.computeIfAbsent(owner, k -> new LinkedHashSet<>()).add(g.id);
        }
        return g;
    }

    private void updateTribe(GroupData g) {
        g.chatId = server.im().tribe(g.id, new ArrayList<>(g.members.keySet()));
    }

    private synchronized GroupData group(String groupId) {
        GroupData g = groupId == null ? null : groups.get(groupId);
        if (g == null) {
            throw new Fail(404);
        }
        return g;
    }

    private GroupData byShareId(String shareId) {
        for (GroupData g : groups.values()) {
            if (shareId != null && shareId.equals(g.shareId)) {
                return g;
            }
        }
        return null;
    }

    /** The caller's group by "groupid"; 404 gone, 403 the caller is not a member. */
    private synchronized GroupData member(Req c) {
        GroupData g = group(Json.str(c.obj(), "groupid"));
        if (!g.members.containsKey(c.user().id)) {
            throw new Fail(403);
        }
        return g;
    }

    private synchronized GroupData visible(Req c) {
        GroupData g = group(Json.str(c.obj(), "groupid"));
        if (!g.members.containsKey(c.user().id) && !g.appendings.contains(c.user().id)) {
            throw new Fail(403);
        }
        return g;
    }

    private synchronized GroupData owned(Req c) {
        GroupData g = member(c);
        if (g.owner != c.user().id) {
            throw new Fail(403);
        }
        return g;
    }

    private boolean knownUser(long uid) {
        return server.users().byId(uid) != null;
    }

    private JsonObject profile(long uid) {
        Users.User u = server.users().byId(uid);
        return u == null ? new JsonObject() : server.users().profile(u);
    }

    private static List<Long> ids(JsonObject b, String key) {
        List<Long> ids = new ArrayList<>();
        if (b.has(key) && b.get(key).isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray(key)) {
                long id = e.isJsonObject() ? Json.num(e.getAsJsonObject(), "id", -1) : e.getAsLong();
                if (id > 0) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    private JsonObject item(GroupData g) {
        return Json.obj("groupid", g.id, "name", g.name, "owner", g.owner, "open_id", g.openId,
                "tp_chatid", String.valueOf(g.chatId), "share_id", g.shareId, "mainclassroom", g.mainClassroom,
                "mainlecturer", g.mainLecturer, "invite", g.realName ? "admin" : "free", "vip", false,
                "members_total", g.members.size(), "invitees_total", g.appendings.size());
    }

    private JsonObject detail(GroupData g) {
        JsonObject d = item(g);
        JsonArray members = new JsonArray();
        for (Map.Entry<Long, Member> e : g.members.entrySet()) {
            JsonObject m = person(e.getKey());
            m.addProperty("remark", e.getValue().remark);
            m.addProperty("gnick", e.getValue().gnick);
            m.addProperty("is_attacher", g.attachers.contains(e.getKey()));
            members.add(m);
        }
        JsonArray appendings = new JsonArray();
        for (long uid : g.appendings) {
            appendings.add(person(uid));
        }
        d.addProperty("membersflag", String.valueOf(g.members.hashCode() ^ g.appendings.hashCode()));
        d.add("members", members);
        d.add("appendings", appendings);
        d.add("addservices", g.addServices.deepCopy());
        return d;
    }

    /** id, nickname, name, type, phoneNumber, organization of a user (as the member lists carry them). */
    private JsonObject person(long uid) {
        JsonObject p = profile(uid);
        Users.User u = server.users().byId(uid);
        return Json.obj("id", uid, "nickname", Json.str(p, "nickName"), "name", Json.str(p, "name"),
                "type", u == null ? "PERSON" : u.type, "phoneNumber", Json.str(p, "phoneNumber"),
                "organization", Json.str(p, "organization"));
    }

    /** An added user hears of the group: an invitation to a real-name team, else the group itself. */
    private void tellAdded(GroupData g, long uid, long by) {
        if (g.realName) {
            JsonObject sponsor = profile(by);
            String name = Json.str(sponsor, "name");
            push(uid, "mx.group.authgroup_invited", Json.obj("groupid", g.id, "groupname", g.name, "userid", by,
                    "username", name == null || name.isEmpty() ? Json.str(sponsor, "nickName") : name));
        } else {
            push(uid, "mx.group.group_invite", Json.obj("groupid", g.id, "groupname", g.name, "owner", g.owner));
        }
    }

    private void tellChanged(GroupData g, long by) {
        pushMembers(g, by, "mx.group.group_change", Json.obj("groupid", g.id, "action", "info_change",
                "operby", String.valueOf(by)), List.of());
    }

    /** Pushes to the members but `by` and the given ones. */
    private void pushMembers(GroupData g, long by, String name, JsonObject body, Collection<Long> except) {
        List<Long> tell;
        synchronized (this) {
            tell = new ArrayList<>(g.members.keySet());
        }
        for (long uid : tell) {
            if (uid != by && !except.contains(uid)) {
                push(uid, name, body);
            }
        }
    }

    private void push(long uid, String name, JsonObject body) {
        server.push().push(uid, name, body);
    }
}
