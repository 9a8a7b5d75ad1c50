/*
 * Lists contacts linked to one group in two sections: invited contacts who are not yet members or
 * pending, and pending members awaiting the other side. The group comes from the "groupid" extra,
 * and if it no longer exists the screen closes. While open, the screen listens to call schedule
 * and group changes and refreshes the adapter when they concern this group. Tapping a contact
 * opens its details, and the invite callback sends a fresh invitation for a single contact.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.CallSchedule;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import unnamed.CallSessionHolder;
import unnamed.ContactListAdapter2;
import unnamed.ContactNameComparator;
import unnamed.NotifyDispatcher;
import unnamed.ViewUtils;

public class GroupPendingMembersActivity extends BaseActivity implements ContactListAdapter2.OnInviteListener {

    ListView listView;
    MemberListAdapter adapter;
    Group group;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_group_pendingmember;
    }

    @Override
    public final void setupViews() {
        super.setupViews();
        listView = (ListView) findViewById(R.id.list_view);
        Intent intent = getIntent();
        String groupId = intent.getStringExtra("groupid");
        group = Group.findGroupById(groupId);
        // A missing group shows a toast and closes the screen, and no adapter or listeners are set
        // up.
        if (group == null) {
            ViewUtils.showToast("群已被删除");
            finish();
        } else {
            ActionBar actionBar = getActionBar();
            actionBar.setTitle("待批准/待确认成员");
            adapter = new MemberListAdapter();
            listView.setAdapter(adapter);
            // Listeners are registered only once the group is known; onDestroy removes both.
            CallSchedule.addListener(memberChangedListener);
            Group.addChangedListener(groupChangedListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallSchedule.removeListener(memberChangedListener);
        Group.removeChangedListener(groupChangedListener);
    }

    @Override
    public final void setListeners(Activity activity) {
        listView.setOnItemClickListener(itemClickListener);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header rows are skipped; other rows are contacts, passed by id to the detail screen.
            if (!adapter.isHeader(position)) {
                Intent intent = new Intent(GroupPendingMembersActivity.this, ContactDetailActivity.class);
                Contact contact = (Contact) listView.getItemAtPosition(position);
                intent.putExtra("contact_id", contact.getContactId());
                startActivity(intent);
            }
        }
    };

    NotifyDispatcher.ChangeListener<CallSchedule> memberChangedListener =
            new NotifyDispatcher.ChangeListener<CallSchedule>() {
                @Override
                public void onChanged(CallSchedule schedule, int type, Object[] params) {
                    // Schedules are matched to this group by identity.
                    if (schedule.getAccount() == group) {
                        adapter.notifyDataSetChanged();
                    }
                }
            };

    NotifyDispatcher.ChangeListener<Group> groupChangedListener =
            new NotifyDispatcher.ChangeListener<Group>() {
                @Override
                public void onChanged(Group group, int type, Object[] params) {
                    if (group == GroupPendingMembersActivity.this.group) {
                        adapter.notifyDataSetChanged();
                    }
                }
            };

    /**
     * Wraps the contact in a single inactive session holder and hands it to the shared invitation
     * sender, along with this screen's progress handler.
     */
    @Override
    public final void onInvite(Contact contact) {
        HashSet<CallSessionHolder> friends = new HashSet<>();
        CallSessionHolder holder = new CallSessionHolder(contact);
        holder.setActive(false);
        friends.add(holder);
        GroupInviteApplicationActivity.sendInvitations(group, friends, progressHandler, -1);
    }

    /**
     * Built once from the data at construction. The first section collects invited contacts from
     * every call schedule of the group, minus members and pending members, sorted by name. The
     * second section holds the group's pending members.
     */
    public final class MemberListAdapter extends ContactListAdapter2 {

        public MemberListAdapter() {
            super(group, GroupPendingMembersActivity.this);
            ArrayList<Contact> members = new ArrayList<>();
            ArrayList<CallSchedule> invites = CallSchedule.queryByAccount(group, true);
            for (CallSchedule invite : invites) {
                ArrayList<CallSessionHolder> friends = invite.getItems();
                for (CallSessionHolder holder : friends) {
                    Contact friend = holder.getCallSession();
                    if (!
                            group.containsMember(friend)
                            &&
                            !group.isPendingMember(friend)
                            ) {
                        members.add(friend);
                    }
                }
            }

            // 待确认的在另一个列表中显示，所以，待审批的只显示待确认中所没有的
            Collections.sort(members, new ContactNameComparator());
            // addHeader returns the section position that addItem then fills. The header shows the
            // count of collected contacts, so three such contacts give a count of 3.
            int pos = addHeader(String.format("待审批（%d人）", members.size()));
            for (Contact member : members) {
                addItem(pos, member);
            }
            members.clear();

            // 待确认
            for (Contact pending : group.getPendingMembers()) {
                members.add(pending);
            }

            // The queried schedules are kept on the adapter.
            this.invites = invites;
            pos = addHeader(String.format("待对方确认（%d人）", members.size()));
            for (Contact member : members) {
                addItem(pos, member);
            }
            Collections.sort(members, new ContactNameComparator());
        }

    }
}
