/*
 * Handles taps on the secretary button. If the call controller built for the session reports any
 * state other than NOT_IN_CONF, it shows a toast and stops. Otherwise it sends callMember with the
 * wrapped session group, and SecretaryResultCallback opens the secretary screen from the reply.
 */
package cn.com.dormetra.ui.fragment;

import android.view.View;

import cn.com.dormetra.phonecall.CallRecordProvider;

import unnamed.CallControllerFactory;
import unnamed.ServiceHolder;
import unnamed.ViewUtils;

final class SecretaryClickListener implements View.OnClickListener {

  final ChatInputFragment fragment;

  SecretaryClickListener(ChatInputFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {

    // in conf

    if (CallControllerFactory.create(fragment.session, fragment.getActivity()).getConferenceState()
        != ChatInputFragment.ConfController.ConfState.NOT_IN_CONF) {
      ViewUtils.showToast("您已经在会议中");
      return;
    }

    // check
    ServiceHolder.getInstance().getSettingsStore()
        .callMember(CallRecordProvider.wrap(fragment.session.getGroup()), new SecretaryResultCallback(this));

  }
}
