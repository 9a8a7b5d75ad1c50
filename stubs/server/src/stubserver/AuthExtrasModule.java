package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Account extras: PC login and the service districts.
 *
 * PC login (/pclogin/*): the PC client asks to log in as a user (pcLoginRequest: push
 * mx.login.login_req {loginkey, userid, ext_paras: {req_url}} to the phone), or shows a bind key the
 * phone scans (/pclogin/acceptbind, then the same push); the phone accepts (/pclogin/acceptpcauth),
 * rejects (/pclogin/rejectlogin) or later kicks the PC (/pclogin/kickpc) and reports its terminal
 * (/pclogin/terminalinfo). The PC client is played here: while it is online it answers the phone's
 * status check (the phone publishes mx.userdefined.pclogin_status_req to itself) with
 * mx.userdefined.pclogin_status_rsp; pcLogout(user) is the PC user logging out there
 * (mx.userdefined.pclogout_status_req to the phone).
 *
 * Service districts: province, city and district units and each district's APP entry (the
 * AppInfo the district choice stores, with its servers) under DISTRICT_ROOT in the directory
 * LegalModule serves at /address/ls/query.
 *
 * Java API: pcLoginRequest(user, reqUrl) -> loginkey, pcBindKey() -> bindkey, pcState(user)
 * ("requested", "online", "rejected", "kicked", "offline" or null), pcLogout(user),
 * terminal(user); addDistrict(province, city, district, appName, host) -> the APP entry's dn.
 */
public final class AuthExtrasModule implements Module, Push.PublishListener {

    public static final String DISTRICT_ROOT = "ou=司法,ou=industry";

    private StubServer server;
    private final Map<Long, String> pcStates = new HashMap<>();
    /** loginkey -> the user whose PC login waits for an answer. */
    private final Map<String, Long> loginKeys = new HashMap<>();
    private final Set<String> bindKeys = new HashSet<>();
    private final Map<Long, JsonElement> terminals = new HashMap<>();
    private final Set<String> units = new HashSet<>();
    private int next = 1;

    @Override
    public void register(StubServer s) {
        server = s;

        // {loginkey, terminal: {}} -> {}; 404 when the key is not a pending request of the caller
        s.route("POST", "/pclogin/acceptpcauth", c -> {
            answer(c.user(), Json.str(c.obj(), "loginkey"), "online");
            return Reply.ok();
        });

        // {loginkey} -> {}
        s.route("POST", "/pclogin/rejectlogin", c -> {
            answer(c.user(), Json.str(c.obj(), "loginkey"), "rejected");
            return Reply.ok();
        });

        // {} -> {}: the caller's PC is logged out
        s.route("POST", "/pclogin/kickpc", c -> {
            synchronized (this) {
                pcStates.put(c.user().id, "kicked");
            }
            return Reply.ok();
        });

        // {bindkey} -> {}; then the PC asks to log in as the caller (push mx.login.login_req)
        s.route("POST", "/pclogin/acceptbind", c -> {
            String key = Json.str(c.obj(), "bindkey");
            synchronized (this) {
                if (key == null || !bindKeys.remove(key)) {
                    throw new Fail(404);
                }
            }
            pcLoginRequest(c.user(), "");
            return Reply.ok();
        });

        // {terminal: {..., bind}} -> {}
        s.route("POST", "/pclogin/terminalinfo", c -> {
            JsonObject b = c.obj();
            synchronized (this) {
                terminals.put(c.user().id, b.get("terminal"));
            }
            return Reply.ok();
        });
    }

    private void answer(Users.User user, String loginKey, String state) {
        synchronized (this) {
            Long uid = loginKey == null ? null : loginKeys.get(loginKey);
            if (uid == null || uid != user.id) {
                throw new Fail(404);
            }
            loginKeys.remove(loginKey);
            pcStates.put(uid, state);
        }
    }

    /** The PC client answers the phone's status check while it is online. */
    @Override
    public void published(long from, long to, JsonObject notify) {
        if (from != to || !"mx.userdefined.pclogin_status_req".equals(Json.str(notify, "name"))) {
            return;
        }
        synchronized (this) {
            if (!"online".equals(pcStates.get(to))) {
                return;
            }
        }
        server.push().push(to, "mx.userdefined.pclogin_status_rsp", Json.obj("online", true));
    }

    // ---- Java API ----

    /** The PC client asks to log in as the user; returns the login key pushed to the phone. */
    public String pcLoginRequest(Users.User user, String reqUrl) {
        String key;
        synchronized (this) {
            key = "lk" + next++;
            loginKeys.put(key, user.id);
            pcStates.put(user.id, "requested");
        }
        server.push().push(user.id, "mx.login.login_req", Json.obj("loginkey", key, "userid", String.valueOf(user.id),
                "ext_paras", Json.obj("req_url", reqUrl)));
        return key;
    }

    /** A bind key as the PC client shows it (QR) for a phone to scan. */
    public synchronized String pcBindKey() {
        String key = "bk" + next++;
        bindKeys.add(key);
        return key;
    }

    public synchronized String pcState(Users.User user) {
        return pcStates.get(user.id);
    }

    /** The PC user logs out there; the phone is told. */
    public void pcLogout(Users.User user) {
        synchronized (this) {
            pcStates.put(user.id, "offline");
        }
        server.push().push(user.id, "mx.userdefined.pclogout_status_req", Json.obj("userid", String.valueOf(user.id)));
    }

    /** The terminal info the phone last reported, or null. */
    public synchronized JsonElement terminal(Users.User user) {
        return terminals.get(user.id);
    }

    /**
     * A district (with its province and city, made once) and its APP entry, whose servers are all
     * `host` on this server's ports; returns the APP entry's dn.
     */
    public String addDistrict(String province, String city, String district, String appName, String host) {
        String provinceDn = unit(province, DISTRICT_ROOT);
        String cityDn = unit(city, provinceDn);
        String districtDn = unit(district, cityDn);
        String dn = "cn=" + appName + "," + districtDn;
        JsonArray hosts = new JsonArray();
        hosts.add(host);
        JsonObject serverInfo = Json.obj("login_security", hosts, "login_cas", hosts, "login_business", hosts,
                "login_securityAP", hosts, "http_port", String.valueOf(StubServer.HTTP_PORT),
                "https_port", String.valueOf(StubServer.HTTPS_PORT), "websocket_port", String.valueOf(StubServer.WS_PORT),
                "https", true, "tls", false);
        server.module(LegalModule.class).addEntry(dn, "APP", Json.obj("appName", appName, "appKey", appName,
                "dn", dn, "imAccountPrefix", Users.IM_PREFIX, "imAppID", appName, "serverInfo", serverInfo));
        return dn;
    }

    private String unit(String name, String parentDn) {
        String dn = "ou=" + name + "," + parentDn;
        synchronized (this) {
            if (!units.add(dn)) {
                return dn;
            }
        }
        server.module(LegalModule.class).addEntry(dn, "ORGANIZATIONALUNIT", Json.obj("dn", dn, "ou", name));
        return dn;
    }
}
