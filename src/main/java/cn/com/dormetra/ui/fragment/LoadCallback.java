/*
 * Handles the result of the device request started in ContactListFragment2.initViews. A failure
 * shows a retry toast, and a success posts a ReloadRunnable to the fragment that created it.
 */
package cn.com.dormetra.ui.fragment;

import com.google.gson.JsonObject;

import unnamed.RequestCallbacks;
import unnamed.ViewUtils;

final class LoadCallback extends RequestCallbacks.ResultCallback {
    final ContactListFragment2 fragment;

    LoadCallback(ContactListFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFailure(int errorCode, JsonObject error)  {
        ViewUtils.showToast("获取异常，请重试");
    }

    @Override
    public final void onSuccess(JsonObject result)  {
        fragment.post(new ReloadRunnable(this));
    }
}
