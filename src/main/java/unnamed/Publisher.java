package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton PushChannel that turns a message type, one target user id and a payload into a
 * "pub_req" JSON text and writes it to ConfPushManager's push connection. sendMessage and send
 * take a Gson JsonObject and use delivery mode "online". sendRequest ("any") and sendPayload
 * ("online") take string maps built with org.json. Each send returns false without sending when
 * the type or its name is null, when the connection is not connected, or when building or sending
 * throws.
 */
final class Publisher implements PushChannel {
    private static final Publisher INSTANCE = new Publisher();

    static Publisher getInstance() {
        return INSTANCE;
    }

    private Publisher() {
    }

    @Override
    public final boolean sendMessage(MessageType type, long targetUid, JsonObject messageData) {
        boolean success = false;
        // The numeric target becomes a one-element string set; for example, 42 becomes the
        // receiver "42".
        Set<String> targetIds = Collections.singleton(String.valueOf(targetUid));
        // A null type or type name leaves success false, and nothing is built.
        if (!(type == null || type.name == null)) {
            success = buildAndSendJson(targetIds, type.name, "online", messageData);
        }
        return success;
    }

    @Override
    public final boolean sendRequest(MessageType type, long targetUid, HashMap<String, String> requestData) {
        // Delivery mode "any" here, versus "online" in sendPayload, is the only difference between
        // the two methods.
        return publishToReceivers(type, Collections.singleton(String.valueOf(targetUid)), requestData, "any");
    }

    @Override
    public final boolean sendPayload(MessageType type, long targetUid, HashMap<String, String> payloadData) {
        return publishToReceivers(type, Collections.singleton(String.valueOf(targetUid)), payloadData, "online");
    }

    private static boolean publishToReceivers(MessageType type, Collection<String> receivers, HashMap<String, String> payload, String mode) {
        boolean success = false;
        if (!(type == null || type.name == null)) {
            success = buildAndSend(receivers, type.name, mode, payload);
        }
        return success;
    }

    private static boolean buildAndSend(Collection<String> receivers, String messageName, String deliveryMode, HashMap<String, String> payload) {
        ConfPushManager.getInstance();
        // When the connection is not connected, false is returned at once; nothing is queued for
        // later.
        if (!ConfPushManager.getPushConnection().isConnected()) {
            return false;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("type", "pub_req");
            // Each message gets a fresh random UUID as its id.
            body.put("id", UUID.randomUUID().toString());
            JSONObject eventNode = new JSONObject();
            JSONArray receiverArray = new JSONArray();
            for (String receiver : receivers) {
                receiverArray.put(receiver);
            }
            eventNode.put("receivers", receiverArray);
            JSONObject notifyNode = new JSONObject();
            notifyNode.put("name", messageName);
            notifyNode.put("pub_type", deliveryMode);
            // For target 42 and name "x", the result is
            // {"type":"pub_req","id":uuid,"event":{"receivers":["42"],"notify":{"name":"x","pub_type":"online","nty_type":"app",...payload}}}.
            notifyNode.put("nty_type", "app");
            if (payload != null) {
                for (Map.Entry<String, String> entry : payload.entrySet()) {
                    // Payload keys land in the same object as name, pub_type and nty_type, so a
                    // payload key with one of those names replaces the value set above.
                    notifyNode.put(entry.getKey(), entry.getValue());
                }
            }
            eventNode.put("notify", notifyNode);
            body.put("event", eventNode);
            ConfPushManager.getInstance();
            ConfPushManager.getPushConnection().sendText(body.toString(), true);
        } catch (Exception err) {
            Logger.error(err.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Same envelope as buildAndSend, built with JsonObject and JsonArray so payload values can be
     * JsonElement objects rather than plain strings.
     */
    private static boolean buildAndSendJson(Collection<String> receivers, String messageName, String deliveryMode, JsonObject payload) {
        ConfPushManager.getInstance();
        if (!ConfPushManager.getPushConnection().isConnected()) {
            return false;
        }
        JsonObject body = new JsonObject();
        try {
            body.addProperty("type", "pub_req");
            body.addProperty("id", UUID.randomUUID().toString());
            JsonObject eventNode = new JsonObject();
            JsonArray receiverArray = new JsonArray();
            for (String receiver : receivers) {
                receiverArray.add(receiver);
            }
            eventNode.add("receivers", receiverArray);
            JsonObject notifyNode = new JsonObject();
            notifyNode.addProperty("name", messageName);
            notifyNode.addProperty("pub_type", deliveryMode);
            notifyNode.addProperty("nty_type", "app");
            if (payload != null) {
                for (Map.Entry<String, JsonElement> entry : payload.entrySet()) {
                    // Gson's add replaces existing keys too, so payload entries can override name,
                    // pub_type or nty_type here as well.
                    notifyNode.add(entry.getKey(), entry.getValue());
                }
            }
            eventNode.add("notify", notifyNode);
            body.add("event", eventNode);
            ConfPushManager.getInstance();
            ConfPushManager.getPushConnection().sendText(body.toString(), true);
        } catch (Exception err) {
            Logger.error(err.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public final boolean isOnline() {
        ConfPushManager.getInstance();
        // Online status is just the keeper's heartbeatOk flag; no check of the connection is made
        // here.
        return ConfPushManager.getKeeper().heartbeatOk;
    }

    @Override
    public final boolean isHeartbeatOk() {
        // Same answer as isOnline.
        return isOnline();
    }

    @Override
    public final boolean send(MessageType type, long targetUid, JsonObject messageData) {
        // Identical to sendMessage, including the "online" delivery mode.
        return sendMessage(type, targetUid, messageData);
    }
}
