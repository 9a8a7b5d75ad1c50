package cn.com.dormetra.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.ChatMessage;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.phonecall.PhoneCallDatabase;

import java.util.HashSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommonUtils;
import unnamed.DialogUtils;
import unnamed.HttpApi;
import unnamed.HttpApi.JsonCallback;
import unnamed.ViewUtils;

/*
 * 从通讯录选择联系人创建群聊
 */
public class GroupCreatingFromAddressActivity extends ContactSelectFromAddressActivity
{
	String groupName;
	
	View createButton, confirmButton2, hintView;
	View checkBoxContainer; CheckBox checkBox;
	
	@Override public final int getLayoutId() { return 2130903095; }
	
	@Override public final void initViews()
	{
		createButton = findViewById(R.id.menu_create);
		confirmButton2 = findViewById(R.id.menu_create2);
		hintView = findViewById(R.id.menu_info);
		
		checkBoxContainer = findViewById(R.id.checkBoxContainer);
		checkBox = (CheckBox)findViewById(R.id.checkBox);
		
		super.initViews();
		
		hintView.setVisibility(View.GONE);
		
		createButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (selectedContacts.size() > 0) {
					progressHandler.showProgressById(2131165393);
					
					// 设置群参数信息
					Group group = new Group("", "");
					group.setOwner(Contact.self);
					group.setFlag(1, checkBox.isChecked());
					
					// 将选中的用户加入该群
					for (Contact contact : selectedContacts) {
						if (checkBox.isChecked()) {// 实名群
							group.addPendingMember(contact);
						}
						else {// 普通群，自动同意
							group.addMember(contact, "", "", false);
						}
					}
					
					// 向服务器申请创建群
					startCreation(group, new CommonUtils.SimpleCallback() {
						@Override public void onDone() {
						}
					});
				}
			}
		});

		confirmButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (selectedContacts.size() > 0) {
					progressHandler.showProgressById(2131165393);
					
					// 设置群参数信息
					Group group = new Group("", "");
					group.setOwner(Contact.self);
					group.setFlag(1, checkBox.isChecked());
					
					// 将选中的用户加入该群
					for (Contact contact : selectedContacts) {
						if (checkBox.isChecked()) {// 实名群
							group.addPendingMember(contact);
						}
						else {// 普通群，自动同意
							group.addMember(contact, "", "", false);
						}
					}
					
					// 向服务器申请创建群
					startCreation(group, new CommonUtils.SimpleCallback() {
						@Override public void onDone() {
						}
					});
				}
			}
		});
		
		hintView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { }
		});
		
		checkBoxContainer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (checkBox.isEnabled()) {
					checkBox.setChecked(!checkBox.isChecked());
				}
			}
		});
	}
	
	@Override public final void refreshOptionsMenu()
	{
		super.refreshOptionsMenu();
		
		createButton.setEnabled(selectedContacts.size() > 0);
		confirmButton2.setEnabled(selectedContacts.size() > 0);
		hintView.setEnabled(selectedContacts.size() > 0);
	}
	
	@Override public final void returnSelectedContacts()
	{
		// 筛选出所有朋友和陌生人
		final HashSet<Contact> friends = new HashSet<Contact>();
		final HashSet<Contact> strangers = new HashSet<Contact>();
		for (Contact contact : selectedContacts) {
			if (contact.isOwnedOrBoxed(true, false)) {
				friends.add(contact);
			}
			else if (contact.isVisibleContact()) {
				friends.add(contact);
			}
			else {
				strangers.add(contact);
			}
		}
		
		// 弹出对话框 提示用户发送好友请求
		if (friends.size() == 0 && selectedContacts.size() > 0) {
			String listText = ((Contact)selectedContacts.toArray()[0]).getDisplayName();
			if (strangers.size() > 1) {
				listText = listText + "等人";
			}
			
			new AlertDialog.Builder(this)
				.setTitle("无法创建群聊")
				.setMessage("您还不是" + listText + "的好友。请先向他们发送好友验证请求，通过后才能与他们创建群聊。是否现在发送？")
				.setCancelable(false)
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						String ids = "";// addcontacts://100;101
						for (Contact contact : strangers) {
							ids += contact.getContactId() + ";";
						}
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("addcontacts://" + ids));
						startActivity(intent);
					}
				})
			.show();
		}
		else if (checkBox.isChecked()) {// 实名团队需要输入团队名称
			DialogUtils.showInputDialogAsync(GroupCreatingFromAddressActivity.this,
					"团队名称",
					"请输入实名团队名称：",
					groupName,
					new DialogUtils.InputValidator() {
						public boolean validate(String text)
						{
							boolean valid = false;
							
							if (text.length() == 0) {
								ViewUtils.showToast("请输入有效的群名称");
							}
							else {
								int length = (text != null && !"".equals(text)) ? text.length() : 0;
								
								// 非单字节字符按两个长度计算
								char[] chars = text.toCharArray();
								for (int i = 0; i < chars.length; i++) {
									byte c = (byte)chars[i];
									if ((char)c != chars[i]) length++;
								}
								
								if (length > 32) ViewUtils.showToast("您输入的群名过长");
								else {
									groupName = text;
									createGroupWithMembers(friends, strangers, text);
									valid = true;
								}
							}
							
							return valid;
						}
					});
		}
		else {
			createGroupWithMembers(friends, strangers, "");
		}
	}
	
	// 以好友创建群聊，并提示向陌生人发送好友请求
	private void createGroupWithMembers(final HashSet<Contact> friends,
										final HashSet<Contact> strangers,
										String groupName) {

		progressHandler.showProgressById(2131165393);
		
		// 设置群参数信息
		Group group = new Group("", groupName);
		group.setOwner(Contact.self);
		group.setFlag(1, checkBox.isChecked());
		group.setFlag(64, true);
		
		// 将好友加入该群
		for (Contact contact : friends) {
			if (checkBox.isChecked()) {// 实名群
				group.addPendingMember(contact);
			}
			else {// 普通群，自动同意
				group.addMember(contact, "", "", false);
			}
		}
		
		// 向服务器申请创建群
		startCreation(group, new CommonUtils.SimpleCallback() {
			@Override public void onDone() {
				// 打开群聊对话界面
				Intent intent = new Intent(GroupCreatingFromAddressActivity.this, SessionActivity.class);
				intent.putExtra("id", ChatSession.findByGroup(group, true).getId());
				GroupCreatingFromAddressActivity.this.startActivity(intent);
				
				// 提示用户发送好友请求
				if (strangers.size() > 0) {
					StringBuilder builder = new StringBuilder("您无法邀请未将您加为好友的用户进入群聊，请先向");
					
					int count = 0;
					for (Contact contact : strangers) {
						String link = String.format(Locale.getDefault(), "<a href=\"addcontact://%d\">%s</a>",
								contact.getContactId(), contact.getDisplayName());
						if (count > 0) builder.append("、");
						
						builder.append(link);
						count++;
					}
					
					builder.append("发送好友验证请求，对方通过后才能加入群聊。");
					
					ChatMessage.createGroupText(group, builder.toString(), '\u0001');
				}
			}
		});
	}
	
	// 向服务器申请创建群
	private void startCreation(final Group group, final CommonUtils.SimpleCallback callback)
	{
	   	HttpApi.createGroup(group, new JsonCallback() {
			public void onSuccess(JSONObject result) {
				try {
					String groupId = result.getString("groupid");
					
					// 移除本地已存在的同ID群
					Group group2 = Group.findGroupById(groupId);
					if (group2 != null) Group.removeGroup(group2);
					
					group.setId(groupId);
					
					PhoneCallDatabase database = PhoneCallDatabase.getInstance();
					database.saveGroup(group);
					database.saveGroupMembers(group);
					
					if (group.isRealName()) {// 成为实名团队
						// 添加群聊通知
						ChatMessage.createGroupText(group, "创建实名团队成功");
						
						group.setFlag(16, true);
						database.updateGroup(group);
					}
					else if (!group.isRealName()) {// 会议群，发布个系统消息
						ChatMessage.createGroupText(group, "创建会议群成功");
					}
					else if (false) {
						HttpApi.addUserToGroup(false, group, new JsonCallback() {
							public void onSuccess(JSONObject result) {
								group.setFlag(16, true);
								PhoneCallDatabase.getInstance().updateGroup(group);
							}
							public void onFailure(int status, JSONObject errorInfo) {
							}
						});
					}
					
					if (callback != null) callback.onDone();
					
					finish();
					
				} catch (JSONException e) {
					e.printStackTrace();

					progressHandler.sendMessage(10003, 2131165392);

					Group.removeGroup(group);
					return;
				}
				finally {
					progressHandler.sendMessage(10001, null);
				}
			}

			public void onFailure(int status, JSONObject errorInfo) {
				if (status == 413) {// 实名团队数目超过限制
					progressHandler.dismissProgressWithMessage("您所创建的实名团队数目超过限制");
				}
				else {
					progressHandler.dismissProgressWithMessageById(2131165392);
				}
				
				// 删除本地的群
				Group.removeGroup(group);
			}
		});
	}
}
