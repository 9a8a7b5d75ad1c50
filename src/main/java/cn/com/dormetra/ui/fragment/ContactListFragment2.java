/*
 * Shows a contact list whose contents and behaviour are chosen by arguments set in one of four
 * factory methods, supporting group-member, device and selection modes. initViews reads those
 * arguments into fields, starts a device request through LoadCallback, and then calls
 * super.initViews. The overridden hooks read the same fields to choose the data source, the
 * adapter and which header items are visible. Clicks and selections are forwarded to the host
 * activity when it implements ContactListListener; otherwise they are dropped.
 */
package cn.com.dormetra.ui.fragment;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.DeviceInfo;
import cn.com.dormetra.phonecall.Group;
import unnamed.ContactSectionAdapter;
import unnamed.SelectableContactAdapter;
import unnamed.ViewUtils;

/**
 * 联系人页面的内容片段
 * <p>宿主页面可实现 {@link ContactListListener} 以接收点击与选择事件，
 * 实现 {@link SelectableContactAdapter.SelectionListener} 以接收适配器的选择事件。</p>
 *
 * @see #newInstance(String, boolean)
 * @see #newInstanceWithFlags(String, boolean, boolean, boolean)
 * @see #newDevicesInstance(boolean)
 * @see #newSelectInstance(String)
 */
public class ContactListFragment2 extends ContactListFragment {

