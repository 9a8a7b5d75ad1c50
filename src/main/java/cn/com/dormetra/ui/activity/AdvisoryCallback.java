package cn.com.dormetra.ui.activity;

import unnamed.CounselingHistory;
import unnamed.Defaults;
import unnamed.ErrorResponse;
import unnamed.EventPayload;
import unnamed.LogFacade;
import unnamed.ResultCallback;
import unnamed.ThreadUtils;

final class AdvisoryCallback extends ResultCallback.PayloadCallback {
    final AdvisoryLoader loader;

    AdvisoryCallback(AdvisoryLoader a) {
        this.loader = a;
    }

    @Override
    public void onSuccess(Object response) {
        CounselingHistory.CounselingRecordEntry result;
        EventPayload json = (EventPayload) response;
        super.onSuccess(json);
        LogFacade.info("getNotarizationAdvisoryHistoryBean");
        // An error response gives a null entry. The applier still runs, so advisoryHistory is set
        // to null.
        if (((Object) json instanceof ErrorResponse)) {
            result = null;
        } else {
            result = Defaults.jsonParser.parse(json, CounselingHistory.CounselingRecordEntry.class);
        }
        // Passed to the main thread because the applier writes to views.
        ThreadUtils.runOnMainThread(new AdvisoryApplier(this, result));
    }
}
