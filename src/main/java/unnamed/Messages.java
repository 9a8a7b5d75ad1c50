package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Gson shapes for a JSON message protocol: an identify request, a heartbeat, notification events
 * and messages, a notification reply, and a response envelope carrying a numeric code. Types that
 * carry a fixed "type" value set it in a field initializer, so every instance serializes with that
 * value.
 */
final class Messages {

    static final class IdentifyRequest {
        @SerializedName(value = "token")
        String token;
        @SerializedName(value = "platform")
        String platform;
        @SerializedName(value = "confid")
        String confid;
        /**
         * This is a constant field, so every IdentifyRequest serializes with type "identify_req".
         */
        @SerializedName(value = "type")
        private final String type = "identify_req";
    }

    static class ResponseMessage {
        @SerializedName(value = "response")
        ResponseBody response;

        static final class ResponseBody {
            /**
             * The numeric code is read from the nested "response" object, not from the top level.
             */
            @SerializedName(value = "code")
            int code;
        }
    }

    static final class HeartbeatMessage {
        @SerializedName(value = "type")
        private String type = "heartbeat";
    }

    static class NotifyEvent {
        @SerializedName(value = "name")
        String name;
        @SerializedName(value = "headers")
        NotifyHeaders headers;

        static final class NotifyHeaders {
            @SerializedName(value = "from")
            String from;
        }
    }

    static class NotifyMessage {
        @SerializedName(value = "name")
        String name;
        @SerializedName(value = "from")
        String from;
        /**
         * body is kept as an untyped JsonElement, so no fixed structure is imposed on it here.
         */
        @SerializedName(value = "body")
        JsonElement body;
    }

    static final class NotifyResponse {
        @SerializedName(value = "id")
        String id;
        /**
         * Every NotifyResponse carries type "notify_res" alongside the id it echoes.
         */
        @SerializedName(value = "type")
        private String type = "notify_res";
    }
}
