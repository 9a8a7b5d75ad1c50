package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fence groups' locations (/group/location/fetch, /cooper/*). A fence group is a group made with the
 * "fence" service ({type: "fence", loc: region}, kept by GroupsModule). Its members' devices report
 * where they are (/cooper/loc/update {loc: {type, coordinates: [lng, lat]}, locdesc, groupids}); the
 * member map reads the reports and the members' online states.
 *
 * Opening the cooperation (/cooper/open/cooper {groupid, loc_interval, loc_stopafter}, seconds) asks
 * the other members' devices for reports: push "mx.cooper.loc_request" with the same fields.
 *
 * A report whose place description holds the fence's region (a leading "中国" dropped; nothing left
 * means the whole country) is "back", any other "break", one older than OFF_AFTER_MS "off"; without a
 * description the state is unknown. The owner hears of a member crossing the fence by
 * mx.group.member_break / mx.group.member_back.
 *
 * Java API for tests: open(groupId, by, interval, stopAfter), report(user, lng, lat, desc, groupIds),
 * locationOf(groupId, uid) ({lng, lat} or null), regionOf(groupId) (null when not a fence group).
 */
public final class FenceModule implements Module {

    static final long OFF_AFTER_MS = 15 * 60 * 1000L;

    private static final class Report {
        double lng;
        double lat;
        String desc;
        long time;
        String action;
    }

    private StubServer server;
    /** group id -> member uid -> the member's last report to that group */
    private final Map<String, Map<Long, Report>> reports = new HashMap<>();

    @Override
    public void register(StubServer s) {
        server = s;

        s.route("POST", "/cooper/open/cooper", c -> {
            JsonObject b = c.obj();
            open(fence(c, b), c.user().id, Json.num(b, "loc_interval", 20), Json.num(b, "loc_stopafter", 120));
            return Reply.ok();
        });

        // {groupid} -> {groupid, memberstates: [{id, state: online | offline}]}
        s.route("POST", "/cooper/online/state", c -> {
            String gid = fence(c, c.obj());
            JsonArray states = new JsonArray();
            for (long uid : groups().members(gid)) {
                states.add(Json.obj("id", String.valueOf(uid), "state", server.push().isOnline(uid) ? "online" : "offline"));
            }
            return Reply.json(Json.obj("groupid", gid, "memberstates", states));
        });

        // {groupid, watch} -> {groupid, locations: [{id, time (s), cooperaction, location: {loc, desc}}]}
        s.route("POST", "/group/location/fetch", c -> {
            String gid = fence(c, c.obj());
            JsonArray locations = new JsonArray();
            synchronized (this) {
                for (Map.Entry<Long, Report> e : reports.getOrDefault(gid, new HashMap<>()).entrySet()) {
                    Report r = e.getValue();
                    String action = System.currentTimeMillis() - r.time > OFF_AFTER_MS ? "off" : r.action;
                    JsonObject loc = Json.obj("type", "Point", "coordinates", new double[] {r.lng, r.lat});
                    locations.add(Json.obj("id", String.valueOf(e.getKey()), "time", String.valueOf(r.time / 1000),
                            "cooperaction", action, "location", Json.obj("loc", loc, "desc", r.desc)));
                }
            }
            return Reply.json(Json.obj("groupid", gid, "locations", locations));
        });

        s.route("POST", "/cooper/loc/update", c -> {
            JsonObject b = c.obj();
            JsonObject loc = b.has("loc") && b.get("loc").isJsonObject() ? b.getAsJsonObject("loc") : null;
            if (loc == null || !loc.has("coordinates") || !loc.get("coordinates").isJsonArray()
                    || loc.getAsJsonArray("coordinates").size() != 2) {
                throw new Fail(400);
            }
            List<String> gids = new ArrayList<>();
            if (b.has("groupids") && b.get("groupids").isJsonArray()) {
                for (JsonElement e : b.getAsJsonArray("groupids")) {
                    gids.add(e.getAsString());
                }
            }
            JsonArray xy = loc.getAsJsonArray("coordinates");
            report(c.user(), xy.get(0).getAsDouble(), xy.get(1).getAsDouble(), Json.str(b, "locdesc"), gids);
            return Reply.ok();
        });
    }

    // ---- Java API ----

    /** `by` opens the cooperation of the group: the other members' devices are asked for reports. */
    public void open(String groupId, long by, long interval, long stopAfter) {
        for (long uid : groups().members(groupId)) {
            if (uid != by) {
                server.push().push(uid, "mx.cooper.loc_request", Json.obj("groupid", groupId,
                        "loc_interval", String.valueOf(interval), "loc_stopafter", String.valueOf(stopAfter)));
            }
        }
    }

    /** The user's device reports where it is to those of the groups that are its fence groups. */
    public void report(Users.User user, double lng, double lat, String desc, List<String> groupIds) {
        for (String gid : groupIds) {
            String region = regionOf(gid);
            if (region == null || !groups().members(gid).contains(user.id)) {
                continue;
            }
            Report r = new Report();
            r.lng = lng;
            r.lat = lat;
            r.desc = desc;
            r.time = System.currentTimeMillis();
            r.action = desc == null || desc.isEmpty() ? null : desc.contains(region) ? "back" : "break";
            Report last;
            synchronized (this) {
                last = reports.computeIfAbsent(gid, k -> new HashMap<>()).put(user.id, r);
            }
            long owner = groups().ownerOf(gid);
            if (r.action == null || owner == user.id || (last != null && r.action.equals(last.action))) {
                continue;
            }
            if (r.action.equals("break")) {
                JsonObject loc = Json.obj("loc", Json.obj("type", "Point", "coordinates", new double[] {lng, lat}), "desc", desc);
                server.push().push(owner, "mx.group.member_break", Json.obj("groupid", gid, "userid", String.valueOf(user.id), "location", loc));
            } else if (last != null && "break".equals(last.action)) {
                server.push().push(owner, "mx.group.member_back", Json.obj("groupid", gid, "userid", String.valueOf(user.id)));
            }
        }
    }

    /** The member's last reported {lng, lat} in the group, or null. */
    public synchronized double[] locationOf(String groupId, long uid) {
        Report r = reports.getOrDefault(groupId, new HashMap<>()).get(uid);
        return r == null ? null : new double[] {r.lng, r.lat};
    }

    /** The fence's region (its "loc", a leading "中国" dropped), or null when the group has no fence service. */
    public String regionOf(String groupId) {
        JsonObject detail = groups().detail(groupId);
        if (detail == null || !detail.has("addservices") || !detail.get("addservices").isJsonArray()) {
            return null;
        }
        for (JsonElement e : detail.getAsJsonArray("addservices")) {
            if (e.isJsonObject() && "fence".equals(Json.str(e.getAsJsonObject(), "type"))) {
                String loc = Json.str(e.getAsJsonObject(), "loc");
                return loc == null ? "" : loc.startsWith("中国") ? loc.substring(2) : loc;
            }
        }
        return null;
    }

    // ---- internals ----

    private GroupsModule groups() {
        return server.module(GroupsModule.class);
    }

    /** The caller's fence group by "groupid": 404 unknown or not a fence group, 403 the caller is not a member. */
    private String fence(Req c, JsonObject b) {
        String gid = Json.str(b, "groupid");
        if (gid == null || regionOf(gid) == null) {
            throw new Fail(404);
        }
        if (!groups().members(gid).contains(c.user().id)) {
            throw new Fail(403);
        }
        return gid;
    }
}
