/*
 * Registers a user as joining a conference. The body fields carry a fixed version of 2, the user
 * id, display name and member type, while the conference id only forms the members/join path.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import unnamed.ResponseListener;
import unnamed.StringUtils;

/**
 * 加入会议的登记请求
 */

final class JoinConfRequest extends ConfRequest {
    @SerializedName(value = "vs")
    private final int version;

    @SerializedName(value = "uid")
    private final long userId;

    @SerializedName(value = "name")
    private final String displayName;

    @SerializedName(value = "mbrType")
    private final String memberType;

    private final transient String confId;

    public JoinConfRequest(String confId, long userId, String displayName, String memberType, ResponseListener l) {
        super(l);
        this.confId = confId;
        this.userId = userId;
        this.displayName = displayName;
        this.memberType = memberType;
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
    public final boolean addParams(JsonObject urlParams) {

        // Rejects an empty conference id or a negative user id, though 0 still passes. Default
        // parameters are added only after both checks succeed.
        if (StringUtils.isEmpty(confId) || userId < 0) {
            return false;
        }

        addDefaultParams(urlParams);
        return true;
    }
}
