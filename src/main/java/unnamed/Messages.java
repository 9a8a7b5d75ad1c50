package unnamed;

final class Messages {

    /**
     * Outgoing identify message. Its type is always identify_req; only token, platform and confid
     * change.
     */
    static final class IdentifyRequest {
        @JsonKey(name = "token")
        String token;
        @JsonKey(name = "platform")
        String platform;
        @JsonKey(name = "confid")
        String confid;
        @JsonKey(name = "type")
        private final String type = "identify_req";
    }

    /**
     * Server reply wrapper. The result code is read from response.code.
     */
    static class ResponseMessage {
        @JsonKey(name = "response")
        ResponseBody response;

        static final class ResponseBody {
            @JsonKey(name = "code")
            int code;
        }
    }

    /**
     * A heartbeat carries nothing but its type field.
     */
    static final class HeartbeatMessage {
        @JsonKey(name = "type")
        private String type = "heartbeat";
    }

    static class NotifyEvent {
        @JsonKey(name = "name")
        String name;
        @JsonKey(name = "headers")
        NotifyHeaders headers;

        static final class NotifyHeaders {
            @JsonKey(name = "from")
            String from;
        }
    }

    /**
     * Notify payload with a flat from field; NotifyEvent keeps from inside headers instead.
     */
    static class NotifyMessage {
        @JsonKey(name = "name")
        String name;
        @JsonKey(name = "from")
        String from;
        @JsonKey(name = "body")
        ResultItem body;
    }

    /**
     * Acknowledgement for a notify. Its type is always notify_res and only id changes.
     */
    static final class NotifyResponse {
        @JsonKey(name = "id")
        String id;
        @JsonKey(name = "type")
        private String type = "notify_res";
    }
}
