/*
 * Lists the polls of one group and opens the edit screen for a chosen poll. initView reads the
 * group id from the launching intent, loads that group's polls into the adapter and appends a
 * footer row after them, and onResume reloads the list from the group on each return. A tap on a
 * poll sends the edit screen the group id and that poll's type. A tap on the footer sends type -1,
 * which the edit screen treats as a new poll.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.phonecall.CallDetail;
import cn.com.dormetra.phonecall.Group;

import java.util.List;

import unnamed.MemberListAdapter;

public class GroupPollActivity extends BaseActivity {

    /**
     * Group id from the "groupid" extra, reused on each resume and forwarded to the edit screen.
     */
    String groupId;
    MemberListAdapter pollAdapter;
    List<CallDetail> polls;
    View footerView;


    @BindView(R.id.group_poll_list_view)
    ListView groupPollListView;

    //==================================================
    //=================== Instance Method ==================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_poll_layout;
    }

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_group_poll_layout);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupid");
        // The list is passed only so the footer gets matching layout params; attachToRoot is false
        // because addFooterView below attaches it.
        footerView = LayoutInflater.from(this).inflate(R.layout.activity_group_poll_foot_layout, groupPollListView, false);
        polls = Group.findGroupById(groupId).getPolls();
        pollAdapter = new MemberListAdapter(this, polls);
        groupPollListView.setAdapter(pollAdapter);
        // The footer is added after the items and no header is added, so the footer's position
        // equals the adapter's item count.
        groupPollListView.addFooterView(footerView);
        groupPollListView.setOnItemClickListener(itemClickListener);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so a poll added or changed in the edit screen shows on return.
        // A group no longer found (logged out meanwhile) closes the screen, as the edit screen does.
        Group group = Group.findGroupById(groupId);
        if (group == null) {
            finish();
            return;
        }
        polls = group.getPolls();
        pollAdapter.setItems(polls);

    }

    //==================================================
    //================ Instance Listener ===============

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the footer row lies past the adapter's items and opens an empty poll
            int pollType = -1;
            // Polls occupy positions 0 to count-1. With three polls, positions 0 to 2 yield their
            // types, and position 3, the footer, keeps -1.
            if (position < pollAdapter.getCount()) {
                // getItemAtPosition goes through the list's wrapping adapter, so an index below
                // the count maps to the adapter's own CallDetail at that index.
                CallDetail c = (CallDetail) groupPollListView.getItemAtPosition(position);
                pollType = c.getType();
            }
            Intent intent = new Intent(GroupPollActivity.this, GroupPollEditActivity.class);
            intent.putExtra("groupid", groupId);
            intent.putExtra("GroupPollType", pollType);
            startActivity(intent);
        }
    };

    View.OnClickListener addPollClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(GroupPollActivity.this, GroupPollEditActivity.class);
            intent.putExtra("groupid", groupId);
            intent.putExtra("GroupPollType", -1);
            startActivity(intent);
        }
    };


}
