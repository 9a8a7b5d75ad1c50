package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Accounts, SMS codes, digest challenges and tokens. */
public final class Users {

    public static final String REALM = "stubserver";
    /** Letters before the numeric id in an IM user id. */
    public static final String IM_PREFIX = "im";
    static final long TOKEN_TTL_MS = 24L * 3600 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern DIGEST_FIELD = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    public static final class User {
        public final long id;
        public final String account;
        /** PERSON, or TERMINAL for a box. */
        public final String type;
        public final String imUserId;
        final String imPassword;
        /** Profile fields as /mhuser/display/profile returns them; guard with synchronized (Users). */
        final JsonObject profile = new JsonObject();

        User(long id, String account, String type) {
            this.id = id;
            this.account = account;
            this.type = type;
            this.imUserId = IM_PREFIX + id;
            this.imPassword = randomText(12);
        }

        /** The SIP user name this user registers with. */
        public String sipAccount() {
            return String.valueOf(id);
        }
    }

    /** A login session: one access token (replaced on refresh) and its refresh token. */
    private static final class Session {
        final User user;
        final String refreshToken = randomText(32);
        boolean replaced;

        Session(User user) {
            this.user = user;
        }
    }

    private static final class Token {
        final Session session;
        final long expiresAt = StubServer.now() + TOKEN_TTL_MS;
        boolean expired;

        Token(Session session) {
            this.session = session;
        }
    }

    private static final class Challenge {
        final String type;
        final String nonce = randomText(16);
        final String code;

        Challenge(String type, String code) {
            this.type = type;
            this.code = code;
        }
    }

    private final Map<String, User> byAccount = new HashMap<>();
    private final Map<Long, User> byId = new HashMap<>();
    private final Map<String, User> byIm = new HashMap<>();
    private final Map<String, Challenge> challenges = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Long, Session> current = new HashMap<>();
    private long nextId = 10010000001L;
    /** Told the access token of a session that a newer login replaced (push closes its sockets). */
    Consumer<String> onReplaced;

    /** Adds a person account (as sign-up does); 409 when it exists. */
    public User add(String account) {
        return add(account, "PERSON");
    }

    public synchronized User add(String account, String type) {
        if (account == null || account.isEmpty()) {
            throw new Fail(400);
        }
        if (byAccount.containsKey(account)) {
            throw new Fail(409);
        }
        User u = new User(nextId++, account, type);
        u.profile.addProperty("id", u.id);
        u.profile.addProperty("userid", u.id);
        u.profile.addProperty("account", account);
        u.profile.addProperty("phoneNumber", account);
        u.profile.addProperty("type", type);
        u.profile.addProperty("nickName", "");
        u.profile.addProperty("name", "");
        u.profile.addProperty("sex", 0);
        u.profile.addProperty("sign", "");
        u.profile.addProperty("mail", "");
        u.profile.addProperty("stateOrProvince", "");
        u.profile.addProperty("organization", "");
        u.profile.addProperty("profession", "");
        u.profile.addProperty("note", "");
        u.profile.add("tags", new JsonArray());
        byAccount.put(account, u);
        byId.put(u.id, u);
        byIm.put(u.imUserId, u);
        return u;
    }

    public synchronized User byAccount(String account) {
        return byAccount.get(account);
    }

    public synchronized User byId(long id) {
        return byId.get(id);
    }

    public synchronized User byImUser(String imUserId) {
        return byIm.get(imUserId);
    }

    public synchronized List<User> all() {
        return new ArrayList<>(byId.values());
    }

    /** A copy of the user's profile fields. */
    public synchronized JsonObject profile(User u) {
        return u.profile.deepCopy();
    }

