/*
 * Failure counterpart of OpenSecretaryInActivityTask, posted by SecretaryResultCallback.onFailure.
 * It builds the same ConfSecretaryActivity intent from the application context with showUiModel 2
 * and still starts it through the fragment with request code 2. It does nothing when the fragment
 * has no activity.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Intent;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.ui.activity.ConfSecretaryActivity;

final class OpenSecretaryInAppTask implements Runnable {

  final SecretaryResultCallback callback;

  OpenSecretaryInAppTask(SecretaryResultCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    Activity activity = callback.listener.fragment.getActivity();
    if (activity != null) {
      Intent intent = new Intent(PhoneCallApplication.getInstance(), ConfSecretaryActivity.class);

      // session id
      intent.putExtra("sessionid", callback.listener.fragment.session.getId());

      // model
      intent.putExtra("showUiModel", 2);
      callback.listener.fragment.startActivityForResult(intent, 2);
    }
  }
}
