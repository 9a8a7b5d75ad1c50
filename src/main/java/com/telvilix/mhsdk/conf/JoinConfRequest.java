package com.telvilix.mhsdk.conf;

import unnamed.EventPayload;
import unnamed.JsonField;
import unnamed.ResponseListener;
import unnamed.StringUtils;

/**
 * 加入会议的登记请求
 */

final class JoinConfRequest extends ConfRequest {
    @JsonField(value = "vs")
    private final int version;

    @JsonField(value = "uid")
    private final long userId;

    @JsonField(value = "name")
    private final String displayName;

    @JsonField(value = "mbrType")
    private final String memberType;

    private final transient String confId;

    public JoinConfRequest(String confId, long userId, String displayName, String memberType, ResponseListener l) {
        super(l);
        this.confId = confId;
        this.userId = userId;
        this.displayName = displayName;
        this.memberType = memberType;
        // The protocol version is always sent as "vs": 2.
        this.version = 2;
    }

    @Override
    public final String getName() {
        return "pgm.conf.join";
    }

    @Override
    public final String getPath() {
        return "/cxf/confs3/" + confId + "/members/join";
    }

    @Override
    public final boolean addParams(EventPayload urlParams) {

        // Refuses an empty conference id or a negative user id. A user id of 0 passes.
        if (StringUtils.isEmpty(confId) || userId < 0) {
            return false;
        }

        addDefaultParams(urlParams);
        return true;
    }
}
