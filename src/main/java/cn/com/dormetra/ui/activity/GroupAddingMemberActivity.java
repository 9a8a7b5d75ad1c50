/*
 * Reuses the group-creation contact picker to add members to an existing group, found by the
 * cn.com.dormetra.groupid extra. Only the invite button stays visible, and it returns the selected
 * contacts.
 */
package cn.com.dormetra.ui.activity;

import android.view.View;

import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;

public class GroupAddingMemberActivity extends GroupCreatingActivity {

    private Group group;

    @Override
    public void initViews() {
        // With no id or no matching group, group stays null and every contact is treated as new.
        String gid = getIntent().getStringExtra("cn.com.dormetra.groupid");
        if (null != gid)
            group = Group.findGroupById(gid);

        super.initViews();

        confirmButton.setVisibility(View.GONE);
        createButton.setVisibility(View.GONE);
        createButtonAlt.setVisibility(View.GONE);
        inviteButton.setVisibility(View.VISIBLE);
        checkboxContainer.setVisibility(View.GONE);
        realNameCheckBox.setEnabled(false);
        if (group != null) {
            realNameCheckBox.setChecked(group.isRealName());
        }
    }

    @Override
    void onInviteClicked() {
        returnSelectedContacts();
    }

    @Override
    public boolean isChecked(Contact mItem) {
        return (group != null && group.getMembers().contains(mItem)) || selectedContacts.contains(mItem);
    }

    @Override
    public boolean isSelectable(Contact mItem) {
        // 已经存在群组中的成员不可点选
        return group == null || !group.getMembers().contains(mItem);
    }

    @Override
    public boolean isSelected(Contact contact) {
        // Current members and self show as selected; canBeSelected rejects both.
        return (group != null && group.getMembers().contains(contact)) || selectedContacts.contains(contact) || contact.isSelf();
    }

    @Override
    public boolean canBeSelected(Contact mItem) {
        return (group == null || !group.getMembers().contains(mItem)) && !mItem.isSelf();
    }
}
