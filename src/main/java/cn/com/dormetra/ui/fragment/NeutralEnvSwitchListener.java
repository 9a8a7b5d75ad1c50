/*
 * Neutral button of the environment-switch dialog. It clears LoginFragment.dialogShown, applies
 * the chosen environment to EnvironmentUtil, and records it as the server host type in
 * PreferenceStore.
 */
package cn.com.dormetra.ui.fragment;

import android.content.DialogInterface;

import unnamed.EnvironmentUtil;
import unnamed.PreferenceStore;

final class NeutralEnvSwitchListener implements DialogInterface.OnClickListener
{
    final String env;
    final LoginFragment fragment;

    NeutralEnvSwitchListener(LoginFragment fragment, String env)
    {
        this.fragment = fragment;
        this.env = env;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        fragment.dialogShown = false;
        EnvironmentUtil.setEnv(env);
        PreferenceStore.setServerHostType(env);
    }
    
}
