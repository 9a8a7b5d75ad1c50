package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A device (TERMINAL account) as its own software is on the network: logged in the way a box
 * logs in (digest whose secret comes from the nonce by the digits of its account), with its push
 * socket open. It keeps every event that reaches it (received(name)), acknowledges them, and
 * answers a rename (mx.box.modify_name) carrying the uuid of its current rename code with
 * mx.box.modify_status {status: ok} (else {status: invalid}) to the sender.
 */
public final class BoxClient {
    /** The vendor link the app reads a scanned code from. */
    public static final String CODE_URL = "http://app.qrvendor.cn.example?id=";
    private static final Pattern NONCE = Pattern.compile("nonce=\"([^\"]*)\"");

    private final StubServer server;
    public final Users.User device;
    private final List<JsonObject> received = new ArrayList<>();
    private String token;
    private WebSocketClient socket;
    private String renameUuid;
    private long nextId = 1;

    BoxClient(StubServer server, Users.User device) {
        this.server = server;
        this.device = device;
    }

    /** Every event received with this name, oldest first (the event's fields, or its body). */
    public synchronized List<JsonObject> received(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : received) {
            if (name.equals(Json.str(e, "name"))) {
                out.add(e.has("body") && e.get("body").isJsonObject() ? e.getAsJsonObject("body") : e);
            }
        }
        return out;
    }

    /**
     * A fresh rename code, as the device shows it on screen: {plat: boxcall, type: bind_modify_name,
     * boxid, boxname, uuid} generated through /dimension/gen/dimension; returns the text a scan reads.
     */
    public String renameCode() throws Exception {
        String uuid = UUID.randomUUID().toString();
        synchronized (this) {
            renameUuid = uuid;
        }
        JsonObject dimension = Json.obj("plat", "boxcall", "type", "bind_modify_name", "boxid", String.valueOf(device.id),
                "boxname", server.module(DevicesModule.class).nick(device), "uuid", uuid);
        JsonObject reply = post("/dimension/gen/dimension",
                Json.obj("dimension", dimension, "expire_time", "1", "expire_unit", "day"));
        return CODE_URL + Json.str(reply, "id");
    }

    /** The device's serial-number code, {plat: boxcall, sn, ver}; returns the text a scan reads. */
    public String serialCode() throws Exception {
        JsonObject dimension = Json.obj("plat", "boxcall", "sn", device.account, "ver", "1");
        JsonObject reply = post("/dimension/gen/dimension",
                Json.obj("dimension", dimension, "expire_time", "365", "expire_unit", "day"));
        return CODE_URL + Json.str(reply, "id");
    }

    synchronized void connect() {
        if (socket != null && socket.isOpen()) {
            return;
        }
        try {
            login();
            CountDownLatch identified = new CountDownLatch(1);
            socket = new WebSocketClient(new URI("ws://" + StubServer.HOST + ":" + StubServer.WS_PORT + "/push/subscribe")) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    send(Json.obj("type", "identify_req", "token", basic(), "platform", "box").toString());
                }

                @Override
                public void onMessage(String text) {
                    JsonElement e = Json.parse(text);
                    if (e == null || !e.isJsonObject()) {
                        return;
                    }
                    JsonObject msg = e.getAsJsonObject();
                    String type = Json.str(msg, "type");
                    if ("identify_res".equals(type)) {
                        identified.countDown();
                    } else if ("notify_req".equals(type) && msg.has("event")) {
                        JsonObject event = msg.getAsJsonObject("event");
                        send(Json.obj("type", "notify_res", "id", Json.str(event, "id")).toString());
                        handle(event);
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                }

                @Override
                public void onError(Exception ex) {
                    StubServer.log("box " + device.account + ": " + ex);
                }
            };
            socket.setConnectionLostTimeout(0);
            socket.connectBlocking();
            if (!identified.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("box push socket not identified");
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(JsonObject event) {
        synchronized (this) {
            received.add(event);
        }
        if ("mx.box.modify_name".equals(Json.str(event, "name"))) {
            String from = Json.str(event, "from");
            String name = Json.str(event, "boxname");
            boolean ok;
            synchronized (this) {
                ok = renameUuid != null && renameUuid.equals(Json.str(event, "uuid")) && name != null && !name.isEmpty();
                if (ok) {
                    renameUuid = null;
                }
            }
            if (ok) {
                server.users().updateProfile(device, Json.obj("nickName", name));
            }
            publish(from, "mx.box.modify_status", Json.obj("status", ok ? "ok" : "invalid"));
        }
    }

    /** Sends event `name` with these fields to a user over the push socket (pub_req, online). */
    private void publish(String receiver, String name, JsonObject fields) {
        JsonObject notify = Json.obj("name", name, "pub_type", "online", "nty_type", "app");
        for (String k : fields.keySet()) {
            notify.add(k, fields.get(k));
        }
        JsonObject event = new JsonObject();
        event.add("receivers", Json.arr(java.util.Collections.singletonList(receiver)));
        event.add("notify", notify);
        String id;
        synchronized (this) {
            id = "box" + device.id + "-" + nextId++;
        }
        socket.send(Json.obj("type", "pub_req", "id", id, "event", event).toString());
    }

    private void login() {
        String challenge = server.users().challenge(device.account, "box");
        Matcher m = NONCE.matcher(challenge);
        if (!m.find()) {
            throw new IllegalStateException("no nonce");
        }
        String nonce = m.group(1);
        String account = device.account;
        StringBuilder secret = new StringBuilder();
        for (char ch : account.substring(account.length() - 8).toCharArray()) {
            secret.append(nonce.charAt(ch - '0'));
        }
        String response = Users.md5(Users.md5(account + ":" + Users.REALM + ":" + secret) + nonce);
        String header = "Digest username=\"" + account + "\",realm=\"" + Users.REALM + "\",nonce=\"" + nonce
                + "\",response=\"" + response + "\"";
        token = Json.str(server.users().digestLogin(header), "token");
    }

    private String basic() {
        String plain = token + ":" + StubServer.now() + ":v1";
        return "Basic " + Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject post(String path, JsonObject body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("http://" + StubServer.HOST + ":" + StubServer.HTTP_PORT + path)
                .openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", Reply.JSON);
        con.setRequestProperty("Authorization", basic());
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (con.getResponseCode() != 200) {
            throw new IllegalStateException(path + " -> " + con.getResponseCode());
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = con.getInputStream()) {
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
        }
        return Json.parse(new String(buf.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
