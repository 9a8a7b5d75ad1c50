/*
 * Shows one or more group join applications, stored as CallSchedule entries, and lets the user
 * approve the listed applicants in bulk or one at a time. initViews loads the entries from the
 * intent, takes the group from the first one, and decides from that entry whether the screen shows
 * the user's own sent invitations. The approve-all button and each row's invite action both go
 * through sendInvitations. That method calls the server, marks the invitees pending in the group,
 * activates the matching holders in every stored application of the group, and then posts the
 * success code. handleResult reacts to that code by redrawing the list, the button and the
 * application states.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.CallSchedule;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.phonecall.PhoneCallDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.CallSessionHolder;
import unnamed.ContactListAdapter2;
import unnamed.HttpApi;
import unnamed.HttpApi.JsonCallback;
import unnamed.InviteeListAdapter;
import unnamed.ProgressHandler;
import unnamed.ViewUtils;

public class GroupInviteApplicationActivity extends BaseActivity implements ContactListAdapter2.OnInviteListener
{
	Group group;
	
	/**
	 * Taken from the first application only, yet it governs how every row is drawn.
	 */
	boolean isInvitation;
	ArrayList<CallSchedule> applications = new ArrayList<CallSchedule>();
	
	@Override
	public final int getLayoutId() { return 2130903097; }
	
	private TextView titleView, countView, statusView;
	private ListView listView;
	private Button actionButton;
	
	@Override
	public final void initViews() {
		super.initViews();

		getActionBar().setTitle("申请添加成员");

		titleView = (TextView)findViewById(R.id.groupName);
		countView = (TextView)findViewById(R.id.memberCount);
		statusView = (TextView)findViewById(R.id.applicationStatus);
		listView = (ListView)findViewById(R.id.memberList);
		actionButton = (Button)findViewById(R.id.approveAllButton);
		
		// 展示入群申请列表
		// 查找申请人
		Intent intent = getIntent();
		
		// A single id in "application" takes precedence; "application_list" is read only when that
		// extra is absent, and ids that getById does not resolve are dropped.
		int entryId = intent.getIntExtra("application", -1);
		if (entryId != -1) {
			CallSchedule schedule = CallSchedule.getById(entryId);
			if (schedule != null) applications.add(schedule);
		}
		else {// 可能有多个申请
			ArrayList<Integer> entryIds = intent.getIntegerArrayListExtra("application_list");
			if (entryIds != null) {
				for (int id : entryIds) {
					CallSchedule schedule = CallSchedule.getById(id);
					if (schedule != null) applications.add(schedule);
				}
			}
		}
		
		if (applications.size() == 0) {
			ViewUtils.showToast("入群申请已失效");
			finish();
		}
		else {
			// Only the first application's account is used, so every row is judged against this
			// one group.
			group = applications.get(0).getAccount();
			
			isInvitation = (applications.get(0).getType() == Contact.self);
			
			// 基本信息，包括群名、成员数
			titleView.setText(group.getDisplayName());

			String text = String.format(Locale.getDefault(), "%d人", group.getMemberCount());
			countView.setText(text);
			
			String text2 = isInvitation ? "该邀请已发送" : "请您审批如下入群申请";
			// The visibility set here is overwritten below by the pending count check.
			if (isInvitation) actionButton.setVisibility(View.GONE);
			statusView.setText(text2);

			// 显示成员列表
			TextView emptyText = (TextView)findViewById(R.id.emptyView);
			listView.setEmptyView(emptyText);
			emptyText.setText("入群邀请信息");
			
			adapter = new ApplicationAdapter(applications);
			listView.setAdapter(adapter);
			
			// The button shows only when more than one applicant is outside the group and still
			// inactive: 3 such applicants show it, 1 hides it and leaves the row button.
			actionButton.setVisibility((countPendingMembers() > 1) ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public final void bindListeners(Activity self) {
		super.bindListeners(self);
		
		actionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				sendInvitations(group, collectInvitees(), progressHandler, 20102);
			}
		});
	}
	
	ApplicationAdapter adapter;
	
	/**
	 * Flattens the items of every application in order; the same contact appearing in two
	 * applications is kept twice.
	 */
	private ArrayList<CallSessionHolder> collectInvitees()
	{
		ArrayList<CallSessionHolder> invitees = new ArrayList<CallSessionHolder>();
		for (CallSchedule callSchedule : applications) {
			invitees.addAll(callSchedule.getItems());
		}
		return invitees;
	}
	
	final class ApplicationAdapter extends InviteeListAdapter
	{
		public ApplicationAdapter(ArrayList<CallSchedule> applications) {
			super(applications, GroupInviteApplicationActivity.this);
		}
		
		@Override public final View getItemView(int index, View view, ViewGroup parent)
		{
			view = super.getItemView(index, view, parent);
			
			// Relies on the base adapter having tagged the row with a ContactViewHolder.
			ContactListAdapter2.ContactViewHolder holder = (ContactListAdapter2.ContactViewHolder)view.getTag();
			if (isInvitation) {// 自己邀请的，根据同意情况来变更状态
				holder.inviteButton.setVisibility(View.INVISIBLE);
				
				Contact contact = (Contact)getItem(index);
				
				// "已邀请" is set only for contacts neither in the group nor pending; other rows keep
				// whatever status the base adapter drew.
				if (!group.containsMember(contact) && !group.isPendingMember(contact)) {
					holder.statusView.setText("已邀请");
					holder.statusView.setVisibility(View.VISIBLE);
				}
			}
			
			return view;
		}
	}
	
	// 邀请单个联系人
	@Override public final void onInvite(Contact contact)
	{
		HashSet<CallSessionHolder> invitees = new HashSet<CallSessionHolder>();
		
		CallSessionHolder holder = new CallSessionHolder(contact);
		// Inactive marks the holder as not yet approved, the state countPendingMembers counts.
		holder.setActive(false);
		invitees.add(holder);
		
		sendInvitations(group, invitees, progressHandler, 20102);
	}
	
	// 成功后刷新列表
	public static void sendInvitations(
		final Group group, final Collection<CallSessionHolder> invitees,
		final ProgressHandler progressHandler, final int actionCodeOnSuccess)
	{
		// 向服务器发出邀请
		progressHandler.showProgress("操作中，请稍候...");
		
		// Static so other screens can reuse it with their own ProgressHandler and success code; a
		// negative code sends only 10001.
		HttpApi.approveNewMembers(group, invitees, new JsonCallback() {
			public void onSuccess(JSONObject result) {
				PhoneCallDatabase database = PhoneCallDatabase.getInstance();
				
				// 将被邀请人添加为待确认状态
				for (CallSessionHolder holder : invitees) {
					Contact invitee = holder.getCallSession();
					
					// Contacts already members or pending are skipped, so approving them again
					// adds no duplicate.
					if (!group.containsMember(invitee) && !group.isPendingMember(invitee)) {
						group.addPendingMember(invitee);
						database.saveGroupMember(group, invitee);// 并未真正入群
					}
				}
				
				// 刷新相关申请中的状态
				ArrayList<CallSchedule> schedules = CallSchedule.findByAccount(group, null);
				// Both lists are iterated as copies because the loop body removes and re-adds
				// entries in the originals.
				for (CallSchedule schedule : new ArrayList<CallSchedule>(schedules)) {
					ArrayList<CallSessionHolder> holders = schedule.getItems();
					for (CallSessionHolder holder : new ArrayList<CallSessionHolder>(holders)) {
						for (CallSessionHolder invitee : invitees) {
							// Contacts are matched by contact id, and a match is moved to the end
							// of the items as active: items [A, B, C] with B invited become [A, C,
							// B].
							if (holder.getCallSession().getContactId() == invitee.getCallSession().getContactId()) {
								schedules.remove(schedule);
								holders.remove(holder);
								
								holder.setActive(true);
								holders.add(holder);
								
								schedule.setItems(holders);
								
								schedules.add(schedule);
							}
						}
					}
					
					// Each application of the group is written back and refreshed, whether or not
					// any of its items matched.
					PhoneCallDatabase.getInstance().updateInvitation(schedule);

					schedule.refreshState();
				}
				
				progressHandler.sendMessage(10001, null);
				
				if (actionCodeOnSuccess >= 0)
					progressHandler.sendMessage(actionCodeOnSuccess, null);
			}

			public void onFailure(int status, JSONObject errorInfo) {
				progressHandler.dismissProgressWithMessage("发送失败，请重试");
			}
		});
	}
	
	/**
	 * Only code 20102 is handled; every other message is ignored.
	 */
	@Override public final void handleResult(Message msg)
	{
		int actionCode = msg.what;
		switch (actionCode) {
		case 20102:// 刷新完毕，更新显示
			adapter.notifyDataSetChanged();
			
			actionButton.setVisibility((countPendingMembers() > 1) ? View.VISIBLE : View.GONE);

			// 重新设置状态
			for (CallSchedule application : applications) {
				application.refreshState();
			}
			break;
		default: break;
		}
	}
	
	/**
	 * Counts invitees that are outside the group, not pending and still inactive.
	 */
	private int countPendingMembers()
	{
		int count = 0;
		for (CallSessionHolder holder : collectInvitees()) {
			Contact account = holder.getCallSession();
			if (group.containsMember(account) || group.isPendingMember(account))
				continue;
			
			if (!holder.isActive()) count++;
		}
		
		return count;
	}
	
	@Override protected void onResume()
	{
		// 更新未完成申请的状态
		super.onResume();
		
		if (applications.size() > 0) {
			for (CallSchedule application : applications) {
				if (!application.isFinished()) {
					// On every resume, each unfinished application is set to state 3 and then
					// refreshed.
					application.setState(3);
					application.refreshState();
				}
			}
		}
	}
}
