/*
 * Turns the reply to the callMember request into navigation. After the base class handles the
 * reply, success posts OpenSecretaryInActivityTask and failure posts OpenSecretaryInAppTask to the
 * main thread, so both outcomes open the secretary screen with different showUiModel values.
 */
package cn.com.dormetra.ui.fragment;

import unnamed.RequestCallbacks;
import unnamed.ThreadUtils;

final class SecretaryResultCallback extends RequestCallbacks.StringCallback {

  final SecretaryClickListener listener;

  SecretaryResultCallback(SecretaryClickListener listener) {
    this.listener = listener;
  }

  @Override
  public void onFailure(int code, String result) {
    super.onFailure(code, result);

    // open in app

    ThreadUtils.runOnMainThread(new OpenSecretaryInAppTask(this));
  }

  @Override
  public void onSuccess(String result) {
    super.onSuccess(result);

    // open in activity

    ThreadUtils.runOnMainThread(new OpenSecretaryInActivityTask(this));
  }
}
