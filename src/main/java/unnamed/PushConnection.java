package unnamed;

import android.os.SystemClock;

import java.security.SecureRandom;

final class PushConnection extends afy {
    private final String connName;
    private final ConnectionStateHolder stateHolder = new ConnectionStateHolder();

    private final afo httpClient = SslHelper.getClient();
    private afx socket;
    private fa jsonParser = new fb().a().b().c();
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
        if (socket != null) {
            socket.a();
        }

        String serverName = EnvironmentUtil.getInstance().getPgmHost();
        String serverPort = EnvironmentUtil.getPushPort();
        String relUrl = confId != null ? "/mhconfpush/subscribe" : "/push/subscribe";
        String requestUrl = new StringBuilder("ws://").append(serverName).append(serverPort).append(relUrl).toString();

        stateHolder.setState(ConnectionStateHolder.ConnectionState.CONNECTING);
        stateHolder.setStateTime(SystemClock.elapsedRealtime());

        synchronized (httpClient) {
            afr socketRequest = new afr.a().a(requestUrl).b();
            afo client = this.httpClient;
            aib webSocket = new aib(socketRequest, this, new SecureRandom());
            webSocket.a(client);
            socket = webSocket;
            Logger.info(requestUrl, socket);
        }
    }

    final void disconnect() {
        Logger.info(socket);
        if (socket != null) {
            socket.a();
        }
    }

    @Override
    public void a(afx webSocket, aft response) {
        Logger.info(webSocket, response);
        synchronized (httpClient) {
            if (webSocket != socket) {
                return;
            }
        }

        sendIdentify();
    }

    @Override
    public void a(afx webSocket, String text) {
        synchronized (httpClient) {
            if (webSocket != socket) {
                return;
            }
        }

        fi jo = jsonParser.a(text, fi.class);
        ff typeElement = jo.c("type");
        if (typeElement == null) {
            Logger.error("misses msg type");
            return;
        }

        String type = typeElement.c();
        if (!"http_res".equals(type)) {
            Logger.infoTagOnly(connName, "recv:", text);
        }

        switch (type) {
            case "identify_res":
                handleIdentifyResponse(jsonParser.a(jo, Messages.ResponseMessage.class));
                break;
            case "heartbeat_res":
                PushDispatcher.getInstance().dispatchEvent(type, null, null);
                break;
            case "notify_req":
                fi eventParam = jo.c("event").h();
                String notifyId = JsonHelper.getString(eventParam, "id");

                try {
                    if (!eventParam.b("body")) {
                        Messages.NotifyEvent eventMsg = jsonParser.a(eventParam, Messages.NotifyEvent.class);
                        String sender = eventMsg.headers == null ? null : eventMsg.headers.sender;
                        PushDispatcher.getInstance().dispatchEvent(eventMsg.name, eventParam, sender);
                    } else {
                        Messages.NotifyMessage notifyMsg = jsonParser.a(eventParam, Messages.NotifyMessage.class);
                        if ("mx.conf3.arrayNotify".equals(notifyMsg.name)) {
                            for (ff e : notifyMsg.body.i()) {
                                fi body = e.h();
                                String name = JsonHelper.getString(body, "name", "");
                                fi bodyValue = JsonHelper.getObject(body, "body");
                                PushDispatcher.getInstance().dispatchBroadcast(name, bodyValue, notifyMsg.from);
                            }
                        } else {
                            PushDispatcher.getInstance().dispatchBroadcast(notifyMsg.name, notifyMsg.body.h(), notifyMsg.from);
                        }
                    }
                } catch (Throwable t) {
                    Logger.errorThrowable(null, t);
                }

                if (notifyId != null) {
                    Messages.NotifyResponse response = new Messages.NotifyResponse();
                    response.id = notifyId;
                    sendText(jsonParser.b(response), false);
                }
                break;
            case "pub_res":
                break;
            case "http_res":
                break;
        }
    }

    @Override
    public void a(afx webSocket, int code, String reason) {
        Logger.info(webSocket, code, reason);
        synchronized (httpClient) {
            if (webSocket != socket) {
                return;
            }
        }
        stateHolder.setState(ConnectionStateHolder.ConnectionState.DISCONNECTED);
    }

    @Override
    public void b(afx webSocket, int code, String reason) {
        Logger.info(webSocket, code, reason);
        synchronized (httpClient) {
            if (webSocket != socket) {
                return;
            }
        }
        stateHolder.setState(ConnectionStateHolder.ConnectionState.DISCONNECTED);
    }

    @Override
    public void a(afx webSocket, Throwable t, aft response) {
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
    public void a(afx webSocket, aik bytes) {
        Logger.error(webSocket, bytes.g());
        synchronized (httpClient) {
            if (webSocket != socket) {
                return;
            }
        }

        Logger.error("unsupported.");
    }

    final void sendText(String text, boolean logIt) {
        if (socket != null) {
            if (logIt) {
                Logger.infoTagOnly(connName, "send:", text);
            }
            socket.a(text);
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
            sendText(jsonParser.b(requestMsg), false);
        }
    }

    // 认证请求回执
    private synchronized void handleIdentifyResponse(Messages.ResponseMessage msg) {
        ServiceHolder.getInstance().getEventBus().c(new AckResult(authToken, msg.response.code));
        authToken = null;
        if (msg.response.code == 200) {
            stateHolder.setState(ConnectionStateHolder.ConnectionState.CONNECTED);
        } else {
            stateHolder.setState(ConnectionStateHolder.ConnectionState.DISCONNECTED);
        }
    }

    final void sendHeartbeat() {
        Messages.HeartbeatMessage msg = new Messages.HeartbeatMessage();
        sendText(jsonParser.b(msg), true);
    }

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
