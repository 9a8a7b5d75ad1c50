/*
 * Reads the "id" member of a Gson payload as a string, returning null when the payload or that
 * member is missing; a numeric id such as 7 comes back as "7".
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 从EventPayload中提取出id
 */
public final class IdExtractor {
    /**
     * 从event payload中提取"id"
     */
    public static String extractId(JsonObject payload) {
        String id = null;
        if (payload != null) {
            JsonElement item = payload.get("id");
            if (item != null) {
                id = item.getAsString();
            }
        }
        return id;
    }
}
