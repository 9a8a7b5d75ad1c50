/*
 * Callback for the conference-history query. On success it stores the parsed histories in the
 * activity's videoRecords. On either outcome it then switches to the main thread to fill the
 * detail views. After a failure videoRecords keeps its earlier value, so the video button may
 * report that no video exists.
 */
package cn.com.dormetra.ui.activity;

import unnamed.RecordUtils;
import com.google.gson.JsonObject;
import unnamed.RequestCallbacks;
import unnamed.ThreadUtils;

final class MediationDetatilActivity$4$1
        extends RequestCallbacks.ResultCallback
{
    final MediationDetatilActivity$4 owner;

    MediationDetatilActivity$4$1(MediationDetatilActivity$4 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onFailure(int httpStatus, JsonObject error)
    {
        super.onFailure(httpStatus, (JsonObject) error);
        ThreadUtils.runOnMainThread(new MediationDetatilActivity$4$1$2(this));
    }

    @Override
    public final void onSuccess(JsonObject result)
    {
        JsonObject responseInfo = (JsonObject) result;
        super.onSuccess(responseInfo);
        this.owner.activity.videoRecords = RecordUtils.getConfHistoryInfo(responseInfo);
        ThreadUtils.runOnMainThread(new MediationDetatilActivity$4$1$1(this));
    }
}
