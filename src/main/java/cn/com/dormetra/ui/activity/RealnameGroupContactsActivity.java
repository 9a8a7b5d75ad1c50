/*
 * Shows the members of a real-name group, each with the display name, phone number and remark set
 * inside that group. It extends GroupContactsActivity and uses that class's group, contacts,
 * adapter and listView fields; rebuildAdapter filters the contacts and installs a new adapter. Two
 * listeners are registered in initViews and removed in onDestroy: group events close the screen
 * when the group is gone or the user has left it, and contact events redraw the list when a member
 * changes.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;

import java.util.List;

import unnamed.ContactSectionAdapter;
import unnamed.NotifyDispatcher;

/**
 * 
 * 实名群中的通讯录  群成员列表
 */
public class RealnameGroupContactsActivity extends GroupContactsActivity {
    NotifyDispatcher.ChangeListener<Group> groupListener2 = new NotifyDispatcher.ChangeListener<Group>() {
        @Override
        public void onChanged(Group object, int eventCode, Object[] args) {
            // Events about any group other than this screen's own are ignored by identity
            // comparison.
            if (object != group) {
                return;
            }

            switch (eventCode) {
                default:
                    break;
                // Code 2 always closes the screen; code 3 closes it only once the group is
                // dismissed or no longer contains the current user.
                case 2:
                    finish();
                    break;
                case 3:
                    if (!group.isDismissed() && group.containsSelf()) {
                        break;
                    }
                    finish();
                    break;
            }
        }
    };

    NotifyDispatcher.ChangeListener<Contact> contactListener = new NotifyDispatcher.ChangeListener<Contact>() {
        @Override
        public void onChanged(Contact object, int eventCode, Object[] args) {
            Contact contact = (Contact) object;
            if (contact == null) {
                return;
            }

            // Changes to contacts outside this group do not redraw the list.
            if (!group.containsMember(contact)) {
                return;
            }

            // The whole list is redrawn, not just the changed row.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public final void initViews() {
        super.initViews();

        Group.addChangedListener(groupListener2);
        Contact.addListener(contactListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Registration goes through static methods on Group and Contact, so without this removal
        // the listeners, and this activity through them, stay reachable after the screen closes.
        Group.removeChangedListener(groupListener2);
        Contact.removeListener(contactListener);
    }

    @Override
    final void rebuildAdapter() {
        // Filtering runs before the adapter is built so the new adapter receives the filtered
        // contacts.
        applyFilter();

        adapter = new RealnameContactAdapter(this, contacts);
        listView.setAdapter(adapter);
    }

    final class RealnameContactAdapter extends ContactSectionAdapter {
        public RealnameContactAdapter(Activity activity, List<Contact> list) {
            super(activity, list, null);
        }

        @Override
        public final View getItemView(int position, View view, ViewGroup parent) {
            // The real-name layout supplies the nameText, subtitleText and timeText views used
            // below.
            view =  super.getViewWithLayout(position, view, parent, R.layout.realname_group_member_list_item_res);
            Contact contact = (Contact) getItem(position);

            ViewHolder holder = (ViewHolder) view.getTag();
            // Name and remark come from the group, not the contact, so the same contact can read
            // differently in another group.
            holder.nameText.setText(group.getMemberDisplayName(contact));
            holder.subtitleText.setText(contact.getPhoneNumberForDisplay(false));

            String remark = group.getMemberRemark(contact);
            holder.timeText.setText(remark);
            // A null or empty remark hides the view with GONE, so the row leaves no blank space
            // for it.
            if (remark == null || remark.length() == 0) {
                holder.timeText.setVisibility(View.GONE);
            } else {
                holder.timeText.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }
}
