/*
 * A picker variant of ContactListFragment2, created with empty arguments so every flag takes its
 * default. After the parent's setup it hides the search box, a custom button and the alphabet bar.
 * Its list comes from the host ContactSelectActivity's current selection.
 */
package cn.com.dormetra.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.ContactSelectActivity;

import java.util.ArrayList;

import unnamed.ContactSectionAdapter;
import unnamed.SelectableContactAdapter;

public final class ContactPickerFragment extends ContactListFragment2 {
    public static ContactPickerFragment newInstance2() {
        ContactPickerFragment contactPickerFragment = new ContactPickerFragment();
        Bundle bundle = new Bundle();
        // The empty bundle means the parent's initViews reads null for groupid and false for each
        // flag.
        contactPickerFragment.setArguments(bundle);
        return contactPickerFragment;
    }

    @Override
    public final void initViews(View contentView){

        super.initViews(contentView);

        // These views are hidden only after super.initViews has finished the parent setup.
        searchEditText.setVisibility(View.GONE);

        contentView.findViewById(R.id.custom_button).setVisibility(View.GONE);

        alphabetBar.setVisibility(View.GONE);
    }

    @Override
    final View createNewContactHeader(){

        View view = super.createNewContactHeader();
        view.findViewById(R.id.item_scan_qr_group).setVisibility(View.GONE);

        return view;
    }

    @Override
    final ContactSectionAdapter createContactAdapter()
    {
        SelectableContactAdapter adapter;
        if (getActivity() instanceof ContactSelectActivity)
        {
            ContactSelectActivity activity = (ContactSelectActivity)getActivity();
            // The adapter lists a new ArrayList copied from the activity's selected contacts, with
            // null for allContacts and the activity as listener. Any other host gets a null
            // adapter.
            adapter = new SelectableContactAdapter(activity, new ArrayList(activity.getSelectedContacts()), null, activity);
        }
        else
        {
            adapter = null;
        }
        return adapter;
    }
}
