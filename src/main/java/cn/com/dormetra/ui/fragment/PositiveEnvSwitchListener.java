/*
 * Positive button of the environment-switch dialog. It clears LoginFragment.dialogShown, applies
 * the environment chosen when the dialog was built to EnvironmentUtil, and records it as the
 * server host type in PreferenceStore.
 */
package cn.com.dormetra.ui.fragment;

import android.content.DialogInterface;

import unnamed.EnvironmentUtil;
import unnamed.PreferenceStore;

final class PositiveEnvSwitchListener implements DialogInterface.OnClickListener
{
    final LoginFragment fragment;
    final String env;

    PositiveEnvSwitchListener(LoginFragment fragment, String env)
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
