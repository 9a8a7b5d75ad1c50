/*
 * Third step of the history query chain. It appends the advisory records from the response to the
 * activity's shared records list, tagged type 2, then starts the law-aid page query. It starts
 * that query on success and on failure alike, so a failure here skips only this category.
 */
package cn.com.dormetra.ui.activity;

import unnamed.CounselingRecords;
import com.google.gson.JsonObject;
import unnamed.LawQueries;
import unnamed.RequestCallbacks;

final class AdvisoryHistoryCallback extends RequestCallbacks.ResultCallback {
    final HistoryRecordActivity activity;

    AdvisoryHistoryCallback(HistoryRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int errorCode, JsonObject model) {
        super.onFailure(errorCode, model);
        LawQueries.queryLawAidPage("2", new LawAidHistoryCallback(activity));
    }

    @Override
    public void onSuccess(JsonObject event) {
        super.onSuccess(event);
        activity.getAdvisoryHistoryRecordList(event);
        if (activity.advisoryRecords != null) {
            for (CounselingRecords.CounselingRecord record : activity.advisoryRecords) {
                record.setType(2);
                activity.records.add(record);
            }
        }
        LawQueries.queryLawAidPage("2", new LawAidHistoryCallback(activity));
    }
}
