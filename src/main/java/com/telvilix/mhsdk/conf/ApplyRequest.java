/*
 * Sends a PUT to the conference's aff path carrying the applyFloor flag as a JSON field. addParams
 * always adds the default URL parameters and accepts the request.
 */
package com.telvilix.mhsdk.conf;

import unnamed.ApiRequest;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import unnamed.ResponseListener;

/**
 * 发言申请
 */
final class ApplyRequest extends ConfRequest {
    @SerializedName(value = "applyFloor")
    private final boolean applyFloor;
    /**
     * Marked transient, so Gson never serializes it; it only forms the path.
     */
    private final transient String confId;

    ApplyRequest(String confId, boolean applyFloor, ResponseListener l) {
        super(l);
        this.confId = confId;
        this.applyFloor = applyFloor;
    }

    @Override
    public final ApiRequest.HttpMethod getMethod() {
        return ApiRequest.HttpMethod.PUT;
    }

    @Override
    public final String getName() {
        return "pgm.conf.apply";
    }

    @Override
    public final String getPath() {
        return "/cxf/confs3/" + confId + "/aff";
    }

    @Override
    public final boolean addParams(JsonObject urlParams) {
        addDefaultParams(urlParams);
        return true;
    }
}
