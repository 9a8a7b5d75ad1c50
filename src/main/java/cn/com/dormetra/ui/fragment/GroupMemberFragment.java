/*
 * Reuses the directory browser to pick group members. newInstance packs the group id and display
 * flags into arguments, and initViews reads them before the parent finds its views and starts
 * loading; the search box is then hidden. A member click toggles the row's checkbox instead of
 * opening details. When the host activity implements GroupMemberSelectionListener, it can
 * intercept a click and is told about each selection change.
 */
package cn.com.dormetra.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.DeviceInfo;
import cn.com.dormetra.phonecall.Group;

import unnamed.GroupContactAdapter;
import unnamed.GroupMemberAdapter;
import unnamed.ViewUtils;

/**
 * 群成员联系人列表界面
 */
public final class GroupMemberFragment extends ContactGroupFragment {
    private boolean allowToSelectPeerRemoved;
    private boolean isSelectBoxType;

    /**
     * 群成员的UI界面
     * @param groupId
     * @return
     */
    public static GroupMemberFragment newInstance(String groupId) {
        // isSelectBoxType is not put into this bundle, so a fragment built here reads it as false,
        // and clicking the user's own row does nothing.
        GroupMemberFragment groupMemberFragment = new GroupMemberFragment();
        Bundle bundle = new Bundle();
        bundle.putString("groupid", groupId);
        //参数，是否显示实际名字的分组
        bundle.putBoolean("showRealNameGroups", false);
        //参数，是否允许去选择移除对等体
        bundle.putBoolean("allowToSelectPeerRemoved", false);
        //参数，是否显示设备联系人
        bundle.putBoolean("showDevicesContact", false);
        groupMemberFragment.setArguments(bundle);
        return groupMemberFragment;
    }

    // group对象
    Group group;

    private String groupId;

    /**
     * 创建view
     */
    @Override
    public final void initViews(View rootView) {
        // The arguments must be read before super.initViews, because that call starts loading
        // straight away. The parent reads showRealNameGroups again with the same default.
        Bundle data = getArguments();
        // 获得初次启动时由Activity传递过来的值，以便对该Fragment进行初始化
        if (data != null) {
            // 群id
            groupId = data.getString("groupid", null);
            // 根据群id查找群
            group = Group.findGroupById(groupId);
            //是否显示实际名字的分组
            showRealNameGroups = data.getBoolean("showRealNameGroups", false);
            //是否存储已移除的对等体可选择
            allowToSelectPeerRemoved = data.getBoolean("allowToSelectPeerRemoved", false);
            // 是否显示设备联系人
            showDevicesContact = data.getBoolean("showDevicesContact", false);
            // 是否类型选框
            isSelectBoxType = data.getBoolean("isSelectBoxType");
        }
        super.initViews(rootView);
        if (searchEditText != null) {
            // The search box is hidden after the parent has found it, so members can only be
            // browsed by unit.
            searchEditText.setVisibility(View.GONE);
        }
    }


    /**
     * 创建adapter，当前Activity实现监听时一并传入
     * @return
     */
    @Override
    public final GroupContactAdapter createAdapter() {

        // The host activity is passed as the adapter listener only when it implements
        // GroupMemberAdapter.Listener; otherwise null is passed.
        GroupMemberAdapter.Listener listener = null;
        if (getActivity() instanceof GroupMemberAdapter.Listener) {
            listener = (GroupMemberAdapter.Listener) getActivity();
        }
        return new GroupMemberAdapter(getActivity(), contacts, listener);
    }

    /**
     * 点击联系人条目，切换选中状态
     * @param view
     * @param contact
     */
    @Override
    final void onContactClick(View view, final Contact contact) {
        // When the host returns true from interceptContactClick, the fragment does no checkbox
        // handling for that click.
        if (getActivity() instanceof GroupMemberSelectionListener
                && ((GroupMemberSelectionListener) getActivity()).interceptContactClick(contact)) {
            return;
        }

        GroupContactAdapter.ViewHolder holder = (GroupContactAdapter.ViewHolder) view.getTag();
        // Rows whose checkbox is disabled ignore clicks entirely.
        if (!holder.checkBox.isEnabled()) {
            return;
        }
        // A contact can be toggled if it is owned or boxed, is a key in DeviceInfo.devices, is
        // visible, or if allowToSelectPeerRemoved is set. Every other contact gets the
        // friend-request toast.
        if (contact.isOwnedOrBoxed(true, false)
                || (DeviceInfo.devices.size() > 0 && DeviceInfo.devices
                .keySet().contains(contact))
                || allowToSelectPeerRemoved || contact.isVisibleContact()) {
            if (!isSelectBoxType && contact.isSelf()) {
                return;
            }
            // The host is told about the change before the checkbox flips, and only when the host
            // implements the listener.
            if (holder.checkBox.isChecked()) {
                if (getActivity() instanceof GroupMemberSelectionListener) {
                    ((GroupMemberSelectionListener) getActivity()).onContactDeselected(contact);
                }
                holder.checkBox.setChecked(false);
            } else {
                if (getActivity() instanceof GroupMemberSelectionListener) {
                    ((GroupMemberSelectionListener) getActivity()).onContactSelected(contact);
                }
                holder.checkBox.setChecked(true);
            }
        } else {
            ViewUtils.showToast("您还不是TA的好友。请先发送好友验证请求，对方通过后才能通话和聊天。");
        }

    }

    /**
     * 群成员选择监听
     */
    public interface GroupMemberSelectionListener {
        /**
         * 群成员选中回调
         */
        public void onContactSelected(Contact contact);
        /**
         * 群成员取消选中回调
         * @param contact
         */
        public void onContactDeselected(Contact contact);

        /**
         * Returning true stops the fragment from toggling the contact's checkbox.
         */
        boolean interceptContactClick(Contact contact);
    }
}
