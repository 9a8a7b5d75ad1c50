/*
 * Second step of the history query chain, started after the law query. It appends mediation
 * records, tagged type 0 so they open the mediation detail screen, to the activity's shared list,
 * then starts the advisory query. Failure, a JsonNull response and parsed data all lead to that
 * same next query, so the chain never stops here.
 */
package cn.com.dormetra.ui.activity;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import unnamed.LawQueries;
import unnamed.MediationInfos;
import unnamed.RequestCallbacks;

final class MediationHistoryCallback extends RequestCallbacks.ResultCallback {
    final HistoryRecordActivity activity;

    MediationHistoryCallback(HistoryRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int errorCode, JsonObject model) {
        super.onFailure(errorCode, model);
        LawQueries.queryConsultedCounselings(new AdvisoryHistoryCallback(activity));
    }

    @Override
    public void onSuccess(JsonObject event) {
        super.onSuccess(event);
        if ((Object) event instanceof JsonNull) {
            LawQueries.queryConsultedCounselings(new AdvisoryHistoryCallback(activity));
            return;
        }
        activity.getMediationHistoryRecordList(event);
        if (activity.mediationRecords != null) {
            for (MediationInfos.MediationRecord record : activity.mediationRecords) {
                record.setType(0);
                activity.records.add(record);
            }
        }
        LawQueries.queryConsultedCounselings(new AdvisoryHistoryCallback(activity));
    }
}
