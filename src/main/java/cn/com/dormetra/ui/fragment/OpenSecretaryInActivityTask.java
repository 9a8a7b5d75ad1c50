/*
 * Posted to the main thread after the secretary request succeeds. If the fragment still has an
 * activity, it opens ConfSecretaryActivity with the session id and showUiModel 1, using request
 * code 2, so ChatInputFragment.onActivityResult passes the returned operation to its conference
 * controller.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Intent;

import cn.com.dormetra.ui.activity.ConfSecretaryActivity;

final class OpenSecretaryInActivityTask implements Runnable {

  final SecretaryResultCallback callback;

  OpenSecretaryInActivityTask(SecretaryResultCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    Activity activity = callback.listener.fragment.getActivity();
    if (activity != null) {
      Intent intent = new Intent(activity, ConfSecretaryActivity.class);

      // conv id
      intent.putExtra("sessionid", callback.listener.fragment.session.getId());

      // model
      intent.putExtra("showUiModel", 1);
      callback.listener.fragment.startActivityForResult(intent, 2);
    }
  }
}
