/*
 * Builds a request that extends a conference on timeout, sending a fixed timeout of 120 in the
 * body and the id only in the group-info path.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import unnamed.ResponseListener;
import unnamed.StringUtils;

final class TimeoutContinueRequest extends ConfRequest {
    private final transient String confId;

    @SerializedName(value = "timeout")
    private final int timeout;

    TimeoutContinueRequest(String confId, ResponseListener listener) {
        super(listener);
        this.confId = confId;
        // Always 120, so only an empty id makes addParams return false.
        this.timeout = 120;
    }

    @Override
    public final String getName() {
        return "pgm.conf.timeoutContinue";
    }

    @Override
    public final String getPath() {
        return "/cxf/confs3/" + confId + "/ginfo";
    }

    @Override
    public final boolean addParams(JsonObject payload) {
        if (!StringUtils.isEmpty(confId) && timeout > 0) {
            addDefaultParams(payload);
            return true;
        }
        return false;
    }
}
