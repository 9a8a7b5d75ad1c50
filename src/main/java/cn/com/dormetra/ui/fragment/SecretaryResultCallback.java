package cn.com.dormetra.ui.fragment;

import unnamed.RequestCallbacks;
import unnamed.TaskExecutor;

/**
 * Both outcomes open ConfSecretaryActivity on the main thread: success with showUiModel 1, failure
 * with showUiModel 2.
 */
final class SecretaryResultCallback extends RequestCallbacks.StringCallback {

  final SecretaryClickListener listener;

  SecretaryResultCallback(SecretaryClickListener listener) {
    this.listener = listener;
  }

  @Override
  public void onFailure(int code, String result) {
    super.onFailure(code, result);

    // open in app

    TaskExecutor.runOnMainThread(new OpenSecretaryInAppTask(this));
  }

  @Override
  public void onSuccess(String result) {
    super.onSuccess(result);

    // open in activity

    TaskExecutor.runOnMainThread(new OpenSecretaryInActivityTask(this));
  }
}
