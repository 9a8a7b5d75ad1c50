/*
 * Fifth step of the history query chain. It parses law-aid records from the response with
 * RecordUtils, tags each as type 3 and appends it to the activity's shared records list. It then
 * starts the notarization query on success or failure alike. When a list is parsed it overwrites
 * lawHelpRecords, but entries already appended to records stay.
 */
package cn.com.dormetra.ui.activity;

import com.google.gson.JsonObject;
import unnamed.LawQueries;
import unnamed.LawaidList;
import unnamed.RecordUtils;
import unnamed.RequestCallbacks;

final class LawAidApplicantHistoryCallback extends RequestCallbacks.ResultCallback {
    final HistoryRecordActivity activity;

    LawAidApplicantHistoryCallback(HistoryRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int errorCode, JsonObject model) {
        super.onFailure(errorCode, model);
        LawQueries.queryNotaryConsulted(new NotarizationHistoryCallback(activity));
    }

    @Override
    public void onSuccess(JsonObject event) {
        super.onSuccess(event);
        LawaidList lawaidList = RecordUtils.getLawHelpHistoryRecord(event);
        if (lawaidList != null) {
            activity.lawHelpRecords = lawaidList.getLawaidInfos();
            for (LawaidList.LawaidInfo info : activity.lawHelpRecords) {
                info.setType(3);
                activity.records.add(info);
            }
        }
        LawQueries.queryNotaryConsulted(new NotarizationHistoryCallback(activity));
    }
}
