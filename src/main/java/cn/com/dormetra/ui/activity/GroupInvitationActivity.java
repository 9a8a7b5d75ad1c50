/*
 * Shows a real-name team invitation described by intent extras plus a stored chat message, and
 * lets the invited user accept it. initViews resolves the group id and name, inviter id and chat
 * message id into a local Group, Contact and GroupInviteContent, then closes the page with a toast
 * when any of id, name, inviter or invite content is missing. The accept handler set in
 * bindListeners reads the fields initViews filled. When the user is not already a member of a live
 * local group, it asks the server to accept, creates the group locally if absent, marks the
 * message accepted, opens the group chat and finishes.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.ChatMessage;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.phonecall.PhoneCallDatabase;

import java.util.Locale;

import org.json.JSONObject;

import unnamed.HttpApi;
import unnamed.HttpApi.JsonCallback;
import unnamed.ViewUtils;

// 实名团队邀请<详情>
public class GroupInvitationActivity extends BaseActivity
{
	/**
	 * True when this user sent the invite; it picks the sender or receiver panel and defaults to
	 * false when the extra is absent.
	 */
	boolean outgoing;
	Group group;
	String groupId, groupName;
	
	/**
	 * Set only when the message's content is a GroupInviteContent; otherwise it stays null and
	 * initViews closes the page.
	 */
	ChatMessage.GroupInviteContent callLogInfo;
	ChatMessage callLog;
	Contact inviter;
	
	@Override
	public final int getLayoutId() { return 2130903098; }
	
	private TextView nameView, countView;
	private TextView inviterView;
	private Button acceptButton, declineButton;
	
	@Override
	public final void initViews() {
		super.initViews();
		
		getActionBar().setTitle("实名团队邀请");
		
		nameView = (TextView)findViewById(R.id.groupName);
		countView = (TextView)findViewById(R.id.memberCount);
		inviterView = (TextView)findViewById(R.id.invitee);
		acceptButton = (Button)findViewById(R.id.groupAcceptedInfo);
		declineButton = (Button)findViewById(R.id.groupDeclinedInfo);
		
		// 加载日志信息
		Intent intent = getIntent();
		
		outgoing = intent.getBooleanExtra("direction_send", false);
		
		groupId = intent.getStringExtra("groupid");
		groupName = intent.getStringExtra("groupname");
		
		long inviterId = intent.getLongExtra("inviter", -1);
		
		long callLogId = intent.getLongExtra("calllogid", -1);
		callLog = ChatMessage.getById(callLogId);
		// instanceof is false for null, so a missing message also leaves callLogInfo null.
		ChatMessage.ContentBase base = (callLog != null) ? callLog.getContent() : null;
		if (base instanceof ChatMessage.GroupInviteContent)
			callLogInfo = (ChatMessage.GroupInviteContent)base;

		group = Group.findGroupById(groupId);
		inviter = Contact.findById(inviterId);
		
		// The group itself is not required here: a group not yet stored locally only hides the
		// member count below.
		if (groupId != null && groupName != null && inviter != null && callLogInfo != null) {
			// 根据邀请信息进行展示
			findViewById(R.id.sender).setVisibility(outgoing ? View.VISIBLE : View.GONE);
			findViewById(R.id.receiver).setVisibility(outgoing ? View.GONE : View.VISIBLE);
			
			// 收到了此邀请，显示已处理信息
			if (!outgoing) {// 根据是否已接受邀请进行显示
				if (callLogInfo.isAccepted()) {
					// acceptButton was found by this same id, so an already accepted invite hides
					// the accept button and shows the hint instead.
					findViewById(R.id.groupAcceptedInfo).setVisibility(View.GONE);
					findViewById(R.id.acceptedHint).setVisibility(View.VISIBLE);
				}
				else {
					findViewById(R.id.groupAcceptedInfo).setVisibility(View.VISIBLE);
					findViewById(R.id.acceptedHint).setVisibility(View.GONE);
				}
			}
			
			declineButton.setVisibility(View.INVISIBLE);
			
			// 基本信息，包括群名、成员数、邀请者
			nameView.setText(groupName);
			if (group == null) {
				countView.setVisibility(View.GONE);
			}
			else {
				// For example, a group with 5 members shows "5人".
				String text = String.format(Locale.getDefault(), "%d人", group.getMemberCount());
				countView.setText(text);
				
				// A user already inside a non-dismissed group sees a disabled button with the
				// joined text, so no server call can start.
				if (!group.isDismissed() && group.containsSelf()) {
					acceptButton.setText("您已接受并加入实名团队");
					acceptButton.setEnabled(false);
				}
			}
			
			String text2 = String.format(Locale.getDefault(), "%s邀请您加入实名团队",
					inviter.getDisplayName());
			inviterView.setText(text2);
		}
		else {// 邀请信息不完整，直接关闭当前页面
			ViewUtils.showToast("此邀请已过期");
			finish();
		}
	}
	
	@Override
	public final void bindListeners(Activity self) {
		super.bindListeners(self);
		
		acceptButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The server is asked only when there is no local group, it is dismissed, or it
				// lacks the user; otherwise the else branch just records acceptance locally.
				if (group == null || group.isDismissed() || !group.containsSelf()) {
					progressHandler.showProgress("正在加入实名团队，请稍候...");
					
					HttpApi.acceptGroupInvitation(groupId, new JsonCallback() {
						public void onSuccess(JSONObject result) {
							// 标记该日志为已接受
							callLogInfo.markAccepted();
							// The log entry is marked accepted and then updated in the database.
							PhoneCallDatabase.getInstance().updateChatLog(callLog);
							
							// 本地不存在该群时进行本地创建
							group = Group.findGroupById(groupId);
							// A group unknown locally is saved with only its id and name;
							// refreshDetailIfStale(true, null) is then called for the rest of its
							// details.
							if (group == null) {
								group = new Group(groupId, groupName);
								PhoneCallDatabase.getInstance().saveGroup(group);
							}

							group.refreshDetailIfStale(true, null);
							
							progressHandler.sendMessage(10001, null);
							
							// 添加入群通知
							ChatMessage.createGroupText(group, "您已被邀请进实名团队");
							
							// 打开群聊
							ChatSession chatSession = ChatSession.findByGroup(group, true);
							
							Intent intent = new Intent(GroupInvitationActivity.this, SessionActivity.class);
							intent.putExtra("id", chatSession.getId());
							GroupInvitationActivity.this.startActivity(intent);
							
							// 标记群已建立
							group.setFlag(16, true);
							PhoneCallDatabase.getInstance().updateGroup(group);
					
							// 关闭当前界面
							finish();
						}
						
						public void onFailure(int status, JSONObject errorInfo) {
							// Status 404 gets the dismissed-group message; every other status gets
							// the generic retry message.
							if (status == 404) {
								progressHandler.dismissProgressWithMessage("此群已被群主解散，无法加入");
							}
							else {
								progressHandler.dismissProgressWithMessage("加入失败，请重试");
							}
						}
					});
				}
				else {// 在本地已是成员，标记接受
					// No server call happens here; only the button text changes and its enabled
					// state is left as it was.
					acceptButton.setText("您已接受并加入实名团队");
					
					// 标记该日志为已接受
					callLogInfo.markAccepted();
					PhoneCallDatabase.getInstance().updateChatLog(callLog);
				}
			}
		});
	}
}
