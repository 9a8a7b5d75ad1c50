package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** One HTTP request as the handlers see it. */
public final class Req {
    public final StubServer server;
    public final String method;
    public final String path;
    final Map<String, String> params = new HashMap<>();
    private final Map<String, String> query = new HashMap<>();
    private final HttpExchange exchange;
    private final byte[] body;
    Users.User user;

    Req(StubServer server, HttpExchange exchange) throws IOException {
        this.server = server;
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getPath();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                // a repeated key (param=GENERAL&param=MEMBERS) keeps all values, comma-joined
                String key = URLDecoder.decode(k, "UTF-8");
                String value = URLDecoder.decode(v, "UTF-8");
                query.merge(key, value, (a, b) -> a + "," + b);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        this.body = out.toByteArray();
    }

    /** The authenticated caller (routes registered with route()); null on open() routes. */
    public Users.User user() {
        return user;
    }

    /** A "{name}" segment of the route pattern. */
    public String param(String name) {
        return params.get(name);
    }

    public String query(String name) {
        return query.get(name);
    }

    public long queryLong(String name, long fallback) {
        String v = query.get(name);
        try {
            return v == null || v.isEmpty() ? fallback : Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new Fail(400);
        }
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public byte[] bytes() {
        return body;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as JSON (null when empty); 400 when it is not JSON. */
    public JsonElement json() {
        try {
            return Json.parse(text());
        } catch (JsonParseException e) {
            throw new Fail(400);
        }
    }

    /** The body as a JSON object; 400 when it is missing or not an object. */
    public JsonObject obj() {
        JsonElement e = json();
        if (e == null || !e.isJsonObject()) {
            throw new Fail(400);
        }
        return e.getAsJsonObject();
    }

    /** The body as a JSON array; 400 when it is missing or not an array. */
    public JsonArray array() {
        JsonElement e = json();
        if (e == null || !e.isJsonArray()) {
            throw new Fail(400);
        }
        return e.getAsJsonArray();
    }
}
