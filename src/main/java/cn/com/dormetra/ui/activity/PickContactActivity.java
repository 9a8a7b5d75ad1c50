/*
 * Lets the user pick contacts from several fragments that all share one selection list kept here.
 * initLayout reads the options from the intent, then shows either the given group or the main
 * list; other fragments are pushed on the back stack from listener callbacks. Fragments ask
 * isChecked, isSelectable and canBeSelected, and report each toggle back. In single-select mode a
 * pick returns at once; in multi-select mode the OK menu item returns the list.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.fragment.ContactGroupFragment;
import cn.com.dormetra.ui.fragment.ContactListFragment;
import cn.com.dormetra.ui.fragment.ContactListFragment2;
import cn.com.dormetra.ui.fragment.GroupMemberFragment;

import java.util.ArrayList;

import unnamed.CommonUtils;
import unnamed.ContactPickCallbacks;
import unnamed.SelectableContactAdapter;
import unnamed.ViewUtils;

/**
 * Contact picker. Chosen ids come back as a long array under
 * "cn.com.dormetra.selected_contact_ids" on the launching intent.
 */
public class PickContactActivity extends BaseActivity implements SelectableContactAdapter.SelectionListener, ContactPickCallbacks.ContactPickListener
        , ContactListFragment.ContactSelectListener, ContactListFragment2.ContactListListener
        , ContactGroupFragment.OnContactSelectedListener, GroupMemberFragment.GroupMemberSelectionListener{

    @Override
    public final int getLayoutId(){
        return R.layout.pick_contact_activity;
    }

    ContactListFragment2 mainFragment;
    ContactListFragment2 groupFragment;
    GroupMemberFragment enterpriseFragment;
    ContactListFragment2 devicesFragment;

    /**
     * The selection shared by every fragment. A list passed in by the caller replaces it and is
     * then changed in place.
     */
    ArrayList<Long> selectedIds = new ArrayList<Long>();
    /**
     * Null means no contact is disabled.
     */
    ArrayList<Long> disabledIds;
    boolean multiSelect;
    /**
     * The default Integer.MAX_VALUE means no limit.
     */
    int maxCount;

    boolean isNewAdminSelect;
    boolean boxType;

    @Override
    public final void initLayout(){
        super.initLayout();

        final Intent intent = getIntent();
        multiSelect = intent.getBooleanExtra("multi-select", false);
        maxCount = intent.getIntExtra("max", Integer.MAX_VALUE);
        final String title = intent.getStringExtra("title");
        final String groupId = intent.getStringExtra("groupid");

        boxType = intent.getBooleanExtra("boxtype", false);
        // The flag is false only when the title is exactly that string; any other or missing title
        // gives true. It is passed on to the main list.
        if (!TextUtils.isEmpty(title) && "选择新管理员".equals(title))
            isNewAdminSelect = false;
        else
            isNewAdminSelect = true;



        // The caller must pass a serializable list of Long ids, or nothing.
        disabledIds = (ArrayList<Long>) intent.getSerializableExtra("disabledIdList");

        @SuppressWarnings("unchecked")
        ArrayList<Long> newIds = (ArrayList<Long>) intent.getSerializableExtra("selectedIdList");
        if(newIds != null){
            selectedIds = newIds;
        }
        ActionBar actionbar = getActionBar();
        actionbar.setTitle(title);

        // A resolved group is shown without a back stack entry, so back leaves the activity. An
        // unknown or missing groupid falls back to the main list.
        final Group group = Group.findGroupById(groupId);
        if(group != null){
            showGroupContacts(group, false);
        }else{
            mainFragment = mainFragment == null ? ContactListFragment2.newDevicesInstance(isNewAdminSelect) : mainFragment;
            mainFragment.setContactSelectListener(this);
            getFragmentManager().beginTransaction().add(R.id.container, mainFragment).commit();
        }

        getFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    /**
     * 监听返回栈的变化
     */
    FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // When every pushed fragment has been popped, the main list refreshes so it shows
            // selections made in those fragments.
            if(mainFragment != null && getFragmentManager().getBackStackEntryCount() == 0){
                //组织架构恢复到首页
                mainFragment.refreshContactAdapter();
            }
        }
    };

    @Override
    protected void onDestroy() {
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragments' selection listeners are pointed at this activity again on every resume.
        if(mainFragment != null){
            mainFragment.setContactSelectListener(this);
        }
        if(groupFragment != null){
            groupFragment.setContactSelectListener(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.pick_contact_menu, menu);
        // Returning false hides the menu, so the OK item appears only in multi-select mode.
        return multiSelect;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The enterprise fragment gets key events first; if it handles one, the activity does not.
        if(enterpriseFragment != null && enterpriseFragment.handleKey(keyCode, event)){
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        super.onOptionsItemSelected(item);

        if(item.getItemId() == R.id.ok){
            final Intent intent = getIntent();
            intent.putExtra("cn.com.dormetra.selected_contact_ids", CommonUtils.toLongArray(selectedIds));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        // Every item counts as handled, including ones other than OK.
        return true;
    }

    @Override
    public final void onContactSelected() {
        // single selection returns the chosen ids right away
        if(!multiSelect){
            final Intent intent = getIntent();
            intent.putExtra("cn.com.dormetra.selected_contact_ids", CommonUtils.toLongArray(selectedIds));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public final void onAddContactsClick() {

    }

    @Override
    public final void onSearchClick() {
        // In single-select mode this returns OK with the isSelectNullBoxType flag instead of
        // adding ids.
        if(!multiSelect){
            final Intent intent = getIntent();
            intent.putExtra("isSelectNullBoxType", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public final void onDoneClick() {
        devicesFragment = ContactListFragment2.newInstanceWithFlags("", false, true, true);
        devicesFragment.setContactSelectListener(this);
        showFragment(R.id.container, devicesFragment, true, "mDevicesContactFragment");
    }

    @Override
    public final void onRefreshRequested() {
        // 进入企业通讯录选择
        enterpriseFragment = GroupMemberFragment.newInstance("");
        enterpriseFragment.setSelectionListener(this);
        showFragment(R.id.container, enterpriseFragment, true, "enterpriseAddressFragmentForSelect");
    }

    @Override
    public final void onGroupLoaded(Group group) {
        showGroupContacts(group, true);
    }

    /**
     * boxType chooses the select-style group list. shouldPush is false at startup, so back then
     * exits, and true when a group is opened from a list.
     */
    private void showGroupContacts(Group group, boolean shouldPush){
        if(boxType){
            groupFragment = ContactListFragment2.newSelectInstance(group.getId());
        }else {
            groupFragment = ContactListFragment2.newInstanceWithFlags(group.getId(), false, true, false);
        }
        groupFragment.setContactSelectListener(this);
        showFragment(R.id.container, groupFragment, shouldPush, "mGroupContactFragment");
    }

    @Override
    public final boolean interceptContactClick(Contact contact) {
        // The limit applies only to adding. For example, with max 3 and three ids chosen, clicking
        // a fourth contact shows a toast and is intercepted, while clicking one of the three still
        // goes through so it can be deselected.
        if(!selectedIds.contains(contact.getContactId()) && selectedIds.size() >= maxCount){
            ViewUtils.showToast("超过最大选择数");
            return true;
        }
        return false;
    }

    @Override
    public final boolean isSelectable(Contact contact) {
        // Without a disabled list, or without a contact, everything is selectable.
        if(disabledIds == null || contact == null)
            return true;
        return !disabledIds.contains(contact.getContactId());
    }

    @Override
    public final boolean isChecked(Contact contact) {
        if(selectedIds != null && contact != null)  // selected no matter if it can be selected
            return selectedIds.contains(contact.getContactId());
        else
            return false;
    }

    @Override
    public final void onContactSelected(Contact contact) {
        selectedIds.add(contact.getContactId());
    }

    @Override
    public final void onContactDeselected(Contact contact) {
        selectedIds.remove(contact.getContactId());
    }

    /**
     * Unlike isChecked, this also reports the user's own contact as selected, even when its id is
     * not in the list.
     */
    @Override
    public final boolean isSelected(Contact contact) {
        if(selectedIds != null && contact != null && (selectedIds.contains(contact.getContactId()) || contact.isSelf())){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public final boolean canBeSelected(Contact contact) {
        // With a disabled list, a disabled contact and self cannot be toggled.
        if(disabledIds == null || contact == null || !disabledIds.contains(contact.getContactId()) && ! contact.isSelf()){
            return true;
        }else {
            return false;
        }
    }
}
