/*
 * Positive button of the upgrade-line dialog. It clears dialogShown and stores the inverse of the
 * line captured when the dialog opened, so each confirmation toggles between the two lines.
 */
package cn.com.dormetra.ui.fragment;

import android.content.DialogInterface;

import unnamed.AppSettings;

final class PositiveLineSwitchListener implements DialogInterface.OnClickListener
{
    final LoginFragment fragment;
    final boolean internalUpgrade;

    PositiveLineSwitchListener(LoginFragment fragment, boolean internalUpgrade)
    {
        this.fragment = fragment;
        this.internalUpgrade = internalUpgrade;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        fragment.dialogShown = false;
        AppSettings.getInstance().internalUpgrade.set(!internalUpgrade);
    }
}