    /** Merges the given fields into the profile (id, account and type stay). */
    public synchronized JsonObject updateProfile(User u, JsonObject fields) {
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            String k = e.getKey();
            if (!k.equals("id") && !k.equals("userid") && !k.equals("account") && !k.equals("type")) {
                u.profile.add(k, e.getValue());
            }
        }
        return u.profile.deepCopy();
    }

    /** The IM password as the app stores it: base64 AES/CBC, key from md5(userId+"KEY_SUFFIX"). */
    public String imPasswordCipher(User u) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest((u.imUserId + "KEY_SUFFIX").getBytes(StandardCharsets.UTF_8));
            String key = hex(md5).substring(0, 16);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("1100000000000011".getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(c.doFinal(u.imPassword.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized boolean checkImPassword(String imUserId, String password) {
        User u = byIm.get(imUserId);
        return u != null && u.imPassword.equals(password);
    }

    // ---- login ----

    /** The code last sent to the account, or null. */
    public synchronized String smsCode(String account) {
        return smsCodes.get(account);
    }

    /**
     * First login step: a new nonce for the account. For every type but "box" a new SMS code is
     * made, logged in place of sending it, and becomes the digest secret; a box's secret is taken
     * from the nonce by the digits of its account (as the app does with an empty password).
     * Returns the Www-Authenticate value.
     */
    synchronized String challenge(String account, String type) {
        String code = null;
        if (!"box".equals(type)) {
            code = String.format("%06d", RANDOM.nextInt(1000000));
            smsCodes.put(account, code);
            StubServer.log("SMS code for " + account + ": " + code);
        }
        Challenge ch = new Challenge(type, code);
        challenges.put(account, ch);
        return "Digest realm=\"" + REALM + "\",nonce=\"" + ch.nonce + "\"";
    }

    /** Sign-up: the password is the SMS code the account was sent. */
    synchronized User register(String account, String password) {
        String code = smsCodes.get(account);
        if (code == null || !code.equals(password)) {
            throw new Fail(403);
        }
        return add(account);
    }

    /** Second login step: checks the Digest header and opens a session; returns {token, refresh_token}. */
    JsonObject digestLogin(String authorization) {
        if (authorization == null || !authorization.startsWith("Digest ")) {
            throw new Fail(401);
        }
        Map<String, String> f = new HashMap<>();
        Matcher m = DIGEST_FIELD.matcher(authorization);
        while (m.find()) {
            f.put(m.group(1), m.group(2));
        }
        String account = f.get("username");
        List<String> replacedTokens = new ArrayList<>();
        JsonObject result;
        synchronized (this) {
            Challenge ch = account == null ? null : challenges.get(account);
            if (ch == null || !ch.nonce.equals(f.get("nonce")) || !REALM.equals(f.get("realm"))) {
                throw new Fail(401);
            }
            String secret = ch.code != null ? ch.code : boxSecret(account, ch.nonce);
            if (secret == null || !md5(md5(account + ":" + REALM + ":" + secret) + ch.nonce).equals(f.get("response"))) {
                throw new Fail(401);
            }
            User u = byAccount.get(account);
            if (u == null) {
                throw new Fail(403);
            }
            Session old = current.get(u.id);
            if (old != null) {
                old.replaced = true;
                for (Map.Entry<String, Token> t : tokens.entrySet()) {
                    if (t.getValue().session == old) {
                        replacedTokens.add(t.getKey());
                    }
                }
            }
            Session s = new Session(u);
            current.put(u.id, s);
            sessions.put(s.refreshToken, s);
            result = Json.obj("token", newToken(s), "refresh_token", s.refreshToken);
        }
        if (onReplaced != null) {
            for (String t : replacedTokens) {
                onReplaced.accept(t);
            }
        }
        return result;
    }

    /** A new access token for the refresh token; the old access tokens of the session expire. */
    synchronized String refresh(String refreshToken) {
        Session s = refreshToken == null ? null : sessions.get(refreshToken);
        if (s == null) {
            throw new Fail(401);
        }
        if (s.replaced) {
            throw new Fail(412);
        }
        for (Token t : tokens.values()) {
            if (t.session == s) {
                t.expired = true;
            }
        }
        return newToken(s);
    }

    /** Ends the session of the refresh token; its tokens become unknown (401). */
    synchronized void logout(String refreshToken) {
        Session s = refreshToken == null ? null : sessions.remove(refreshToken);
        if (s == null) {
            return;
        }
        tokens.values().removeIf(t -> t.session == s);
        current.remove(s.user.id, s);
    }

    /**
     * Checks "Basic base64(token:millis:v1)": unknown or malformed 401, replaced by a newer login
     * 412, expired 498. Returns the user.
     */
    public synchronized User check(String authorization) {
        String token = tokenOf(authorization);
        Token t = token == null ? null : tokens.get(token);
        if (t == null) {
            throw new Fail(401);
        }
        if (t.session.replaced) {
            throw new Fail(412);
        }
        if (t.expired || StubServer.now() > t.expiresAt) {
            throw new Fail(498);
        }
        return t.session.user;
    }

    /** The token inside a Basic header, or null. */
    static String tokenOf(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        try {
            String plain = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                    StandardCharsets.UTF_8);
            int v = plain.lastIndexOf(':');
            int ms = v < 0 ? -1 : plain.lastIndexOf(':', v - 1);
            return ms <= 0 || !plain.substring(v + 1).equals("v1") ? null : plain.substring(0, ms);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Makes the user's current tokens expired (498), as time would. */
    public synchronized void expireTokens(User u) {
        for (Token t : tokens.values()) {
            if (t.session.user == u) {
                t.expired = true;
            }
        }
    }

    private String newToken(Session s) {
        String token = randomText(32);
        tokens.put(token, new Token(s));
        return token;
    }

    private static String boxSecret(String account, String nonce) {
        if (account.length() < 8) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : account.substring(account.length() - 8).toCharArray()) {
            if (c < '0' || c > '9' || c - '0' >= nonce.length()) {
                return null;
            }
            sb.append(nonce.charAt(c - '0'));
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String randomText(int n) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
