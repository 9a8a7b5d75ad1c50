/*
 * Builds a request that sets a conference's mode under its group-info path; the mode is the one
 * serialised field and the id stays in the path.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import unnamed.ResponseListener;
import unnamed.StringUtils;

final class SetGroupInfoRequest extends ConfRequest {
    private final transient String confId;

    @SerializedName(value = "mode")
    private final String mode;

    SetGroupInfoRequest(String confId, String mode, ResponseListener listener) {
        super(listener);
        this.confId = confId;
        this.mode = mode;
    }

    @Override
    public final String getName() {
        return "pgm.conf.set";
    }

    @Override
    public final String getPath() {
        return "/cxf/confs3/" + confId + "/ginfo";
    }

    @Override
    public final boolean addParams(JsonObject payload) {
        // Both id and mode must be non-empty; otherwise false comes back and no default parameters
        // are added.
        if (!StringUtils.isEmpty(confId) && !StringUtils.isEmpty(mode)) {
            addDefaultParams(payload);
            return true;
        }
        return false;
    }
}
