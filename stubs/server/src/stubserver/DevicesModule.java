package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Devices (conference terminals, TERMINAL accounts) and who may use them: the caller's managed
 * and used devices (/contact/list/devices), owner and users as the contact sync reads them
 * (/contact/device/detail), admin transfer (/contact/transfer/device), the control switch
 * (/contact/control/device: success and failure lists), users (max 5) invited, accepting, bound by
 * a scan and unbound (/contact/device/addbinders|acceptbind|scanbind|unbind), with the
 * mx.contact.* pushes the app reads. The device's own side (its push socket, mx.box.* messages)
 * is played by BoxClient: online(device).
 *
 * Java API: addDevice(sn, nickname, ownerOrNull), setOwner, addUser, invite, owner, users, invited,
 * isUnderControl, setShipping(device, fields), online(device) -> BoxClient.
 */
public final class DevicesModule implements Module {
    static final int MAX_USERS = 5;

    private static final class Device {
        Long owner;
        final Set<Long> users = new LinkedHashSet<>();
        final Set<Long> invites = new LinkedHashSet<>();
        boolean underControl;
        String model = "M3s";
        long lastRegister;
        final JsonObject shipping = new JsonObject();
    }

    private StubServer server;
    private final Map<Long, Device> devices = new HashMap<>();
    private final Map<Long, BoxClient> clients = new HashMap<>();

