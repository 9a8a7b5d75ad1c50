/*
 * Fourth step of the history query chain. It converts the response with RecordUtils, tags each
 * law-aid entry as type 3 and appends it to the shared records list. It then queries law aid by
 * applicant on every path. Both law-aid steps write lawHelpRecords, so the later step replaces
 * this list when it parses one, while the appended entries remain in records.
 */
package cn.com.dormetra.ui.activity;

import com.google.gson.JsonObject;
import unnamed.LawQueries;
import unnamed.LawaidList;
import unnamed.RecordUtils;
import unnamed.RequestCallbacks;

final class LawAidHistoryCallback extends RequestCallbacks.ResultCallback {
    final HistoryRecordActivity activity;

    LawAidHistoryCallback(HistoryRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int errorCode, JsonObject model) {
        super.onFailure(errorCode, model);
        LawQueries.queryLawAidPageByApplicant("2", new LawAidApplicantHistoryCallback(activity));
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
        LawQueries.queryLawAidPageByApplicant("2", new LawAidApplicantHistoryCallback(activity));
    }
}
