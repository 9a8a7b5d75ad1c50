package stubserver;

/*
 * Stands in for the app's backend (AP, CAS, PGM, security AP, push) on 127.0.0.1, in memory.
 *
 * Adding an area: write one class `XxxModule implements Module` in this package whose
 * register(server) calls server.route(...) (token checked, c.user() is the caller) or
 * server.open(...) (no token) for each endpoint, then add `new XxxModule(),` to modules below.
 * Shared state: server.users(), server.push(), server.sip(), server.im(), server.module(Xxx.class).
 * Handlers return a Reply (Reply.ok(), Reply.json(..), Reply.status(..)) or throw Fail.
 *
 * Start: StubServer.start() in a test (same instance if already running), or main (README.md).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** One line per area. */
    private final Module[] modules = {
            new AuthModule(),
            new SipModule(),
            new ImModule(),
            new ConfModule(),
            new LegalModule(),
            new ReportModule(),
            new DevicesModule(),
            new GroupsModule(),
            new FenceModule(),
            new ContactsModule(),
            new AuthExtrasModule(),

    };

    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 18080;
    public static final int HTTPS_PORT = 18443;
    public static final int WS_PORT = 18090;
    private static final String STOP_KEY = "stubserver.stop";

    private static StubServer instance;

    public interface Handler {
        Reply handle(Req c) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean auth;
        final Handler handler;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/", -1);
            this.auth = auth;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Users users = new Users();
    private Push push;
    private HttpServer http;
    private TlsFront https;
    private ExecutorService executor;

    private StubServer() {
    }

    /** Starts on the default ports; a second call in the same JVM returns the running instance. */
    public static synchronized StubServer start() {
        if (instance != null) {
            return instance;
        }
        // a server left by another class loader (another Robolectric sandbox) holds the ports
        Object other = System.getProperties().get(STOP_KEY);
        if (other instanceof Runnable) {
            ((Runnable) other).run();
        }
        StubServer s = new StubServer();
        try {
            s.startAll();
        } catch (Exception e) {
            s.stopAll();
            throw new IllegalStateException("stub server failed to start", e);
        }
        instance = s;
        System.getProperties().put(STOP_KEY, (Runnable) StubServer::stop);
        return s;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.stopAll();
            instance = null;
            System.getProperties().remove(STOP_KEY);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        log("listening on http://" + HOST + ":" + HTTP_PORT
                + (instance.https != null ? ", https://" + HOST + ":" + HTTPS_PORT + " (and wss)" : "")
                + ", ws://" + HOST + ":" + WS_PORT);
        Thread.currentThread().join();
    }

    /** The code last "sent by SMS" for an account (the digest secret of its next login). */
    public static String lastSmsCode(String account) {
        return start().users.smsCode(account);
    }

    public Users users() {
        return users;
    }

    public Push push() {
        return push;
    }

    public SipModule sip() {
        return module(SipModule.class);
    }

    public ImModule im() {
        return module(ImModule.class);
    }

    public <T extends Module> T module(Class<T> type) {
        for (Module m : modules) {
            if (type.isInstance(m)) {
                return type.cast(m);
            }
        }
        throw new IllegalArgumentException("no module " + type.getName());
    }

    /** An app endpoint: the Basic token is checked first (401/412/498), c.user() is the caller. */
    public void route(String method, String pattern, Handler handler) {
        synchronized (routes) {
            routes.add(new Route(method, pattern, true, handler));
        }
    }

    /** An endpoint without token check. Pattern segments "{name}" match any one segment. */
    public void open(String method, String pattern, Handler handler) {
        synchronized (routes) {
            routes.add(new Route(method, pattern, false, handler));
        }
    }

    /**
     * Wall-clock time. Robolectric rewrites System.currentTimeMillis/nanoTime in the classes it
     * loads (these too) to its paused fake clock, which would freeze the long-poll waits.
     */
    public static long now() {
        return Clock.systemUTC().millis();
    }

    static void log(String text) {
        System.out.println("[stubserver] " + text);
    }

    private void startAll() throws Exception {
        for (Module m : modules) {
            m.register(this);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver-http");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 64);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        http.start();
        String keystore = System.getProperty("stubserver.keystore");
        if (keystore != null && !keystore.isEmpty()) {
            char[] password = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = new TlsFront(ssl, new InetSocketAddress(HOST, HTTPS_PORT), executor);
        }
        push = new Push(new InetSocketAddress(HOST, WS_PORT), users);
        for (Module m : modules) {
            if (m instanceof Push.PublishListener) {
                push.addPublishListener((Push.PublishListener) m);
            }
        }
        users.onReplaced = push::closeToken;
        push.startAndWait();
    }

    private void stopAll() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.close();
        }
        if (push != null) {
            push.shutdown();
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    private void serve(HttpExchange ex) {
        Reply reply;
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        try {
            Req c = new Req(this, ex);
            reply = dispatch(method, path, c);
        } catch (Fail f) {
            reply = f.reply;
        } catch (Exception e) {
            log(method + " " + path + " failed: " + e);
            e.printStackTrace(System.out);
            reply = Reply.status(500);
        }
        log(method + " " + path + " -> " + reply.status);
        try {
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            if (reply.contentType != null) {
                ex.getResponseHeaders().set("Content-Type", reply.contentType);
            }
            boolean noBody = reply.body.length == 0 || reply.status == 204 || "HEAD".equals(method);
            ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
            if (!noBody) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } catch (Exception e) {
            log("reply failed: " + e);
        } finally {
            ex.close();
        }
    }

    private Reply dispatch(String method, String path, Req c) throws Exception {
        String[] parts = path.split("/", -1);
        boolean pathKnown = false;
        List<Route> snapshot;
        synchronized (routes) {
            snapshot = new ArrayList<>(routes);
        }
        for (Route r : snapshot) {
            if (!matches(r.parts, parts, c)) {
                continue;
            }
            pathKnown = true;
            if (!r.method.equals(method)) {
                continue;
            }
            if (r.auth) {
                c.user = users.check(c.header("Authorization"));
            }
            Reply reply = r.handler.handle(c);
            return reply != null ? reply : Reply.ok();
        }
        return Reply.status(pathKnown ? 405 : 404);
    }

    private static boolean matches(String[] pattern, String[] parts, Req c) {
        if (pattern.length != parts.length) {
            return false;
        }
        for (int i = 0; i < parts.length; i++) {
            String p = pattern[i];
            if (p.startsWith("{") && p.endsWith("}")) {
                if (parts[i].isEmpty()) {
                    return false;
                }
            } else if (!p.equals(parts[i])) {
                return false;
            }
        }
        for (int i = 0; i < parts.length; i++) {
            String p = pattern[i];
            if (p.startsWith("{") && p.endsWith("}")) {
                c.params.put(p.substring(1, p.length() - 1), parts[i]);
            }
        }
        return true;
    }
}
