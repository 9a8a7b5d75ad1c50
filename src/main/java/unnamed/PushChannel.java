/*
 * Defines the outbound push contract. Each MessageType carries the dotted wire name of a message.
 * Implementations send a type with a session id and either string params or a JSON body, and
 * report success as a boolean.
 */
package unnamed;

import java.util.HashMap;
import com.google.gson.JsonObject;

public interface PushChannel {
    enum MessageType {
        MX_BOX_MODIFY_STATUS("mx.box.modify_status"),
        MX_BOX_MODIFY_NAME("mx.box.modify_name"),
        MX_LOGIN_LOGIN_REQ("mx.login.login_req"),
        MX_USERDEFINED_PCLOGOUT_STATUS_REQ("mx.userdefined.pclogout_status_req"),
        MX_USERDEFINED_PCLOGIN_STATUS_RSP("mx.userdefined.pclogin_status_rsp"),
        MX_USERDEFINED_PCLOGIN_STATUS_REQ("mx.userdefined.pclogin_status_req"),
        MX_BOX_PHONE_REMOTE("mx.box.phone_remote"),
        MX_FEED_FINISH_PROBLEM("mx.feed.finish_problem"),

        MX_SESSION_UPDATE("mx.session.update"),

        MX_REMOTE_REQUEST("mx.remoteshell.request"),
        MX_REMOTE_RESPONSE("mx.remoteshell.response"),

        MX_CONF_UI_LAYOUT("mx.p2p.conf.ui.layout"),
        MX_CONF_CONTROL_LOCAL("mx.p2p.conf.control.local"),
        MX_CONF_CONTROL_POLL_LIST("mx.p2p.conf.control.poll_list"),

        MX_LEGAL_CREATE_LEGAL_CALLBACK("mx.legal.create_legal_callback"),

        MX_REMOTE_RECORD_RESPONSE("mx.remote.record.response"), //录制

        MX_REMOTE_BROADCASE_SRSPONSE("mx.remote.broadcast.response"), // 广播

        //切换控制权
        MX_REMOTE_ALLOW_TO_LOACL_CONTROL("mx.remote.allow_to_local_control");


        /**
         * Wire string, e.g. "mx.session.update"; PushDispatcher.register(MessageType, ...) keys
         * listeners by this value, not by the constant's name().
         */
        public final String name;

        MessageType(String type) {
            name = type;
        }
    }

    /**
     * sendPayload and sendRequest take flat string params and sendMessage takes a JSON object; a
     * false return is the only failure signal in this contract.
     */
    boolean sendPayload(MessageType typeString, long sessionId, HashMap<String, String> params);

    boolean sendRequest(MessageType typeString, long sessionId, HashMap<String, String> params);

    boolean sendMessage(MessageType typeString, long sessionId, JsonObject body);

    boolean isOnline();

    // Other names callers use for isOnline and sendMessage.
    boolean isHeartbeatOk();

    boolean send(MessageType typeString, long sessionId, JsonObject body);
}
