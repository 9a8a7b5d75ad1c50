/*
 * Lets the user choose devices and returns their ids to the caller. initViews reads the fixed ids
 * and a group from the launching intent, then shows a root device list with no back-stack entry.
 * The list reports picks through the selection callbacks. Each change invalidates the options
 * menu, which shows the confirm item only while something is selected. The confirm item turns the
 * selected set into the result. onDoneClick can push a further device list that reports into the
 * same set.
 */
package cn.com.dormetra.ui.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.fragment.ContactListFragment;
import cn.com.dormetra.ui.fragment.ContactListFragment2;

import java.util.HashSet;
import java.util.Iterator;

import unnamed.Logger;
import unnamed.SelectableContactAdapter;

public class DevicesSelectActivity extends BaseActivity implements SelectableContactAdapter.SelectionListener, ContactListFragment.ContactSelectListener, ContactListFragment2.ContactListListener {

    ContactListFragment contactFragment;

    /**
     * Cleared in initViews and filled only through onContactSelected(Contact). The preselected-id
     * extra is read but never added here.
     */
    private HashSet<Contact> selectedDevices = new HashSet();
    /**
     * Devices from the fixed-id extra. isSelectable returns false for them.
     */
    private HashSet<Contact> fixedDevices = new HashSet();
    private Group terminalGroup;
    MenuItem confirmMenuItem;

    FragmentManager.OnBackStackChangedListener backStackListener =
            new FragmentManager.OnBackStackChangedListener() {
                @Override
                public final void onBackStackChanged() {
                    // Rebuilds the root list once the back stack is empty, so picks made in the
                    // pushed list show in its checkmarks.
                    if ((DevicesSelectActivity.this.contactFragment != null) &&
                            (DevicesSelectActivity.this.getFragmentManager()
                                    .getBackStackEntryCount() == 0))
                        DevicesSelectActivity.this.contactFragment
                                .refreshContactAdapter();
                }
            };

    @Override
    public final int getLayoutId() {
        return 2130903089;
    }

    @Override
    public final void initViews() {
        super.initViews();

        Intent localIntent = getIntent();
        long[] arrayOfLong1 = localIntent.getLongArrayExtra(
                "cn.com.dormetra.selected_contact_ids");
        long[] arrayOfLong2 = localIntent.getLongArrayExtra(
                "cn.com.dormetra.selected_contact_ids_fixed");
        String groupId = localIntent.getStringExtra("groupid");
        // Looks up the group named by the "groupid" extra.
        this.terminalGroup = Group.findGroupById(groupId);
        selectedDevices.clear();
        fixedDevices.clear();
        fixedDevices.addAll(Contact.findByIds(arrayOfLong2));
        if (this.contactFragment == null) {
            // Creates the root list only if none exists yet.
            this.contactFragment = ContactListFragment2.newInstanceWithFlags(null, false, false, true);
        }
        this.contactFragment.setContactSelectListener(this);

        getFragmentManager().beginTransaction()
                .add(2131558645, this.contactFragment)
                .commit();
        getActionBar().setTitle("选择管理的会议终端");
        invalidateOptionsMenu();
        getFragmentManager().addOnBackStackChangedListener(
                this.backStackListener);
    }

    @Override
    protected void onDestroy() {

        getFragmentManager().removeOnBackStackChangedListener(
                this.backStackListener);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(2131689479, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu call. Going from 0 to 1 selected device
        // shows the confirm item, and going back to 0 hides it. Its click listener is attached
        // again on every pass.
        confirmMenuItem = menu.findItem(2131559350);
        if (selectedDevices.size() == 0) {
            confirmMenuItem.setVisible(false);
        } else {
            confirmMenuItem.setVisible(true);
        }
        confirmMenuItem.getActionView().findViewById(2131558514)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        DevicesSelectActivity.this.returnSelectedDevices();

                    }
                });
        return true;
    }


    /**
     * Copies the selected ids into an array sized to the set, in HashSet iteration order. It
     * writes the array into the launching intent under the same key used for input, then returns
     * RESULT_OK (-1) and finishes.
     */
    public final void returnSelectedDevices() {
        long[] arrayOfLong = new long[this.selectedDevices.size()];
        int i = 0;
        Iterator localIterator = this.selectedDevices.iterator();
        while (localIterator.hasNext()) {
            Contact localContact = (Contact) localIterator.next();
            arrayOfLong[(i++)] = localContact.getContactId();
        }

        Logger.debug(new Object[]{arrayOfLong});
        Intent localIntent = getIntent();
        localIntent.putExtra("cn.com.dormetra.selected_contact_ids", arrayOfLong);
        setResult(-1, localIntent);
        super.finish();
    }


    @Override
    public final void onContactSelected(Contact contact) {
        // A repeated add is a no-op, because the selection is a set.
        this.selectedDevices.add(contact);
    }

    @Override
    public final void onContactDeselected(Contact paramContact) {
        this.selectedDevices.remove(paramContact);
    }

    @Override
    public final boolean isChecked(Contact paramContact) {
        return this.selectedDevices.contains(paramContact);
    }

    @Override
    public final boolean interceptContactClick(Contact paramContact) {
        return false;
    }

    /**
     * Called after any selection change so the confirm item's visibility is recomputed.
     */
    @Override
    public final void onContactSelected() {
        invalidateOptionsMenu();

    }

    @Override
    public final void onSearchClick() {

    }

    @Override
    public final void onAddContactsClick() {

    }

    @Override
    public final void onGroupLoaded(Group paramGroup) {

    }

    /**
     * Fixed devices cannot be toggled by the list.
     */
    @Override
    public final boolean isSelectable(Contact paramContact) {

        return (!this.fixedDevices.contains(paramContact));
    }


    @Override
    public final void onDoneClick() {
        // The pushed list is kept apart from contactFragment, so the back-stack listener still
        // refreshes the root one.
        ContactListFragment pushedFragment = ContactListFragment2.newInstanceWithFlags("", false, false, true);
        pushedFragment.setContactSelectListener(this);
        replaceFragment(2131558645, pushedFragment, true,
                "mDevicesContactFragment");
    }

    @Override
    public final void onRefreshRequested() {

    }
}
