/*
 * Asks the server to call this client's given device into a conference. The request is built with
 * a null response listener, and the conference id only shapes the path. addParams always adds the
 * default parameters and returns true.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

final class CallMeRequest extends ConfRequest {
    private final transient String confId;

    @SerializedName(value = "device")
    private final String device;

    CallMeRequest(String confId, String device) {
        super(null);
        this.confId = confId;
        this.device = device;
    }

    @Override
    public final String getName() {
        return "pgm.conf.callme";
    }

    @Override
    public final String getPath() {
        return "/cxf/confs3/" + confId + "/callme";
    }

    @Override
    public final boolean addParams(JsonObject urlParams) {
        addDefaultParams(urlParams);
        return true;
    }
}
