/*
 * Shows the members of one group, found through the "groupid" intent extra, as a sectioned list
 * that is filtered live by the search box, and opens a member's detail screen on tap. initViews
 * finds the group, builds the adapter, then registers a Group listener and a CallSchedule
 * listener, and onDestroy removes both. Those listeners post codes to progressHandler; the same
 * codes appear as cases in handleResult, which refreshes the list or closes the screen. Owners get
 * a long-press menu, and the invite button is shown only while the group has active polls.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.dormetra.phonecall.CallSchedule;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.layout.ClearEditText;
import cn.com.dormetra.ui.layout.MxPositionIndicatorView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import unnamed.ContactSectionAdapter;
import unnamed.Logger;
import unnamed.NotifyDispatcher;
import unnamed.Pinyin;
import unnamed.ViewUtils;

public class GroupContactsActivity extends BaseActivity {
    ListView listView;
    ClearEditText searchBox;
    Group group;
    /**
     * The filtered member list the current adapter was built from; applyFilter replaces it with a
     * new list rather than editing it.
     */
    ArrayList<Contact> contacts;
    ContactSectionAdapter adapter;
    /**
     * Collects the ids of the call schedules that CallSchedule.queryByAccount(group, true) returns
     * for this group and passes them to the invite application screen as the Integer list extra
     * "application_list"; an empty result still opens that screen with an empty list.
     */
    View.OnClickListener inviteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<CallSchedule> schedules = CallSchedule.queryByAccount(group, true);
            ArrayList<Integer> ids = new ArrayList<Integer>();
            for (CallSchedule s: schedules) {
                ids.add(s.getId());
            }
            Intent intent = new Intent(GroupContactsActivity.this,
                    GroupInviteApplicationActivity.class);
            intent.putExtra("application_list", ids);
            startActivity(intent);
        }
    };
    /**
     * Re-evaluates the invite button whenever a call schedule changes; the account test is by
     * reference, so only schedules that hold this very Group instance count.
     */
    NotifyDispatcher.ChangeListener<CallSchedule> groupListener
            = new NotifyDispatcher.ChangeListener<CallSchedule>() {
        @Override
        public void onChanged(CallSchedule schedule, int what, Object[] args) {
            if (schedule.getAccount() == group) {
                updateInviteButton();
            }
        }
    };
    /**
     * Installed only for group owners (see initViews). Real-name groups get a department entry and
     * other groups an alias entry, and the admin entry is left out on the user's own row. The
     * string resource ids double as item ids, so onContextItemSelected can switch on them
     * directly.
     */
    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                Contact contact = (Contact)listView.getItemAtPosition(info.position);
                menu.setHeaderTitle(group.getMemberDisplayName(contact));
                if (group.isRealName()) {
                    menu.add(0, R.string.group_contact_set_department, 0, R.string.group_contact_set_department);
                } else {
                    menu.add(0, R.string.group_contact_setting_alias, 0, R.string.group_contact_setting_alias);
                }
                if (!contact.isSelf()) {
                    menu.add(0, R.string.group_contact_set_admin, 0, R.string.group_contact_set_admin);
                }
            }
        }
    };
    /**
     * Events for any other Group instance are ignored. Codes 2 and 102 post 20102, and 123 posts
     * 20101. For 121 and 122 the Contact in args[0] is first added to or removed from the adapter,
     * and only then is 20101 posted. If args is empty or its first entry is not a Contact, nothing
     * is posted.
     */
    NotifyDispatcher.ChangeListener<Group> groupEventListener = new NotifyDispatcher.ChangeListener<Group>() {
        @Override
        public void onChanged(Group changed, int what, Object[] args) {
            if (changed == group) {
                switch (what) {
                    case 2:
                    case 102:
                        progressHandler.sendMessage(20102, what);
                        break;

                    case 121:
                    case 122:
                        if (args.length > 0 && args[0] instanceof Contact) {
                            Contact pending = (Contact) args[0];
                            if (what == 121)
                                adapter.addContact(pending);
                            else
                                adapter.removeContact(pending);
                            progressHandler.sendMessage(20101, what);
                        }
                        break;

                    case 123:
                        progressHandler.sendMessage(20101, what);
                        break;
                }
            }
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openContactDetail(position);
        }
    };

    // rebuilds the list; the filter text is read from the search box again
    void filter(String filterStr) {
        listView.setAdapter(null);
        rebuildAdapter();
    }

    @Override
    public final int getLayoutId() {
        return 2130903094;
    }

    @Override
    public void initViews() {
        super.initViews();
        Logger.debug("initLayout");
        listView     = (ListView) findViewById(R.id.list);
        searchBox    = (ClearEditText) findViewById(R.id.filter_edit);
        String groupId = getIntent().getStringExtra("groupid");
        group = Group.findGroupById(groupId);
        if (group == null) {
            ViewUtils.showToast("群已被删除");
            finish();
            return;
        }
        // Only the owner gets long-press actions; for other users no context menu is attached to
        // the list.
        if (group.isOwnerSelf() == true) {
            listView.setOnCreateContextMenuListener(contextMenuListener);
        }
        updateInviteButton();
        this.getActionBar().setTitle(group.getDisplayName());
        // rebuildAdapter reads searchBox, so the views must be found before this call.
        rebuildAdapter();
        // The listeners are registered only after rebuildAdapter, because groupEventListener calls
        // into adapter.
        Group.addChangedListener(groupEventListener);
        CallSchedule.addListener(groupListener);
    }

    /**
     * Copies the group's members into a new ArrayList before filtering. This way the group's own
     * collection is never handed to the adapter, even when the query is empty and the copy comes
     * back unfiltered.
     */
    final void applyFilter() {
        String filterStr = searchBox.getText().toString();
        ArrayList<Contact> allContacts = new ArrayList<>(group.getMembers());
        contacts = filterContacts(allContacts, filterStr);
    }

    private static ArrayList<Contact> filterContacts(ArrayList<Contact> contactList, String filterStr) {
        // matches the display name, pinyin initials, full pinyin or the phone number
        if (!TextUtils.isEmpty(filterStr)) {
            ArrayList<Contact> filterDateList = new ArrayList<Contact>();

            // The query is upper-cased with the default locale, while display names are compared
            // as stored. For example, "zs" becomes "ZS" and can then match a contact whose pinyin
            // initials begin with "ZS".
            filterStr = filterStr.toUpperCase(Locale.getDefault());

            for (Contact inContact : contactList) {
                String name = inContact.getDisplayName();
                // The tests run in order, and the first one that succeeds adds the contact, so
                // each contact appears at most once. Only the initials test is anchored to the
                // start; the name, full pinyin and phone tests match anywhere.
                if (name.indexOf(filterStr) != -1) {
                    filterDateList.add(inContact);
                } else if (Pinyin.toPinyinInitials(name).startsWith(filterStr)) {
                    filterDateList.add(inContact);
                } else if (Pinyin.toPinyin(name).contains(filterStr)) {
                    filterDateList.add(inContact);
                } else if (inContact.getPhoneNumberForDisplay(true).contains(filterStr)) {
                    filterDateList.add(inContact);
                } else {
                    // phone book numbers are not matched here
                    new HashSet<String>();
                    inContact.isContactBookMember();
                }

            }

            contactList = filterDateList;
        }
        // An empty or null query returns the list that was passed in, unchanged.
        return contactList;
    }

    /**
     * Builds a new ContactListAdapter from the current members instead of updating the old one.
     * Contacts added or removed on the previous adapter by group events are therefore replaced by
     * whatever group.getMembers() returns now.
     */
    void rebuildAdapter() {
        applyFilter();
        adapter = new ContactListAdapter(this, group, contacts);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the search box has text, it calls setIsLeft(true). Otherwise it hides the keyboard
        // and gives focus to the list.
        if (!TextUtils.isEmpty(searchBox.getText())) {
            searchBox.setIsLeft(true);
        } else {
            hideKeyboard();
            listView.requestFocus();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the two listeners added in initViews, so the static registries no longer call
        // into this destroyed activity.
        Group.removeChangedListener(groupEventListener);
        CallSchedule.removeListener(groupListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the search box has focus clears the text and moves focus to the list, and the
        // screen stays open. Clearing the text fires the text watcher, which rebuilds the full
        // list. A second Back reaches super.
        if (keyCode == KeyEvent.KEYCODE_BACK && searchBox.hasFocus()) {
            searchBox.setText("");
            listView.requestFocus();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void bindListeners(Activity activity) {
        listView.setOnItemClickListener(itemClickListener);
        findViewById(R.id.btn_invite).setOnClickListener(inviteClickListener);
        // Every text change rebuilds the adapter through filter, which rereads the box text rather
        // than using the value passed to it.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void hideKeyboard() {
        ViewUtils.hideKeyboard(this, searchBox);
    }

    /**
     * Also overridden by the picker subclass. Here, with an empty search box the keyboard is
     * hidden first, and list items that are not Contact objects open nothing.
     */
    protected void openContactDetail(int position) {
        if (TextUtils.isEmpty(searchBox.getText())) {
            hideKeyboard();
            listView.requestFocus();
        }
        Object listItem = listView.getItemAtPosition(position);
        if (listItem instanceof Contact) {
            Contact contact = (Contact) listItem;
            Intent intent = new Intent(this, ContactDetailActivity.class);
            intent.putExtra("contact_id", contact.getContactId());
            this.startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.getMenuInflater().inflate(R.menu.contacts_detail, menu);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.send_message:
                // Looks up the group's chat session with findByGroup(group, true) and opens
                // SessionActivity with that session's id under "id".
                ChatSession session =  ChatSession.findByGroup(group, true);
                final Intent intent = new Intent(this, SessionActivity.class);
                intent.putExtra("id", session.getId());
                startActivity(intent);
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;

    }

    /**
     * Uses GONE rather than INVISIBLE, so the button takes no space while the group has no active
     * polls.
     */
    private void updateInviteButton() {
        if (group.hasActivePolls(true)) {
            findViewById(R.id.btn_invite).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_invite).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            Contact member = (Contact)listView.getItemAtPosition(info.position);
            GroupContactsActivity activity = GroupContactsActivity.this;
            switch (item.getItemId()) {
                case R.string.group_contact_set_admin:
                    GroupInfoActivity.setAdminMember(progressHandler, group, member);
                    break;

                case R.string.group_contact_setting_alias:
                    GroupInfoActivity.showAliasDialog(activity, progressHandler, group, member, null);
                    break;

                case R.string.group_contact_set_department:
                    GroupInfoActivity.showDepartmentDialog(activity, progressHandler, group, member, null);
                    break;

            }
        }

        return true;

    }

    @Override
    public final void handleResult(Message msg) {
        switch (msg.what) {
            case 20101: // member list changed
                adapter.notifyDataSetChanged();
                break;
            case 20102: // group deleted
                progressHandler.showToast("群组已删除");
                finish();
                break;
        }
    }

    /**
     * Adds a device icon to each row of the section adapter. anchorView ties the indicator view to
     * that icon, which is shown when group.isMemberAttacher is true for the row's member and
     * otherwise set INVISIBLE so it keeps its space.
     */
    static final class ContactListAdapter extends ContactSectionAdapter
    {

        Group group;
        public ContactListAdapter(Activity context, Group group, ArrayList<Contact> contacts) {
            super(context, contacts, null);
            this.group = group;
        }

        @Override
        public final View getItemView(int position, View convertView, ViewGroup parent) {
            // getViewWithLayout inflates or reuses the row with the layout that holds both the
            // indicator and the device icon, so the two findViewById lookups below rely on that
            // layout.
            View view = super.getViewWithLayout(position, convertView, parent, R.layout.view_simple_listitem_with_computer);
            Contact item = (Contact) getItem(position);
            MxPositionIndicatorView mxIndicatorView=(MxPositionIndicatorView) view.findViewById(R.id.availability_indicator);
            boolean isComputer = group.isMemberAttacher(item);
            ImageView computerView = (ImageView) view.findViewById(R.id.device_indicator);
            mxIndicatorView.anchorView(computerView);
            if (isComputer) computerView.setVisibility(View.VISIBLE);
            else computerView.setVisibility(View.INVISIBLE);
            return view;
        }

    }

    ;

}
