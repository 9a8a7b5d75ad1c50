/*
 * Runs one WebSocket push session. connect builds the URL and opens a socket with this object as
 * listener; onOpen then sends an identify request carrying an auth token, and the identify reply
 * moves the state to CONNECTED or DISCONNECTED. Incoming text frames are parsed as JSON and routed
 * by their "type" field, and notifications are forwarded to PushDispatcher and acknowledged by id.
 * Every callback first checks, under the httpClient lock, that it comes from the current socket,
 * so frames and closes from a replaced socket are dropped. PushKeeper drives connect, disconnect
 * and sendHeartbeat from its timer.
 */
package unnamed;

import android.os.SystemClock;

import java.security.SecureRandom;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;
import okio.ByteString;

final class PushConnection extends WebSocketListener {
    /**
     * Set to "confPush_<id>" for a conference connection and "CorePush" otherwise; used as the log
     * tag and inside the keeper's tag.
     */
    private final String connName;
    private final ConnectionStateHolder stateHolder = new ConnectionStateHolder();

    private final OkHttpClient httpClient = SslHelper.getClient();
    private WebSocket socket;
    private Gson jsonParser = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /**
     * Token from the last identify request, or null when none is pending; connect, sendIdentify
     * and handleIdentifyResponse all hold this object's monitor while touching it.
     */
    private AuthToken authToken;
    private String confId;

    PushConnection(String confId) {
        this.confId = confId;
        if (confId != null) {
            connName = "confPush_" + confId;
        } else {
            connName = "CorePush";
        }

        Logger.info("new connection:" + connName);
    }

    final String getName() {
        return connName;
    }

    final boolean isConnecting() {
        return stateHolder.getState() == ConnectionStateHolder.ConnectionState.CONNECTING;
    }

    final long getConnectingDuration() {
        if (!isConnecting()) return 0;

        return SystemClock.elapsedRealtime() - stateHolder.getStateTime();
    }

    final boolean isConnected() {
        return stateHolder.getState() == ConnectionStateHolder.ConnectionState.CONNECTED;
    }

    final boolean isDisconnected() {
        return stateHolder.getState() == ConnectionStateHolder.ConnectionState.DISCONNECTED;
    }

    final void connect() {
        Logger.info((Object) null);
        // The old socket is cancelled before a new one is made; its late callbacks then fail the
        // identity check, because socket is replaced below.
        if (socket != null) {
            socket.cancel();
        }
        synchronized (this) {
            // Clearing the token lets the next onOpen send a fresh identify, even within 6 seconds
            // of the previous one.
            authToken = null;
        }

        String serverName = EnvironmentUtil.getInstance().getPgmHost();
        // Like the HTTP requests: with HTTPS on, the socket goes over TLS (wss) to the HTTPS port.
        boolean useTls = Defaults.isHttps();
        String serverPort = useTls ? EnvironmentUtil.getHttpsPort() : EnvironmentUtil.getPushPort();
        String relUrl = confId != null ? "/mhconfpush/subscribe" : "/push/subscribe";
        String requestUrl = new StringBuilder(useTls ? "wss://" : "ws://").append(serverName).append(serverPort).append(relUrl).toString();

        // State and time are set before the socket starts, so the keeper sees CONNECTING and can
        // give up on it after 10 seconds.
        stateHolder.setState(ConnectionStateHolder.ConnectionState.CONNECTING);
        stateHolder.setStateTime(SystemClock.elapsedRealtime());

        // Assigning socket under the same lock the callbacks use keeps their identity check in
        // step with the newest socket.
        synchronized (httpClient) {
            Request socketRequest = new Request.Builder().url(requestUrl).build();
            OkHttpClient client = this.httpClient;
            RealWebSocket webSocket = new RealWebSocket(socketRequest, this, new SecureRandom());
            webSocket.connect(client);
            socket = webSocket;
            Logger.info(requestUrl, socket);
        }
    }

