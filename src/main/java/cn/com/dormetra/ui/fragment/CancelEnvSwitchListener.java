/*
 * Cancel button of the environment-switch dialog; it only clears LoginFragment.dialogShown so the
 * hidden eight-tap trigger can open the dialog again.
 */
package cn.com.dormetra.ui.fragment;

import android.content.DialogInterface;

final class CancelEnvSwitchListener implements DialogInterface.OnClickListener
{
    final LoginFragment fragment;

    CancelEnvSwitchListener(LoginFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        fragment.dialogShown = false;
    }
}