    @Override
    public void register(StubServer s) {
        server = s;

        // {id} -> {devices: [managed by the caller], usedevices: [the caller is a user]}
        s.route("POST", "/contact/list/devices", c -> {
            long me = c.user().id;
            JsonArray own = new JsonArray();
            JsonArray used = new JsonArray();
            for (Map.Entry<Long, Device> e : snapshot().entrySet()) {
                if (e.getValue().owner != null && e.getValue().owner == me) {
                    own.add(item(e.getKey()));
                }
                if (e.getValue().users.contains(me)) {
                    used.add(item(e.getKey()));
                }
            }
            return Reply.json(Json.obj("devices", own, "usedevices", used));
        });

        // {users: [device ids]} -> {groups: [{groupId, chief: {userid, nickname}, assistants: [...], alias}]}
        s.route("POST", "/contact/device/detail", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : array(c.obj(), "users")) {
                Users.User d = s.users().byId(parse(e.getAsString()));
                if (d == null || !"TERMINAL".equals(d.type)) {
                    continue;
                }
                Long owner;
                List<Long> users;
                synchronized (this) {
                    Device dev = device(d);
                    owner = dev.owner;
                    users = new ArrayList<>(dev.users);
                }
                JsonArray assistants = new JsonArray();
                for (long uid : users) {
                    assistants.add(member(uid));
                }
                out.add(Json.obj("groupId", d.id, "chief", owner == null ? null : member(owner),
                        "assistants", assistants, "alias", d.account));
            }
            return Reply.json(Json.obj("groups", out));
        });

        // {userid, devices: [ids]}: the owner hands its devices to userid (mx.contact.device_transfer)
        s.route("POST", "/contact/transfer/device", c -> {
            JsonObject b = c.obj();
            Users.User to = user(Json.num(b, "userid", -1));
            List<Long> ids = new ArrayList<>();
            synchronized (this) {
                for (JsonElement e : array(b, "devices")) {
                    Device d = devices.get(parse(e.getAsString()));
                    if (d == null) {
                        throw new Fail(404);
                    }
                    if (d.owner == null || d.owner != c.user().id) {
                        throw new Fail(403);
                    }
                    ids.add(parse(e.getAsString()));
                }
                for (long id : ids) {
                    devices.get(id).owner = to.id;
                }
            }
            JsonArray list = new JsonArray();
            for (long id : ids) {
                list.add(String.valueOf(id));
            }
            s.push().push(to.id, "mx.contact.device_transfer", Json.obj("userid", c.user().id, "devices", list));
            return Reply.ok();
        });

        // [{deviceid, dcstatus: UC|NC}] -> {fail: [{deviceid, failcode}], success: [ids]}; only the owner
        s.route("POST", "/contact/control/device", c -> {
            JsonArray fail = new JsonArray();
            JsonArray success = new JsonArray();
            for (JsonElement e : c.array()) {
                JsonObject item = e.getAsJsonObject();
                String id = Json.str(item, "deviceid");
                synchronized (this) {
                    Device d = id == null ? null : devices.get(parse(id));
                    if (d == null) {
                        fail.add(Json.obj("deviceid", id, "failcode", "404"));
                    } else if (d.owner == null || d.owner != c.user().id) {
                        fail.add(Json.obj("deviceid", id, "failcode", "403"));
                    } else {
                        d.underControl = "UC".equals(Json.str(item, "dcstatus"));
                        success.add(id);
                    }
                }
            }
            return Reply.json(Json.obj("fail", fail, "success", success));
        });

        // {deviceid, comment, contacts: [ids]}: the owner binds itself at once and invites the others
        // (mx.contact.bind_todevice to each)
        s.route("POST", "/contact/device/addbinders", c -> {
            JsonObject b = c.obj();
            Users.User d = user(Json.num(b, "deviceid", -1));
            Users.User me = c.user();
            List<Long> invited = new ArrayList<>();
            boolean self = false;
            synchronized (this) {
                Device dev = device(d);
                if (dev.owner == null || dev.owner != me.id) {
                    throw new Fail(403);
                }
                for (JsonElement e : array(b, "contacts")) {
                    long uid = parse(e.getAsString());
                    if (uid == me.id) {
                        self = true;
                    } else if (server.users().byId(uid) != null && !dev.users.contains(uid)) {
                        invited.add(uid);
                    }
                }
                if (dev.users.size() + invited.size() + (self ? 1 : 0) > MAX_USERS) {
                    throw new Fail(409);
                }
                dev.invites.addAll(invited);
            }
            if (self) {
                bind(d, me);
            }
            for (long uid : invited) {
                tellInvited(d, me, uid, Json.str(b, "comment"));
            }
            return Reply.ok();
        });

        // {deviceid}: an invited user accepts
        s.route("POST", "/contact/device/acceptbind", c -> {
            Users.User d = user(Json.num(c.obj(), "deviceid", -1));
            synchronized (this) {
                if (!device(d).invites.remove(c.user().id)) {
                    throw new Fail(403);
                }
            }
            bind(d, c.user());
            return Reply.ok();
        });

        // {deviceid}: the user who scanned the device's code becomes one of its users
        s.route("POST", "/contact/device/scanbind", c -> {
            bind(user(Json.num(c.obj(), "deviceid", -1)), c.user());
            return Reply.ok();
        });

        // {deviceid, contacts: [ids]}: the owner removes users, or a user gives itself up
        // (mx.contact.quitbinder to the owner, the users and the removed)
        s.route("POST", "/contact/device/unbind", c -> {
            JsonObject b = c.obj();
            Users.User d = user(Json.num(b, "deviceid", -1));
            long me = c.user().id;
            List<Long> removed = new ArrayList<>();
            Set<Long> told = new LinkedHashSet<>();
            synchronized (this) {
                Device dev = device(d);
                boolean owner = dev.owner != null && dev.owner == me;
                for (JsonElement e : array(b, "contacts")) {
                    long uid = parse(e.getAsString());
                    if (!owner && uid != me) {
                        throw new Fail(403);
                    }
                    if (dev.users.contains(uid)) {
                        removed.add(uid);
                    }
                }
                if (dev.owner != null) {
                    told.add(dev.owner);
                }
                told.addAll(dev.users);
                dev.users.removeAll(removed);
            }
            for (long uid : removed) {
                Users.User u = user(uid);
                for (long to : told) {
                    s.push().push(to, "mx.contact.quitbinder", Json.obj("userid", uid, "username", nick(u),
                            "deviceid", d.id, "devicename", nick(d), "removeby", me));
                }
            }
            return Reply.ok();
        });
    }

    // ---- Java API ----

    /** A new device account (TERMINAL, account = serial number) with its nickname and owner (may be null). */
    public Users.User addDevice(String sn, String nickname, Users.User owner) {
        Users.User d = server.users().add(sn, "TERMINAL");
        server.users().updateProfile(d, Json.obj("nickName", nickname));
        synchronized (this) {
            device(d).owner = owner == null ? null : owner.id;
        }
        return d;
    }

    public synchronized void setOwner(Users.User device, Users.User owner) {
        device(device).owner = owner == null ? null : owner.id;
    }

    public synchronized void addUser(Users.User device, Users.User user) {
        device(device).users.add(user.id);
    }

    /** The owner's id, or -1. */
    public synchronized long owner(Users.User device) {
        Long owner = device(device).owner;
        return owner == null ? -1 : owner;
    }

    public synchronized Set<Long> users(Users.User device) {
        return new LinkedHashSet<>(device(device).users);
    }

    /** Users invited by the owner who have not accepted yet. */
    public synchronized Set<Long> invited(Users.User device) {
        return new LinkedHashSet<>(device(device).invites);
    }

    /** The owner invites a user, as "添加使用人" does (mx.contact.bind_todevice to the user). */
    public void invite(Users.User device, Users.User user, String comment) {
        long owner = owner(device);
        synchronized (this) {
            device(device).invites.add(user.id);
        }
        tellInvited(device, user(owner), user.id, comment);
    }

    public synchronized boolean isUnderControl(Users.User device) {
        return device(device).underControl;
    }

    /**
     * Order and shipping fields of the device as /contact/list/devices lists them (oid, express_id,
     * express_name, receiver, receiver_phone, address, st_time, end_time, combo_id, combo_name).
     */
    public synchronized void setShipping(Users.User device, JsonObject fields) {
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            device(device).shipping.add(e.getKey(), e.getValue());
        }
    }

    /** The device logged in with its push socket open (it registers: last_register is now). */
    public BoxClient online(Users.User device) {
        BoxClient client;
        synchronized (this) {
            client = clients.get(device.id);
            if (client == null) {
                client = new BoxClient(server, device);
                clients.put(device.id, client);
            }
        }
        client.connect();
        synchronized (this) {
            device(device).lastRegister = StubServer.now() / 1000;
        }
        return client;
    }

    // ---- helpers ----

    private synchronized Map<Long, Device> snapshot() {
        return new HashMap<>(devices);
    }

    private Device device(Users.User d) {
        if (!"TERMINAL".equals(d.type)) {
            throw new Fail(404);
        }
        return devices.computeIfAbsent(d.id, k -> new Device());
    }

    private void bind(Users.User device, Users.User user) {
        Long owner;
        List<Long> others;
        synchronized (this) {
            Device dev = device(device);
            if (!dev.users.contains(user.id) && dev.users.size() >= MAX_USERS) {
                throw new Fail(409);
            }
            dev.invites.remove(user.id);
            others = new ArrayList<>(dev.users);
            dev.users.add(user.id);
            owner = dev.owner;
        }
        Set<Long> told = new LinkedHashSet<>();
        if (owner != null) {
            told.add(owner);
        }
        told.addAll(others);
        told.remove(user.id);
        for (long to : told) {
            server.push().push(to, "mx.contact.newbinder", Json.obj("userid", user.id, "username", nick(user),
                    "deviceid", device.id, "devicename", nick(device)));
        }
    }

    private void tellInvited(Users.User device, Users.User by, long uid, String comment) {
        server.push().push(uid, "mx.contact.bind_todevice", Json.obj("userid", by.id, "username", nick(by),
                "deviceid", device.id, "devicename", nick(device), "comment", comment));
    }

    private JsonObject item(long id) {
        Users.User d = server.users().byId(id);
        JsonObject p = server.users().profile(d);
        JsonObject o;
        synchronized (this) {
            Device dev = devices.get(id);
            o = Json.obj("id", d.id, "name", Json.str(p, "name"), "nickname", Json.str(p, "nickName"),
                    "sn", d.account, "model", dev.model,
                    "last_register", dev.lastRegister == 0 ? "" : String.valueOf(dev.lastRegister),
                    "dcstatus", dev.underControl ? "UC" : "NC");
            for (Map.Entry<String, JsonElement> e : dev.shipping.entrySet()) {
                o.add(e.getKey(), e.getValue());
            }
        }
        return o;
    }

    private Users.User user(long id) {
        Users.User u = server.users().byId(id);
        if (u == null) {
            throw new Fail(404);
        }
        return u;
    }

    String nick(Users.User u) {
        return Json.str(server.users().profile(u), "nickName");
    }

    private JsonObject member(long uid) {
        Users.User u = server.users().byId(uid);
        return Json.obj("userid", uid, "nickname", u == null ? "" : nick(u));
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
}