    final void disconnect() {
        Logger.info(socket);
        if (socket != null) {
            socket.cancel();
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Logger.info(webSocket, response);
        synchronized (httpClient) {
            if (webSocket != socket) {
                return;
            }
        }

        sendIdentify();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        synchronized (httpClient) {
            if (webSocket != socket) {
                return;
            }
        }

        // The "type" field decides handling: identify_res, heartbeat_res and notify_req are acted
        // on, pub_res and http_res are ignored, and unknown types fall through silently.
        JsonObject jo = jsonParser.fromJson(text, JsonObject.class);
        JsonElement typeElement = jo.get("type");
        if (typeElement == null) {
            Logger.error("misses msg type");
            return;
        }

        String type = typeElement.getAsString();
        if (!"http_res".equals(type)) {
            Logger.infoTagOnly(connName, "recv:", text);
        }

        switch (type) {
            case "identify_res":
                handleIdentifyResponse(jsonParser.fromJson(jo, Messages.ResponseMessage.class));
                break;
            case "heartbeat_res":
                // Heartbeat replies go through the dispatcher with no body, and each PushKeeper's
                // heartbeat listener resets its pending heartbeats there.
                PushDispatcher.getInstance().dispatchEvent(type, null, null);
                break;
            case "notify_req":
                JsonObject eventParam = jo.get("event").getAsJsonObject();
                String notifyId = JsonHelper.getString(eventParam, "id");

                try {
                    // Without a "body" the whole event is dispatched, with headers.from as the
                    // sender; with a body, that body goes out as a broadcast.
                    if (!eventParam.has("body")) {
                        Messages.NotifyEvent eventMsg = jsonParser.fromJson(eventParam, Messages.NotifyEvent.class);
                        String sender = eventMsg.headers == null ? null : eventMsg.headers.from;
                        PushDispatcher.getInstance().dispatchEvent(eventMsg.name, eventParam, sender);
                    } else {
                        Messages.NotifyMessage notifyMsg = jsonParser.fromJson(eventParam, Messages.NotifyMessage.class);
                        if ("mx.conf3.arrayNotify".equals(notifyMsg.name)) {
                            // An arrayNotify body is an array; each element's "name" (default
                            // empty) and "body" object are dispatched as separate broadcasts with
                            // the outer sender.
                            for (JsonElement e : notifyMsg.body.getAsJsonArray()) {
                                JsonObject body = e.getAsJsonObject();
                                String name = JsonHelper.getString(body, "name", "");
                                JsonObject bodyValue = JsonHelper.getObject(body, "body");
                                PushDispatcher.getInstance().dispatchBroadcast(name, bodyValue, notifyMsg.from);
                            }
                        } else {
                            PushDispatcher.getInstance().dispatchBroadcast(notifyMsg.name, notifyMsg.body.getAsJsonObject(), notifyMsg.from);
                        }
                    }
                } catch (Throwable t) {
                    // Any failure while parsing or dispatching is logged and swallowed, so the
                    // acknowledgement below is still sent.
                    Logger.errorThrowable(null, t);
                }

                // The server's notification id is echoed back unlogged in a NotifyResponse;
                // notifications without an id get no reply.
                if (notifyId != null) {
                    Messages.NotifyResponse response = new Messages.NotifyResponse();
                    response.id = notifyId;
                    sendText(jsonParser.toJson(response), false);
                }
                break;
            case "pub_res":
                break;
            case "http_res":
                break;
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Logger.info(webSocket, code, reason);
        synchronized (httpClient) {
            if (webSocket != socket) {
                return;
            }
        }
        // onClosing, onClosed and onFailure all mark the current connection DISCONNECTED, which
        // the keeper acts on by reconnecting at its next tick.
        stateHolder.setState(ConnectionStateHolder.ConnectionState.DISCONNECTED);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Logger.info(webSocket, code, reason);
        synchronized (httpClient) {
            if (webSocket != socket) {
                return;
            }
        }
        stateHolder.setState(ConnectionStateHolder.ConnectionState.DISCONNECTED);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Logger.errorThrowable(null, t);
        Logger.error(webSocket, response);
        synchronized (httpClient) {
            if (webSocket != socket) {
                return;
            }
        }
        stateHolder.setState(ConnectionStateHolder.ConnectionState.DISCONNECTED);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        Logger.error(webSocket, bytes.hex());
        synchronized (httpClient) {
            if (webSocket != socket) {
                return;
            }
        }

        // Binary frames are only logged.
        Logger.error("unsupported.");
    }

    final void sendText(String text, boolean logIt) {
        // Before the first connect there is no socket, and the text is dropped silently.
        if (socket != null) {
            if (logIt) {
                Logger.infoTagOnly(connName, "send:", text);
            }
            socket.send(text);
        }
    }

    // 发送认证请求
    private synchronized void sendIdentify() {

        long now = System.currentTimeMillis();
        // 超过6秒，发新的认证请求
        if (authToken == null || Math.abs(now - authToken.getTimestamp()) > 1000 * 6) {

            authToken = AuthToken.create();

            Messages.IdentifyRequest requestMsg = new Messages.IdentifyRequest();
            requestMsg.token = authToken.getAuthHeader();
            requestMsg.platform = Defaults.isBox() ? "box" : "mobile-android";

            if (confId != null) {
                requestMsg.confid = confId;
            }

            // 认证请求含令牌，不写日志
            sendText(jsonParser.toJson(requestMsg), false);
        }
    }

    // 认证请求回执
    private synchronized void handleIdentifyResponse(Messages.ResponseMessage msg) {
        // The posted AckResult carries the token that was sent and the server's code; the token is
        // then cleared so the next open identifies again.
        ServiceHolder.getInstance().getEventBus().post(new AckResult(authToken, msg.response.code));
        authToken = null;
        // Only code 200 counts as connected; any other code leaves the keeper to reconnect.
        if (msg.response.code == 200) {
            stateHolder.setState(ConnectionStateHolder.ConnectionState.CONNECTED);
        } else {
            stateHolder.setState(ConnectionStateHolder.ConnectionState.DISCONNECTED);
        }
    }

    final void sendHeartbeat() {
        Messages.HeartbeatMessage msg = new Messages.HeartbeatMessage();
        sendText(jsonParser.toJson(msg), true);
    }

    /**
     * Event-bus payload that pairs an identify reply's code with the token it answers.
     */
    private static final class AckResult implements PushResult {
        private AuthToken auth;
        int code;

        AckResult(AuthToken auth, int code) {
            this.auth = auth;
            this.code = code;
        }

        @Override
        public AuthToken getAuth() {
            return auth;
        }

        @Override
        public int getCode() {
            return code;
        }
    }
}
