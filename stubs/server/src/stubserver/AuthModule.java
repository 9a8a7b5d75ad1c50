package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Sign-up, the digest login chain, tokens, the own profile and the IM account (tp_info). */
public final class AuthModule implements Module {

    /** Unknown numbers already told 404 on their first code request. */
    private final java.util.Set<String> signUpOffered = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    @Override
    public void register(StubServer s) {
        Users users = s.users();

        // sign-up: {username, password (the SMS code), commName, type[, appkey]} -> 204
        s.open("POST", "/cxf/security/accounts", c -> {
            JsonObject b = c.obj();
            Users.User u = users.register(Json.str(b, "username"), Json.str(b, "password"));
            String commName = Json.str(b, "commName");
            if (commName != null && !commName.isEmpty()) {
                users.updateProfile(u, Json.obj("nickName", commName));
            }
            return Reply.status(204);
        });

        // without Authorization: {username, type, appkey} -> 401 + challenge (and an SMS code);
        // with "Authorization: Digest ..." -> {token, refresh_token}
        s.open("POST", "/mhauth/login", c -> {
            String authorization = c.header("Authorization");
            if (authorization != null && authorization.startsWith("Digest ")) {
                return Reply.json(users.digestLogin(authorization));
            }
            JsonObject b = c.obj();
            String account = Json.str(b, "username");
            String type = Json.str(b, "type");
            if (account == null || account.isEmpty() || type == null) {
                throw new Fail(400);
            }
            // an unknown number is told so once (404: the app offers sign-up); asked again, it gets its code
            if (!"box".equals(type) && users.byAccount(account) == null && signUpOffered.add(account)) {
                throw new Fail(404);
            }
            return Reply.status(401).header("Www-Authenticate", users.challenge(account, type));
        });

        // -> {account: SIP user name, url: AP/PGM host, code: SIP domain, servers: [{ip, port}]}
        s.route("POST", "/mhauth/account", c -> {
            Users.User u = c.user();
            JsonArray servers = new JsonArray();
            servers.add(Json.obj("ip", StubServer.HOST, "port", 5060));
            return Reply.json(Json.obj("account", u.sipAccount(), "url", StubServer.HOST,
                    "code", StubServer.HOST, "servers", servers));
        });

        s.open("POST", "/mhauth/refresh", c -> {
            String token = users.refresh(Json.str(c.obj(), "refresh_token"));
            return Reply.json(Json.obj("token", token));
        });

        s.open("POST", "/mhauth/logout", c -> {
            users.logout(Json.str(c.obj(), "refresh_token"));
            return Reply.ok();
        });

        s.route("GET", "/mhuser/display/profile", c ->
                Reply.json(Json.obj("user", users.profile(c.user()))));

        // {user: {nickName, name, sex, sign, mail, stateOrProvince, organization, profession}}
        s.route("POST", "/mhuser/mod/profile", c -> {
            JsonObject b = c.obj();
            if (!b.has("user") || !b.get("user").isJsonObject()) {
                throw new Fail(400);
            }
            return Reply.json(Json.obj("user", users.updateProfile(c.user(), b.getAsJsonObject("user"))));
        });

        // {id} -> the user's profile; for the caller itself also tp_info {tp_userid, tp_pass}
        s.route("POST", "/contact/user/display", c -> {
            long id = Json.num(c.obj(), "id", c.user().id);
            Users.User u = users.byId(id);
            if (u == null) {
                throw new Fail(404);
            }
            JsonObject reply = users.profile(u);
            if (u == c.user()) {
                reply.add("tp_info", Json.obj("tp_userid", u.imUserId, "tp_pass", users.imPasswordCipher(u)));
            }
            return Reply.json(reply);
        });
    }
}
