package stubserver;

import com.google.gson.JsonElement;

/** Thrown by a handler to answer with an error status (empty body unless one is given). */
public final class Fail extends RuntimeException {
    final Reply reply;

    public Fail(int status) {
        super("HTTP " + status, null, false, false);
        this.reply = Reply.status(status);
    }

    public Fail(int status, JsonElement body) {
        super("HTTP " + status, null, false, false);
        this.reply = Reply.json(status, body);
    }
}