    /**
     * 创建此片段的一个新实例
     * <ul><li><code>"groupid"</code>：群组 ID（用以过滤）</li>
     * <li><code>"showRealNameGroups"</code>：否</li>
     * <li><code>"allowToSelectPeerRemoved"</code>：是 → 允许选择非好友联系人</li>
     * <li><code>"showDevicesContact"</code>：否</li>
     * <li><code>"isSelectBoxType"</code>：否</li></ul>
     *
     * @see #newInstanceWithFlags(String, boolean, boolean, boolean)
     * @see #newDevicesInstance(boolean)
     * @see #newInstance(String, boolean)
     */
    public static ContactListFragment2 newSelectInstance(String groupId) {
        // Fixed select-mode arguments: filter by the given group, allow selecting non-friend
        // contacts, and keep device and select-box modes off.
        ContactListFragment2 fragment = new ContactListFragment2();
        Bundle args = new Bundle();
        args.putString("groupid", groupId);
        args.putBoolean("showRealNameGroups", false);
        args.putBoolean("allowToSelectPeerRemoved", true);
        args.putBoolean("showDevicesContact", false);
        args.putBoolean("isSelectBoxType", false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 创建此片段的新实例
     * <ul><li><code>"groupid"</code>：群组 ID（用以过滤）</li>
     * <li><code>"showRealNameGroups"</code>：否</li>
     * <li><code>"allowToSelectPeerRemoved"</code>：否</li>
     * <li><code>"showDevicesContact"</code>：是 → 列出设备联系人</li>
     * <li><code>"showAddressHeader"</code>：否</li></ul>
     *
     * @see #newInstanceWithFlags(String, boolean, boolean, boolean)
     * @see #newDevicesInstance(boolean)
     * @see #newSelectInstance(String)
     */
    public static ContactListFragment2 newInstance(String groupId, boolean showDevicesContact) {
        // Only the group ID and the device flag vary here. The device flag is what initViews later
        // reads into hideAlphabetBar.
        ContactListFragment2 fragment = new ContactListFragment2();
        Bundle args = new Bundle();
        args.putString("groupid", groupId);
        args.putBoolean("showRealNameGroups", false);
        args.putBoolean("allowToSelectPeerRemoved", false);
        args.putBoolean("showDevicesContact", showDevicesContact);
        args.putBoolean("showAddressHeader", false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 创建此片段的新实例
     * <ul><li><code>"groupid"</code>：群组 ID（用以过滤）</li>
     * <li><code>"showRealNameGroups"</code></li>
     * <li><code>"allowToSelectPeerRemoved"</code>：允许选择非好友联系人</li>
     * <li><code>"showDevicesContact"</code>：是 → 列出设备联系人</li></ul>
     *
     * @see #newInstance(String, boolean)
     * @see #newDevicesInstance(boolean)
     * @see #newSelectInstance(String)
     */
    public static ContactListFragment2 newInstanceWithFlags(String groupId,
                                                            boolean showRealNameGroups,
                                                            boolean allowSelectPeerRemoved,
                                                            boolean showDevicesContact) {
        // Unlike the other factories, this one writes no "isSelectBoxType" key, so initViews reads
        // false for it.
        ContactListFragment2 fragment = new ContactListFragment2();
        Bundle args = new Bundle();
        args.putString("groupid", groupId);
        args.putBoolean("showRealNameGroups", showRealNameGroups);
        args.putBoolean("allowToSelectPeerRemoved", allowSelectPeerRemoved);
        args.putBoolean("showDevicesContact", showDevicesContact);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 创建此片段的一个新实例，不按群组过滤
     * <ul><li><code>"groupid"</code>：无</li>
     * <li><code>"showRealNameGroups"</code>：是</li>
     * <li><code>"allowToSelectPeerRemoved"</code>：是 → 允许选择非好友联系人</li>
     * <li><code>"showDevicesContact"</code>：否</li>
     * <li><code>"showDevicesItem"</code>：由参数决定</li></ul>
     *
     * @see #newInstanceWithFlags(String, boolean, boolean, boolean)
     * @see #newSelectInstance(String)
     * @see #newInstance(String, boolean)
     */
    public static ContactListFragment2 newDevicesInstance(boolean showDevicesItem) {
        // A null "groupid" leaves the list unfiltered. It is also one of the three conditions
        // createGroupListHeader checks before showing the devices item.
        ContactListFragment2 fragment = new ContactListFragment2();
        Bundle args = new Bundle();
        args.putString("groupid", null);
        args.putBoolean("showRealNameGroups", true);
        args.putBoolean("allowToSelectPeerRemoved", true);
        args.putBoolean("showDevicesContact", false);
        args.putBoolean("showDevicesItem", showDevicesItem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 群组 ID
     */
    private String groupId;
    /**
     * Resolved in initViews from groupId. When it is non-null, getAllContacts lists group members
     * and filterContacts clears allContacts.
     */
    Group group;

    /**
     * When true, openContactDetail lets the user toggle any enabled contact, even one that passes
     * none of the other selectability checks.
     */
    private boolean allowSelectPeerRemoved;

    /**
     * Read from "isSelectBoxType". It keeps the user's own contact in group lists, picks the
     * adapter constructor and shows the enterprise arrow.
     */
    private boolean selectBoxType;

    @Override
    public void initViews(View contentView) {

        // If there are no arguments, every field keeps its default: null for the group and false
        // for each flag.
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("groupid", null);
            group = Group.findGroupById(groupId);

            showRealNameGroups = args.getBoolean("showRealNameGroups", false);
            allowSelectPeerRemoved = args.getBoolean("allowToSelectPeerRemoved", false);
            // The "showDevicesContact" argument is stored in hideAlphabetBar, so device mode and a
            // hidden alphabet bar are the same state.
            hideAlphabetBar = args.getBoolean("showDevicesContact", false);

            selectBoxType = args.getBoolean("isSelectBoxType");
        }

        // Fires the device request before the base setup. On success, LoadCallback posts a
        // ReloadRunnable to this fragment.
        DeviceInfo.requestDevices(new LoadCallback(this));

        // The fields are assigned before this call, so any override called during the base setup
        // already sees the argument values.
        super.initViews(contentView);
    }

    @Override
    final List<Contact> getAllContacts() {
        List<Contact> data;

        // Three sources are possible: device contacts, the full address book from super, or the
        // members of the resolved group.
        if (group == null) {
            // 获取所有通讯录的联系人列表
            if (hideAlphabetBar) {
                // May return null when the device map has not been loaded yet.
                data = loadContacts();
            } else {
                data = super.getAllContacts();
            }

        } else {
            HashSet<Contact> members = group.getMembers();

            if (!selectBoxType) {
                // Except in select-box mode, the current user is dropped from the member set
                // before the list is built. The list order follows HashSet iteration.
                members.remove(Contact.self);
            }

            data = new ArrayList<>(members);
        }

        return data;
    }


    /**
     * Returns null while DeviceInfo.devices is null and an empty list when the map is empty.
     * Otherwise it returns the map's keys, so a map with three entries gives three contacts.
     */
    protected static List<Contact> loadContacts() {
        List<Contact> result = new ArrayList<>();
        if (DeviceInfo.devices == null) {
            return null;
        } else if (DeviceInfo.devices.size() > 0) {
            for (Contact each : DeviceInfo.devices.keySet()) {
                result.add(each);
            }
        }
        return result;
    }

    @Override
    ContactSectionAdapter createContactAdapter() {
        // The adapter gets the activity as its selection listener only when the activity
        // implements that interface; otherwise it gets null.
        SelectableContactAdapter.SelectionListener listener = null;
        if (getActivity() instanceof SelectableContactAdapter.SelectionListener) {
            listener = (SelectableContactAdapter.SelectionListener) getActivity();
        }
        if (hideAlphabetBar) {       //查看设备界面
            return new SelectableContactAdapter(getActivity(), filteredContacts, listener);
        } else  {       //选择框界面
            // Both select-mode adapters also receive allContacts. The select-box variant uses the
            // constructor that takes the extra byte argument.
            return selectBoxType ? new SelectableContactAdapter(getActivity(), filteredContacts, allContacts, listener, (byte) 0) : new SelectableContactAdapter(getActivity(), filteredContacts, allContacts, listener);
        }
    }


    @Override
    View createNewContactHeader() {
        View header = super.createNewContactHeader();

        // Both scan entries are hidden from the header built by the superclass.
        header.findViewById(R.id.item_barcode_scan).setVisibility(View.GONE);
        header.findViewById(R.id.item_scan_qr_group).setVisibility(View.GONE);
        return header;
    }

    @Override
    final View createGroupListHeader() {

        View header = super.createGroupListHeader();
        // The devices item is shown only for an unfiltered list, outside device mode, and when
        // showDevicesItem is true.
        if (groupId == null && !hideAlphabetBar && showDevicesItem) {
            header.findViewById(R.id.item_devices).setVisibility(View.VISIBLE);
        } else{
            header.findViewById(R.id.item_devices).setVisibility(View.GONE);
        }
        return header;
    }


    @Override
    final View createEnterpriseHeader() {
        View header = super.createEnterpriseHeader();
        // The arrow shows only in select-box mode.
        if (!selectBoxType){
            header.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
        }else {
            header.findViewById(R.id.iv_arrow).setVisibility(View.VISIBLE);
        }
        return header;
    }

    @Override
    final void openGroupList() {
        // Each of these navigation hooks calls a differently named host callback: group list →
        // onAddContactsClick, realname group → onGroupLoaded, group list click → onDoneClick,
        // enterprise click → onSearchClick, enterprise address → onRefreshRequested.
        if (getActivity() instanceof ContactListListener) {
            ((ContactListListener) getActivity()).onAddContactsClick();
        }
    }

    @Override
    protected final void openRealnameGroup(Group realnameGroup) {
        if (getActivity() instanceof ContactListListener) {
            ((ContactListListener) getActivity()).onGroupLoaded(realnameGroup);
        }
    }

    @Override
    final void onGroupListClicked() {
        if (getActivity() instanceof ContactListListener) {
            ((ContactListListener) getActivity()).onDoneClick();
        }
    }


    @Override
    final void onEnterpriseClicked() {
        if (getActivity() instanceof ContactListListener){
            ((ContactListListener)getActivity()).onSearchClick();
        }
    }


    @Override
    final void openEnterpriseAddress() {
        if (getActivity() instanceof ContactListListener){
            ((ContactListListener)getActivity()).onRefreshRequested();
        }
    }


    @Override
    final void openContactDetail(View contactItemView, Contact contact) {
        if (getActivity() instanceof ContactListListener) {
            // 宿主页面已拦截此次点击
            if (((ContactListListener) getActivity()).interceptContactClick(contact)) {
                return;
            }
        }

        // The item view's tag is expected to hold the adapter's ViewHolder, and its checkbox
        // carries the selection state.
        ContactSectionAdapter.ViewHolder holder = (ContactSectionAdapter.ViewHolder) contactItemView.getTag();

        if (!holder.checkBox.isEnabled()) {// 这是一个禁止选择状态
            return;
        }

        // A contact can be toggled if it is owned or boxed, is a key in the device map, is any
        // contact when allowSelectPeerRemoved is set, or is a visible contact.
        if (contact.isOwnedOrBoxed(true, false) || (DeviceInfo.devices.size() > 0 && DeviceInfo.devices.keySet().contains(contact)) || allowSelectPeerRemoved || contact.isVisibleContact() ) {
            // The host is told about the change before the checkbox flips, so at that moment the
            // checkbox still shows the old state.
            if (holder.checkBox.isChecked()) {
                if (getActivity() instanceof ContactListListener) {
                    ((ContactListListener) getActivity()).onContactDeselected(contact);
                }
                holder.checkBox.setChecked(false);
            } else {
                if (getActivity() instanceof ContactListListener) {
                    ((ContactListListener) getActivity()).onContactSelected(contact);
                }
                holder.checkBox.setChecked(true);
            }

            // The whole adapter is refreshed only for contacts in allContacts. In group mode
            // allContacts is null, so no refresh happens.
            if (allContacts != null && allContacts.contains(contact)) {
                contactAdapter.notifyDataSetChanged();
            }
        } else {
            // Otherwise a toast tells the user to send a friend request first and wait for it to
            // be accepted.
            ViewUtils.showToast("您还不是TA的好友。请先发送好友验证请求，对方通过后才能通话和聊天。");
        }
    }

    /**
     * 过滤联系人
     */
    @Override
    final void filterContacts() {
        super.filterContacts();

        // Runs after the base filtering, so in group mode allContacts is null for every later
        // step, including adapter refreshes in openContactDetail.
        if (group != null) { // 群组成员列表 -> 无通讯录
            allContacts = null;
        }
    }

    /**
     * 当联系人项被点击时的监听器
     */
    public interface ContactListListener {


        /**
         * Called from openRealnameGroup with the group that was opened.
         */
        void onGroupLoaded(Group group);

        /**
         * Returning true stops openContactDetail before the checkbox is read or toggled.
         */
        boolean interceptContactClick(Contact contact);

        /**
         * 当联系人选中时
         */
        void onContactSelected(Contact contact);

        /**
         * 当联系人取消选中时
         */
        void onContactDeselected(Contact contact);

        /**
         * 当一个群组项被点击时
         */
        void onAddContactsClick();

        /**
         * Called when the group list is clicked.
         */
        void onDoneClick();

        /**
         * Called from openEnterpriseAddress.
         */
        void onRefreshRequested();

        /**
         * Called when the enterprise header is clicked.
         */
        void onSearchClick();


    }
}
