/*
 * Handles the reply to the paged mediation-record query. It parses the reply into the activity's
 * historyRecord, or clears that field when the reply is a JSON null. It then posts the task that
 * starts the conference-history query. historyRecord has to be set before that task runs, because
 * the detail display at the end of the chain reads it.
 */
package cn.com.dormetra.ui.activity;

import unnamed.Defaults;
import com.google.gson.JsonNull;
import unnamed.Logger;
import unnamed.MediationInfos;
import com.google.gson.JsonObject;
import unnamed.RequestCallbacks;
import unnamed.ThreadUtils;

final class MediationDetatilActivity$3$1
        extends RequestCallbacks.ResultCallback
{
    final MediationDetatilActivity$3 owner;

    MediationDetatilActivity$3$1(MediationDetatilActivity$3 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(JsonObject result)
    {
        JsonObject responseInfo = (JsonObject) result;
        super.onSuccess(responseInfo);
        MediationDetatilActivity activity = this.owner.activity;
        Logger.info(new Object[] { "getMediationHistoryRecordBean" });
        if (!((Object) responseInfo instanceof JsonNull)) {
            activity.historyRecord = Defaults.gson.fromJson(responseInfo, MediationInfos.MediationRecord.class);
        } else {
            activity.historyRecord = null;
        }
        // The next step of the loading chain starts only from here, so it never starts if the
        // record query does not succeed.
        ThreadUtils.post(new MediationDetatilActivity$4(this.owner.activity));
    }
}
