package cn.com.dormetra.phonecall;

import unnamed.EventPayload;
import unnamed.JsonField;

public final class ConfProtocol {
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
        @JsonField(value = "cid")
        public String confId = null;
        @JsonField(value = "v")
        public Long version;
        @JsonField(value = "command")
        public Command command;
        @JsonField(value = "extraParams")
        public EventPayload extraParams;
    }

}
