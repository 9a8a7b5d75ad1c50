/*
 * Handles the reply to one login-result fetch started by MainActivity.reCapture. Whether the fetch
 * succeeds or fails, it posts a task to the main thread that calls reCapture again after 3000 ms
 * with one fewer retry. reCapture then decides from the stored login result whether to apply the
 * servers, fetch again or give up.
 */
package cn.com.dormetra.ui.activity;

import com.google.gson.JsonArray;
import unnamed.Logger;
import unnamed.RequestCallbacks;
import unnamed.ServiceHolder;
import unnamed.ThreadUtils;

final class FsServerRetryCallback extends RequestCallbacks.EmptyCallback {
    final MainActivity activity;
    final int retries;

    FsServerRetryCallback(MainActivity activity, int retries) {
        this.activity = activity;
        this.retries = retries;
    }

    @Override
    protected final void onSuccessSimple() {
        JsonArray loginResult = ServiceHolder.getInstance().getConferenceService().getLoginResult();
        // A non-empty result is not applied here; the delayed reCapture call finds it stored and
        // applies it, while an empty one is only logged first.
        if (loginResult != null && loginResult.size() != 0) {
            ThreadUtils.postToMainDelayed(3000L, new Runnable() {
                @Override
                public final void run() {
                    activity.reCapture(retries - 1);
                }
            });
            return;
        }
        Logger.info(new Object[]{"no fs designated,re-capture now!"});
        ThreadUtils.postToMainDelayed(3000L, new Runnable() {
            @Override
            public final void run() {
                activity.reCapture(retries - 1);
            }
        });
    }

    @Override
    protected final void onFailureCode(int code) {
        ThreadUtils.postToMainDelayed(3000L, new Runnable() {
            @Override
            public final void run() {
                activity.reCapture(retries - 1);
            }
        });
    }
}
