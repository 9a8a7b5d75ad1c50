/*
 * Gson-mapped conference control message: a Request names a conference by id and carries a
 * version, one Command and free-form extra parameters under short JSON keys.
 */
package cn.com.dormetra.phonecall;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public final class ConfProtocol {
    /**
     * These constants carry no SerializedName, so Gson writes each command as its constant name.
     */
    public static enum Command {
        REQUEST_PERSSION,
        MUTE_MIC,
        SHOW_MAP,
        APPLY_FLOOR,
        ENABLE_VIDEO,
        NETWORK_STATUS,
        CAMERA_SETTING,
        AUTH_QRCODE,
        SHOW_CONF_ID,
        CONF_RECORD,
        CONF_LIVE,
    }

    public static final class Request {
        @SerializedName(value = "cid")
        public String confId = null;
        @SerializedName(value = "v")
        public Long version;
        @SerializedName(value = "command")
        public Command command;
        @SerializedName(value = "extraParams")
        public JsonObject extraParams;
    }

}
