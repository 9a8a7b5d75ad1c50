package org.linphone.core;

import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.linphone.LinphoneManager;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/*
 * Stand-in for the SIP/media SDK's core (org.linphone.core.LinphoneCore), without media. Calls
 * change state under the core's lock and the app's listeners (LinphoneManager.addListener) hear
 * each change, in order, on the core's worker thread, which also does the signalling: plain HTTP
 * to the replacement server on the proxy's host, port 18080 (POST /stub/sip/register, invite,
 * accept, bye), and a long poll (GET /stub/sip/poll) for the calls it places to the registered
 * account. Video settings are stored; nothing is drawn.
 */
public class LinphoneCore {
    public enum RegistrationState {
        RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationFailed
    }

    /** The replacement server's plain HTTP port. */
    private static final int SERVER_PORT = 18080;
    private static final String DEFAULT_HOST = "127.0.0.1";
    private static final int POLL_WAIT_MS = 20000;
    private static final int ITERATE_PERIOD_MS = 100;

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "linphone-core");
            t.setDaemon(true);
            return t;
        }
    });
    private final List<LinphoneCall> calls = new ArrayList<>();
    private final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<>();
    private LinphoneProxyConfig defaultProxyConfig;
    private volatile Thread pollThread;
    private String pollAccount;

    private volatile boolean micMuted;
    private boolean speakerEnabled;
    private float playbackGain;
    private SurfaceView previewWindow;
    private final HashMap<Integer, AndroidVideoWindowImpl> remoteWindows = new HashMap<>();
    private final HashMap<Integer, Long> remoteWindowIndexes = new HashMap<>();
    private final Rect localWinArea = new Rect();
    private int videoDevice;
    private int deviceRotation;
    private String preferredVideoSize;
    private final HashMap<Long, String> streamVideoSizes = new HashMap<>();
    private String staticPicture;

    public LinphoneCore() {
        // The core is iterated all the time, so queued decoder-window changes are applied.
        worker.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                iterate();
            }
        }, ITERATE_PERIOD_MS, ITERATE_PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    /** Stops the worker and the poll; called when LinphoneService goes away. */
    public void destroy() {
        stopPolling();
        worker.shutdownNow();
    }

    public void iterate() {
        TvDecoderParams.execDecoder(this, getCurrentCall(), Integer.MAX_VALUE);
    }

    // ---- calls ----

    /** The latest call that is not paused (a ringing incoming call included), or null. */
    public synchronized LinphoneCall getCurrentCall() {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).state != LinphoneCall.State.Pausing) {
                return calls.get(i);
            }
        }
        return null;
    }

    public synchronized LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[calls.size()]);
    }

    public synchronized int getCallsNb() {
        return calls.size();
    }

    /**
     * Places a call to the user part of sipUri, shown as displayName. It is returned in
     * OutgoingInit; the worker asks the server, then the call connects, or ends in Error with the
     * SIP code the server answered.
     */
    public LinphoneCall invite(String sipUri, String displayName, boolean video, long selfUid) {
        final String to = userPart(sipUri);
        if (to == null) {
            return null;
        }
        final LinphoneCall call = new LinphoneCall(false, new LinphoneAddress(displayName, to), new LinphoneCallParams(video));
        final String host;
        final String from;
        synchronized (this) {
            host = serverHost(hostPart(sipUri));
            String account = defaultProxyConfig != null ? userPart(defaultProxyConfig.identity) : null;
            from = account != null ? account : String.valueOf(selfUid);
            calls.add(call);
            changeState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.addProperty("from", from);
                body.addProperty("to", to);
                Reply reply = request(host, "POST", "/stub/sip/invite", body, 10000);
                String callId = reply.code == 200 ? reply.getString("callId") : null;
                synchronized (LinphoneCore.this) {
                    if (call.state == LinphoneCall.State.OutgoingInit) {
                        if (reply.code == 200) {
                            call.callId = callId;
                            connect(call);
                        } else {
                            fail(call, reply.code, reply.message);
                        }
                        return;
                    }
                }
                // Hung up while the server was asked: end the call it made.
                if (callId != null) {
                    bye(host, callId);
                }
            }
        });
        return call;
    }

    public void acceptCallWithParams(final LinphoneCall call, LinphoneCallParams params) {
        synchronized (this) {
            if (call == null || call.state != LinphoneCall.State.IncomingReceived) {
                return;
            }
            if (params != null) {
                call.params = params.copy();
            }
        }
        final String host = serverHost(null);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (call.state != LinphoneCall.State.IncomingReceived) {
                    return;
                }
                JsonObject body = new JsonObject();
                body.addProperty("callId", call.callId);
                Reply reply = request(host, "POST", "/stub/sip/accept", body, 10000);
                synchronized (LinphoneCore.this) {
                    if (call.state == LinphoneCall.State.IncomingReceived) {
                        if (reply.code == 200) {
                            connect(call);
                        } else {
                            fail(call, reply.code, reply.message);
                        }
                    }
                }
            }
        });
    }

    public LinphoneCallParams createDefaultCallParameters() {
        return new LinphoneCallParams(false);
    }

    /** Keeps the new params; the stand-in has no media to renegotiate. */
    public synchronized void updateCall(LinphoneCall call, LinphoneCallParams params) {
        if (call != null && params != null) {
            call.params = params.copy();
        }
    }

    public void terminateCall(LinphoneCall call) {
        String callId;
        synchronized (this) {
            if (call == null || !calls.remove(call)) {
                return;
            }
            call.endTime = SystemClock.elapsedRealtime();
            if (call.connectedTime != 0) {
                call.callLog.status = LinphoneCallLog.CallStatus.Success;
            } else {
                call.callLog.status = call.incoming ? LinphoneCallLog.CallStatus.Declined : LinphoneCallLog.CallStatus.Aborted;
            }
            callId = call.callId;
            changeState(call, LinphoneCall.State.CallEnd, "Call terminated");
            changeState(call, LinphoneCall.State.CallReleased, "Call released");
        }
        if (callId != null) {
            final String host = serverHost(null);
            final String id = callId;
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    bye(host, id);
                }
            });
        }
    }

    public void terminateAllCalls() {
        for (LinphoneCall call : getCalls()) {
            terminateCall(call);
        }
    }

    public synchronized boolean pauseCall(LinphoneCall call) {
        if (call == null || !calls.contains(call)
                || (call.state != LinphoneCall.State.Connected && call.state != LinphoneCall.State.StreamsRunning)) {
            return false;
        }
        changeState(call, LinphoneCall.State.Pausing, "Pausing call");
        return true;
    }

    public synchronized boolean resumeCall(LinphoneCall call) {
        if (call == null || !calls.contains(call) || call.state != LinphoneCall.State.Pausing) {
            return false;
        }
        changeState(call, LinphoneCall.State.Resuming, "Resuming call");
        changeState(call, LinphoneCall.State.StreamsRunning, "Streams running");
        return true;
    }

    /** Caller holds the lock. */
    private void connect(LinphoneCall call) {
        call.connectedTime = SystemClock.elapsedRealtime();
        changeState(call, LinphoneCall.State.Connected, "Connected");
        changeState(call, LinphoneCall.State.StreamsRunning, "Streams running");
    }

    /** Caller holds the lock. */
    private void fail(LinphoneCall call, int code, String reason) {
        calls.remove(call);
        call.endTime = SystemClock.elapsedRealtime();
        call.errorInfo = new ErrorInfo(code, reason);
        call.callLog.status = call.incoming ? LinphoneCallLog.CallStatus.Missed : LinphoneCallLog.CallStatus.Aborted;
        changeState(call, LinphoneCall.State.Error, reason);
        changeState(call, LinphoneCall.State.CallReleased, "Call released");
    }

    /** Caller holds the lock; the listeners hear it on the worker, in order. */
    private void changeState(final LinphoneCall call, final LinphoneCall.State state, final String message) {
        call.state = state;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                log("call " + call + ": " + message);
                LinphoneManager.fireCallStateChanged(call, state, message);
            }
        });
    }

    private void bye(String host, String callId) {
        JsonObject body = new JsonObject();
        body.addProperty("callId", callId);
        request(host, "POST", "/stub/sip/bye", body, 10000);
    }

    /** A call the server places to the registered account. */
    private void incomingCall(String callId, String from, String displayName) {
        synchronized (this) {
            for (LinphoneCall c : calls) {
                if (callId != null && callId.equals(c.callId)) {
                    return;
                }
            }
            LinphoneCall call = new LinphoneCall(true, new LinphoneAddress(displayName, from), new LinphoneCallParams(false));
            call.callId = callId;
            calls.add(call);
            changeState(call, LinphoneCall.State.IncomingReceived, "Incoming call from " + from);
        }
    }

    // ---- registration ----

    /** identity "sip:user@domain", proxy "sip:host" (the replacement server's host). */
    public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister) {
        return new LinphoneProxyConfig(identity, proxy, enableRegister);
    }

    /** Adds the account (the first one becomes the default) and registers it if enabled. */
    public void addProxyConfig(LinphoneProxyConfig cfg) {
        synchronized (this) {
            if (!proxyConfigs.contains(cfg)) {
                proxyConfigs.add(cfg);
            }
            if (defaultProxyConfig == null) {
                defaultProxyConfig = cfg;
            }
        }
        if (cfg.registerEnabled) {
            register(cfg);
        }
    }

    public synchronized void setDefaultProxyConfig(LinphoneProxyConfig cfg) {
        if (cfg != null && !proxyConfigs.contains(cfg)) {
            proxyConfigs.add(cfg);
        }
        defaultProxyConfig = cfg;
    }

    public synchronized LinphoneProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    public void removeProxyConfig(LinphoneProxyConfig cfg) {
        synchronized (this) {
            proxyConfigs.remove(cfg);
            if (defaultProxyConfig == cfg) {
                defaultProxyConfig = null;
            }
        }
        stopPolling();
    }

    /** Registers every account that has registration enabled; expires 0 unregisters it. */
    public void refreshRegisters() {
        List<LinphoneProxyConfig> cfgs;
        synchronized (this) {
            cfgs = new ArrayList<>(proxyConfigs);
        }
        for (LinphoneProxyConfig cfg : cfgs) {
            if (cfg.registerEnabled) {
                register(cfg);
            }
        }
    }

    public boolean isNetworkReachable() {
        return true;
    }

    private void register(final LinphoneProxyConfig cfg) {
        final String account = userPart(cfg.identity);
        final int expires = cfg.expires;
        final String proxyHost = hostPart(cfg.proxy);
        final String host = proxyHost != null ? proxyHost : DEFAULT_HOST;
        setRegistrationState(cfg, RegistrationState.RegistrationProgress);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.addProperty("account", account);
                body.addProperty("expires", expires);
                Reply reply = account == null ? new Reply(404, "No account") : request(host, "POST", "/stub/sip/register", body, 10000);
                if (reply.code != 200) {
                    setRegistrationState(cfg, RegistrationState.RegistrationFailed);
                } else if (expires > 0) {
                    setRegistrationState(cfg, RegistrationState.RegistrationOk);
                    startPolling(account, host);
                } else {
                    setRegistrationState(cfg, RegistrationState.RegistrationNone);
                    stopPolling();
                }
            }
        });
    }

    private void setRegistrationState(LinphoneProxyConfig cfg, final RegistrationState state) {
        cfg.state = state;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                log("registration: " + state);
                LinphoneManager.fireRegistrationStateChanged(state);
            }
        });
    }

    private synchronized void startPolling(final String account, final String host) {
        if (pollThread != null && account.equals(pollAccount)) {
            return;
        }
        pollAccount = account;
        pollThread = new Thread("linphone-poll") {
            @Override
            public void run() {
                String path = "/stub/sip/poll?account=" + encode(account) + "&wait=" + POLL_WAIT_MS;
                while (pollThread == this) {
                    Reply reply = request(host, "GET", path, null, POLL_WAIT_MS + 10000);
                    if (pollThread != this) {
                        break;
                    }
                    if (reply.code == 200 && reply.body != null && reply.body.isJsonArray()) {
                        for (JsonElement e : (JsonArray) reply.body) {
                            if (e.isJsonObject()) {
                                JsonObject o = e.getAsJsonObject();
                                incomingCall(getString(o, "callId"), getString(o, "from"), getString(o, "displayName"));
                            }
                        }
                    } else {
                        try { Thread.sleep(1000); } catch (InterruptedException e) { return; } // real time: SystemClock.sleep only moves Robolectric's clock
                    }
                }
            }
        };
        pollThread.setDaemon(true);
        pollThread.start();
    }

    private synchronized void stopPolling() {
        pollThread = null;
        pollAccount = null;
    }

    // ---- audio ----

    public boolean isMicMuted() {
        return micMuted;
    }

    public void muteMic(boolean muted) {
        micMuted = muted;
    }

    public synchronized void enableSpeaker(boolean enabled) {
        speakerEnabled = enabled;
    }

    public synchronized void setPlaybackGain(float gain) {
        playbackGain = gain;
    }

    // ---- video: stored only ----

    public synchronized SurfaceView getPreviewWindow() {
        return previewWindow;
    }

    public synchronized void setPreviewWindow(SurfaceView view) {
        previewWindow = view;
    }

    /** A null window detaches the label. */
    public synchronized void setRemoteWindowId(int label, AndroidVideoWindowImpl window, long index) {
        if (window == null) {
            remoteWindows.remove(label);
            remoteWindowIndexes.remove(label);
        } else {
            remoteWindows.put(label, window);
            remoteWindowIndexes.put(label, index);
        }
    }

    public synchronized void setLocalWinArea(int x, int y, int width, int height) {
        localWinArea.set(x, y, x + width, y + height);
    }

    public synchronized int getVideoDevice() {
        return videoDevice;
    }

    public synchronized void setVideoDevice(int id) {
        videoDevice = id;
    }

    public synchronized void setDeviceRotation(int rotation) {
        deviceRotation = rotation;
    }

    public synchronized void setPreferredVideoSizeByName(String name) {
        preferredVideoSize = name;
    }

    public synchronized void setStreamVideoSize(long stream, String name) {
        streamVideoSizes.put(stream, name);
    }

    public synchronized void setStaticPicture(String path) {
        staticPicture = path;
    }

    public String getVersion() {
        return "stand-in";
    }

    // ---- helpers ----

    /** Through the app's SDK log handler; straight to android.util.Log while it cannot run yet. */
    private static void log(String message) {
        try {
            LinphoneLogHandler.getInstance().log("Linphone", LinphoneLogHandler.Info, null, message, null);
        } catch (RuntimeException e) {
            Log.i("Linphone", message);
        }
    }

    /** The server: the default account's proxy host, else the host given, else 127.0.0.1. */
    private synchronized String serverHost(String fallback) {
        String host = defaultProxyConfig != null ? hostPart(defaultProxyConfig.proxy) : null;
        if (host == null) {
            host = fallback;
        }
        return host != null ? host : DEFAULT_HOST;
    }

    /** "sip:user@host:port;params" or "Name <sip:user@host>" gives its bare address part. */
    private static String address(String uri) {
        if (uri == null) {
            return null;
        }
        String s = uri.trim();
        int lt = s.indexOf('<');
        if (lt >= 0) {
            int gt = s.indexOf('>', lt);
            s = gt > lt ? s.substring(lt + 1, gt) : s.substring(lt + 1);
        }
        if (s.startsWith("sip:")) {
            s = s.substring(4);
        } else if (s.startsWith("sips:")) {
            s = s.substring(5);
        }
        int semi = s.indexOf(';');
        return semi >= 0 ? s.substring(0, semi) : s;
    }

    static String userPart(String uri) {
        String s = address(uri);
        if (s == null) {
            return null;
        }
        int at = s.indexOf('@');
        s = at >= 0 ? s.substring(0, at) : s;
        return s.isEmpty() ? null : s;
    }

    static String hostPart(String uri) {
        String s = address(uri);
        if (s == null) {
            return null;
        }
        s = s.substring(s.indexOf('@') + 1);
        int colon = s.indexOf(':');
        s = colon >= 0 ? s.substring(0, colon) : s;
        return s.isEmpty() ? null : s;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }

    private static String getString(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static final class Reply {
        final int code;
        final String message;
        JsonElement body;

        Reply(int code, String message) {
            this.code = code;
            this.message = message;
        }

        String getString(String key) {
            return body != null && body.isJsonObject() ? LinphoneCore.getString(body.getAsJsonObject(), key) : null;
        }
    }

    /** A transport failure answers 503, as a SIP stack would when the network is down. */
    private static Reply request(String host, String method, String path, JsonObject body, int readTimeout) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL("http", host, SERVER_PORT, path).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(readTimeout);
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = c.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            Reply reply = new Reply(c.getResponseCode(), c.getResponseMessage());
            InputStream in = reply.code < 400 ? c.getInputStream() : c.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) != -1; ) {
                    buf.write(b, 0, n);
                }
                in.close();
                String text = buf.toString("UTF-8").trim();
                if (!text.isEmpty()) {
                    try {
                        reply.body = JsonParser.parseString(text);
                    } catch (RuntimeException e) {
                        log(method + " " + path + ": not JSON: " + text);
                    }
                }
            }
            return reply;
        } catch (IOException e) {
            log(method + " " + path + ": " + e);
            return new Reply(503, "Service Unavailable");
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
