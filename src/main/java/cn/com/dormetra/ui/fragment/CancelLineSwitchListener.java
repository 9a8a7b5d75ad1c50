/*
 * Cancel button of the upgrade-line dialog; it only clears LoginFragment.dialogShown so the hidden
 * eight-tap trigger can open the dialog again.
 */
package cn.com.dormetra.ui.fragment;

import android.content.DialogInterface;

final class CancelLineSwitchListener implements DialogInterface.OnClickListener
{
    final LoginFragment fragment;

    CancelLineSwitchListener(LoginFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        fragment.dialogShown = false;
    }
}
