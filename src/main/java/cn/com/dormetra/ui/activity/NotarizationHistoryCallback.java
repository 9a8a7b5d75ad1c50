/*
 * Last step of the history query chain. It parses the notarization advisory records itself, tags
 * them type 4 and appends them to the shared records list. It then passes the whole accumulated
 * list to the adapter. Success and failure both end in setItems, so the list is shown once every
 * earlier step has run.
 */
package cn.com.dormetra.ui.activity;

import java.util.ArrayList;
import java.util.List;

import unnamed.CounselingHistory;
import unnamed.Defaults;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import unnamed.Logger;
import unnamed.RequestCallbacks;

final class NotarizationHistoryCallback extends RequestCallbacks.ResultCallback {
    final HistoryRecordActivity activity;

    NotarizationHistoryCallback(HistoryRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int errorCode, JsonObject model) {
        super.onFailure(errorCode, model);
        activity.adapter.setItems(activity.records);
    }

    @Override
    public void onSuccess(JsonObject event) {
        super.onSuccess(event);
        Logger.info("getNotarizationAdvisoryHistoryRecordList");
        List<CounselingHistory.CounselingRecordEntry> list = new ArrayList<>();
        if (!((Object) event instanceof JsonNull)) {
            CounselingHistory history = Defaults.gson.fromJson(event, CounselingHistory.class);
            if (history.getRecords() != null) {
                list.addAll(history.getRecords());
            }
        }
        // An empty result adds nothing, but setItems below still runs, so the categories collected
        // earlier appear.
        if (list.size() > 0) {
            for (CounselingHistory.CounselingRecordEntry record : list) {
                record.setType(4);
                activity.records.add(record);
            }
        }
        activity.adapter.setItems(activity.records);
    }
}
