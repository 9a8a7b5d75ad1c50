/*
 * Click handler for the address-book header row; it asks the given ContactListFragment to open the
 * enterprise address screen.
 */
package cn.com.dormetra.ui.fragment;

import android.view.View;

final class EnterpriseAddressClickListener implements View.OnClickListener {
    final ContactListFragment fragment;

    EnterpriseAddressClickListener(ContactListFragment f) {
        fragment = f;
    }

    @Override
    public final void onClick(View v) {
        fragment.openEnterpriseAddress();
    }
}
