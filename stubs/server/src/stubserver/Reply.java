package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** An HTTP answer: status, headers and body. JSON replies are bare (no envelope). */
public final class Reply {
    public static final String JSON = "application/json; charset=UTF-8";

    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** 200 with {}. */
    public static Reply ok() {
        return json(new JsonObject());
    }

    public static Reply json(JsonElement body) {
        return json(200, body);
    }

    public static Reply json(int status, JsonElement body) {
        return new Reply(status, JSON, Json.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** A status with an empty body (the app's OkHttp path reads an empty error body as "raw"). */
    public static Reply status(int status) {
        return new Reply(status, null, new byte[0]);
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
