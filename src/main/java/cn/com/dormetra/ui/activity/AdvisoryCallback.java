/*
 * Receives the reply to the counseling-record query and converts the JSON into a
 * CounselingRecordEntry with the shared Gson instance. It then passes the result to
 * AdvisoryApplier on the main thread, because that step touches views.
 */
package cn.com.dormetra.ui.activity;

import unnamed.CounselingHistory;
import unnamed.Defaults;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import unnamed.Logger;
import unnamed.RequestCallbacks;
import unnamed.ThreadUtils;

final class AdvisoryCallback extends RequestCallbacks.ResultCallback {
    final AdvisoryLoader loader;

    AdvisoryCallback(AdvisoryLoader a) {
        this.loader = a;
    }

    @Override
    public void onSuccess(JsonObject response) {
        CounselingHistory.CounselingRecordEntry result;
        JsonObject json = (JsonObject) response;
        super.onSuccess(json);
        Logger.info("getNotarizationAdvisoryHistoryBean");
        if (((Object) json instanceof JsonNull)) {
            result = null;
        } else {
            result = Defaults.gson.fromJson(json, CounselingHistory.CounselingRecordEntry.class);
        }
        // Passing this callback lets the applier reach the activity through loader.
        ThreadUtils.runOnMainThread(new AdvisoryApplier(this, result));
    }
}
