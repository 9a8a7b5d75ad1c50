/*
 * Shows one contact's details and the actions allowed on it. initData reads the contact_id and
 * scaned_box extras, resolves the Contact, hosts a ContactDetailFragment and picks which call,
 * conference, message and add-friend buttons to show from the contact's relation. Button and popup
 * actions either start calls through CallLauncher or send HttpApi requests. Those callbacks post
 * numeric codes through progressHandler, and handleResult turns the codes into UI refreshes or
 * closes the screen. Most methods dereference contact and the button fields, which only initData
 * assigns, and only when the id resolves; onDestroy unregisters both listeners.
 */
package cn.com.dormetra.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.v4.content.PermissionChecker;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.phonecall.IdHolder;
import cn.com.dormetra.phonecall.PhoneCallDatabase;
import cn.com.dormetra.ui.fragment.ContactDetailFragment;

import com.telvilix.mhsdk.conf.Conference;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

import org.json.JSONObject;

import unnamed.CallLauncher;
import unnamed.CommonUtils;
import unnamed.HttpApi;
import unnamed.Logger;
import unnamed.NotifyDispatcher;
import unnamed.PropertyKey;
import unnamed.KeyedReceiver;
import unnamed.Registrar;
import unnamed.ConferenceListener;
import unnamed.RequestCallbacks;
import unnamed.ThreadMode2;
import unnamed.ViewUtils;

/**
 * 联系人详情
 * 
 */
public class ContactDetailActivity extends BaseActivity {

	/**
     * 显示联系人详细信息的片段
     */
    ContactDetailFragment detailFragment;
    
    /**
     * The contact being shown, assigned once in initData. contactListener compares it by identity,
     * and updateButtonVisibility compares it with Contact.self.
     */
    Contact contact;
    
    // 标记扫码入口
    boolean scannedBox = false;
    
    /**
     * 打电话按钮
     */
    private ImageView callButton;

    /**
     * 发起会议按钮
     */
    private ImageView conferenceButton;
    
    /**
     * 发起消息会话按钮
     */
    private ImageView messageButton;
    
    /**
     * 加好友按钮
     */
    private Button addFriendButton;
    
    /**
     * 标识当前的呼叫
     */
    private Conference conferenceCall;
    
    /**
     * This listener is registered on whichever Conference the call or conference button last
     * started. It ignores add and remove events and acts on only one property key.
     */
    ConferenceListener conferenceListener = new KeyedReceiver<Conference>() {
    	
    	@Override
    	public void onAdded(Registrar caller, Object notfier) {
    	}
    	
    	@Override
    	public void onPropertyChanged(Registrar caller, PropertyKey key) {
    		Conference session = (Conference) caller;
    		Logger.info(key, session.isStarted());
    		
    		// Only CONFERENCE_CONNECTED opens a screen; every other key is just logged. The
    		// conference title travels as the conferenceId extra to SessionActivity.
    		if (key == Conference.ConferenceEvent.CONFERENCE_CONNECTED) {
    			Intent intent = new Intent(ContactDetailActivity.this, SessionActivity.class);
    			intent.putExtra("conferenceId", session.getTitle());
    			startActivity(intent);
    			
    		}
    		
    	}
    	
    	@Override
    	public void onRemoved(Registrar caller, Object notfier) {
    	}
    	
    };
    
    /**
     * 联系人变化事件的监听器
     * 
     */
    NotifyDispatcher.ChangeListener<Contact> contactListener = new NotifyDispatcher.ChangeListener<Contact>() {

		@Override
		public void onChanged(Contact object, int event, Object[] params) {
			// This is a reference comparison, so only events for the exact instance held in
			// contact refresh the screen. Changes to other contacts are ignored.
			if (object == contact) {
				refreshUi();
				
				// Rebuilding the menu re-runs onCreateOptionsMenu, whose return value shows or
				// hides the "more" action as the friend or binding state changes.
				ContactDetailActivity.this.invalidateOptionsMenu();
			}
			
		}
		
	};
    
	@Override
	public int getLayoutId() {
		return R.layout.activity_contact_detail;
	}
	
	/**
	 * 初始化联系人数据和界面
     */
	@Override
	public final void initData() {
		super.initData();
		
		getActionBar().setTitle("详细信息");
        
		Intent intent = getIntent();
        // A missing extra yields -1, so the <= 0 test closes the screen both for an absent id and
        // for zero or negative ids.
        long contactId = intent.getLongExtra("contact_id", -1);
        scannedBox = intent.getBooleanExtra("scaned_box", false);
        if (contactId <= 0) {
        	finish();
        } else {
        	// The scan flag decides whether the id is resolved as a group or a person. The same
        	// flag later goes to the fragment and gates the add-friend and "become user" actions.
        	contact = Contact.getOrCreate(contactId, scannedBox ? Contact.TYPE_GROUP : Contact.TYPE_PERSON);
        	if (contact == null) {
        		finish();
        		
        	} else {
        		// The listener is added only once a contact exists, but onDestroy removes it
        		// unconditionally.
        		Contact.addListener(contactListener);
        		
        		// 创建显示详细信息的片段
                detailFragment = ContactDetailFragment.newInstance(contact.getContactId(), scannedBox);

                // 将片段添加到容器
                addFragment(R.id.activity_detail_content_container, detailFragment, false, "ContactDetailFragment");
                
                // These four fields are set only on this path. If the activity finished above,
                // they stay null.
                callButton = (ImageView) findViewById(R.id.activity_detail_buttons_call);
                conferenceButton = (ImageView) findViewById(R.id.activity_detail_buttons_meeting);
                messageButton = (ImageView) findViewById(R.id.activity_detail_buttons_message);
                addFriendButton = (Button) findViewById(R.id.btn_detail_activity_add_friend_);
        		
        		// The first visibility comes from local data; onResume's server refresh recomputes
        		// it through handleResult code 20102.
        		updateButtonVisibility();
        		
        	}
        	
        }
		
	}
	
	/**
	 * 设置View及其监听器
	 */
	@Override
	public final void setListeners(final Activity activity) {
		// Before replacing conferenceCall, the listener is removed from the previous call, so an
		// older call cannot still open SessionActivity. This handler differs from the conference
		// button only in passing false instead of true and skipping the permission check.
		callButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (conferenceCall != null) {
	    			conferenceCall.unregister(conferenceListener);
	    		}
	    		conferenceCall = CallLauncher.startCall(ContactDetailActivity.this, contact, false, progressHandler);
	    		if (conferenceCall != null) {
	    			conferenceCall.register(conferenceListener, ThreadMode2.MAIN, 100);
	    		}
			}
			
		});
		
		conferenceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A conference needs RECORD_AUDIO. Without it the user gets a toast and the system
				// app-details page, and no call is started.
				final int hasRecordAudio = PermissionChecker.checkSelfPermission(PhoneCallApplication.getInstance(),
						Manifest.permission.RECORD_AUDIO);
				if (hasRecordAudio != PackageManager.PERMISSION_GRANTED) {
					ViewUtils.showToast("您需要打开录音权限才能进行会议");
					goToAppSetting(ContactDetailActivity.this);
				} else {
					if (conferenceCall != null) {
						conferenceCall.unregister(conferenceListener);
					}
					conferenceCall = CallLauncher.startCall(ContactDetailActivity.this, contact, true, progressHandler);
					if (conferenceCall != null) {
						conferenceCall.register(conferenceListener, ThreadMode2.MAIN, 100);
					}
				}
			}

		});
		
		messageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The session is looked up or created (true) for this contact, and this screen
				// then finishes so Back does not return to it.
				ChatSession session = ChatSession.findByContact(contact, true);
				Intent intent = new Intent(ContactDetailActivity.this, SessionActivity.class);
				intent.putExtra("id", session.getId());
				startActivity(intent);
				finish();
			}
			
		});

		addFriendButton.setOnClickListener(new View.OnClickListener() {
			
			// Holds the time of each click on this button for as long as the listener lives; it
			// feeds the rapid-click check below.
			private final LinkedList<Long> clickTimes = new LinkedList<Long>();
			
			@Override
			public void onClick(View view) {
				clickTimes.add(System.currentTimeMillis());
				// 5秒内连续点击5次时直接提交
				final boolean tooFast = clickTimes.size() >= 5 && System.currentTimeMillis() - clickTimes.get(clickTimes.size() - 5) < 5000;
				// The bind request is sent directly on rapid clicks, on a scanned entry, or when
				// either ownership check passes. Otherwise ContactConfirmActivity is opened with
				// the id, type and profile name.
				if (tooFast || scannedBox || contact.isOwnedOrBoxed(true, false) || contact.isOwnedOrBoxed(false, true)) {
					// 互为使用人，直接提交
					
					HttpApi.addFriend(true, contact.getContactId(), contact.getContactType(), "", "", "bind", new HttpApi.JsonCallback() {
						
						@Override
						public void onSuccess(JSONObject result) {
							// The contact is updated from the response before the success text is
							// posted under code 10004.
							contact.handleAcceptResponse(result, "");
							
							progressHandler.sendMessage(10004, "添加成功");
						}
						
						@Override
						public void onFailure(int status, JSONObject error) {
							Logger.error("add box to friend failed");
							progressHandler.sendMessage(10004, "添加好友失败");
						}
						
					});
					
				} else {
					Intent intent = new Intent(ContactDetailActivity.this, ContactConfirmActivity.class);
                	intent.putExtra("contact_id", contact.getContactId());
                	intent.putExtra("contact_type", contact.getContactType());
                	intent.putExtra("contact_nickname", contact.getProfileName());
                	startActivity(intent);
                	
				}
				
			}
			
		});
		
	}
	
	// 跳转到app详情界面
    private void goToAppSetting(Activity context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every SDK level falls into one of the two branches. Level 9 and above use the
        // app-details settings action with a package: URI; older levels name the settings
        // component directly.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }
	
	/**
	 * Only the buttons are recomputed here; the fragment's views are refreshed in handleResult for
	 * codes 20102 and 20105.
	 */
	final void refreshUi() {
		updateButtonVisibility();
		
    }
	
	private void updateButtonVisibility() {
		// Add-friend is offered when there is no relation or the relation has not been accepted.
		boolean showAddFriend = contact.getRelation() == null || !contact.getRelation().isAccepted();
		boolean canAdd = contact.isLegalOrNotaryContact();
		// Not a friend and not in the contact book, IdHolder.ids or the legal/notary set: only
		// add-friend shows. Not a friend but in any of those: all four show. Accepted friend:
		// add-friend hides.
		if (showAddFriend && !contact.isInContactBook() && !IdHolder.ids.contains(contact.getContactId()) && !canAdd) {
			ViewUtils.hide(callButton);
			ViewUtils.hide(conferenceButton);
			ViewUtils.hide(messageButton);
			ViewUtils.show(addFriendButton);
			
		} else if (showAddFriend) {
			ViewUtils.show(callButton);
			ViewUtils.show(conferenceButton);
			ViewUtils.show(messageButton);
			ViewUtils.show(addFriendButton);
			
		} else {
			ViewUtils.show(callButton);
			ViewUtils.show(conferenceButton);
			ViewUtils.show(messageButton);
			ViewUtils.hide(addFriendButton);
			
		}
		
		// Applied after the branches, so for one's own contact it overrides whatever visibility
		// was just chosen and leaves all four buttons invisible.
		if (contact == Contact.self) {
			// 自己：隐藏所有按钮
			callButton.setVisibility(View.INVISIBLE);
			conferenceButton.setVisibility(View.INVISIBLE);
			messageButton.setVisibility(View.INVISIBLE);
			addFriendButton.setVisibility(View.INVISIBLE);
			
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_single, menu);
		
		// The return value decides whether the menu is displayed. It is never displayed for
		// oneself; otherwise it needs an accepted friendship or isOwnedOrBoxed(true, true).
		return contact.isSelf() ? false
				: contact.isAcceptedFriend(true) || contact.isOwnedOrBoxed(true, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_more:
			// 显示更多按钮
			showMorePopupMenu();
			return true;

		default:
			return super.onOptionsItemSelected(item);
			
		}
		
	}
	
	private void showMorePopupMenu() {
		PopupMenu popupMenu = new PopupMenu(this, findViewById(R.id.popup_anchor));
		popupMenu.getMenuInflater().inflate(R.menu.single_menu_popup, popupMenu.getMenu());
		
		// For groups, unlock needs isOwnedOrBoxed(true, false), and add-to-group is hidden only
		// when both (true, false) and (true, true) fail. "Become user" needs a scan or (true,
		// false), and (false, true) must be false. For example, a scanned box with both checks
		// false still offers "become user".
		if (contact.isGroup()) {
			if (!contact.isOwnedOrBoxed(true, false)) {
				// 没有绑定关系，不能开锁
				popupMenu.getMenu().findItem(R.id.single_menu_popup_unlock).setVisible(false);
				if (!contact.isOwnedOrBoxed(true, true)) {
					// 也不能加入群组
					popupMenu.getMenu().findItem(R.id.single_menu_popup_add_group).setVisible(false);
					
				}
				
			}
			if (!(scannedBox || contact.isOwnedOrBoxed(true, false)) || contact.isOwnedOrBoxed(false, true)) {
				// 不能成为使用人
				popupMenu.getMenu().findItem(R.id.single_menu_popup_be_boxid).setVisible(false);
				
			}
			
		} else {
			// Person contacts never get the three group-only items.
			popupMenu.getMenu().findItem(R.id.single_menu_popup_be_boxid).setVisible(false);
			popupMenu.getMenu().findItem(R.id.single_menu_popup_add_group).setVisible(false);
			popupMenu.getMenu().findItem(R.id.single_menu_popup_unlock).setVisible(false);
			
		}
		
		// 不是好友，不能设置备注名和删除
		if (!contact.isAcceptedFriend(true)) {
			// These two items are hidden for any non-friend, whether a group or a person.
			popupMenu.getMenu().findItem(R.id.single_menu_popup_set_remark).setVisible(false);
			popupMenu.getMenu().findItem(R.id.action_delete).setVisible(false);
			
		}
		
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.action_delete:
					AlertDialog.Builder builder = new AlertDialog.Builder(ContactDetailActivity.this);
					builder.setTitle("删除好友");
    				builder.setMessage("确定删除吗？");
    				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    					
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						// On success, 10001 is sent first, then 20104, which makes
    						// handleResult remove the contact locally and close the screen. On
    						// failure only a toast is shown.
    						progressHandler.showProgressRes(R.string.msg_pleasewait);
    						HttpApi.removeFriend(contact, new HttpApi.JsonCallback() {
    							
    							@Override
    							public void onSuccess(JSONObject result) {
    								progressHandler.sendMessage(10001, null);
    								progressHandler.sendMessage(20104, null);
    							}
    							
    							@Override
    							public void onFailure(int status, JSONObject error) {
    								progressHandler.showToastRes(R.string.deletecontacterror);
    								Logger.error("requestContact_list failed.");
    							}
    							
    						});
    						
    					}
    				}).setNegativeButton("取消", null);
    				builder.show();
					break;
					
				// 设置备注名
				case R.id.single_menu_popup_set_remark:
					// The remark dialog opens only when ensureFriend returns true.
					if (CallLauncher.ensureFriend(ContactDetailActivity.this, contact, "您还不是TA的好友，无法设置备注名。是否现在发送好友验证？")) {
						final EditText text = new EditText(ContactDetailActivity.this);
						text.setSingleLine();
						// Input is limited to 16 characters on one line, prefilled with the
						// current remark.
						text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
						text.setText(contact.getRemarkName());
						
						new AlertDialog.Builder(ContactDetailActivity.this)
								.setTitle(R.string.remarkname)
								.setView(text)
								.setOnCancelListener(null)
								.setNegativeButton(android.R.string.cancel, null)
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										final String remark = text.getText().toString().trim();  // 头尾去空格
										// The trimmed text is compared with the stored remark, so
										// an unchanged remark, or one differing only by outer
										// spaces, sends no request.
										if (!CommonUtils.isEqual(remark, contact.getRemarkName())) {
											// 发送给服务器
											progressHandler.showProgressRes(R.string.progress);
											HttpApi.updateFriendRemark(contact, remark, new HttpApi.JsonCallback() {

												@Override
												public void onSuccess(JSONObject result) {
													// The local remark changes only after the server
													// accepts it; code 20105 then refreshes the buttons
													// and fragment.
													contact.setRemarkName(remark);
													progressHandler.sendMessage(10001, null);
													progressHandler.sendMessage(20105, null);
													
												}

												@Override
												public void onFailure(int status, JSONObject error) {
													progressHandler.showToastRes(R.string.modifyerror);
												}
											});

										}
										
									}
								})
								.show();
						
					}
					
					break;
				
				case R.id.single_menu_popup_add_group:
					addToGroup();
					
					break;
					
				case R.id.single_menu_popup_be_boxid:
					final ContactDetailActivity activity = ContactDetailActivity.this;
					// The list holds only one's own id. It is sent to the server and, on success,
					// stored as the contact's box user ids.
					final ArrayList<Long> list = new ArrayList<>();
					list.add(Contact.self.getContactId());
					HttpApi.JsonCallback callback = new HttpApi.JsonCallback() {
						
						@Override
						public void onSuccess(JSONObject result) {
							// 成功
							activity.progressHandler.showToast("您已成为使用人");
							
							activity.contact.setBoxUserIds(list);
							
							// refresh ui
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									activity.detailFragment.refreshViews();
									
								}
								
							});
							
						}
						
						@Override
						public void onFailure(int status, JSONObject error) {
							// 失败
							activity.progressHandler.showToast("操作失败，请重试");
							
						}
						
					};
					activity.progressHandler.showProgress("操作中，请稍候...");
					// An existing binding uses addDeviceBinders, and a scanned entry uses
					// scanDeviceBind. If neither holds, no request is sent, but the menu already
					// hides this item in that case.
					if (contact.isOwnedOrBoxed(true, false)) {
						HttpApi.addDeviceBinders(contact.getContactId(), list, "", callback);
						
					} else if (scannedBox) {
						HttpApi.scanDeviceBind(contact.getContactId(), callback);
						
					}
					
					break;

				case R.id.single_menu_popup_unlock:
					// Unlocking opens BoxExpressActivity with the contact id as boxid.
					Intent intent = new Intent(ContactDetailActivity.this, BoxExpressActivity.class);
					intent.putExtra("boxid", contact.getContactId());
					startActivity(intent);
					
					break;
					
				}
				
				// Every item, including ones not matched above, is reported as handled.
				return true;
				
			}
			
		});
		popupMenu.show();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed here and in onKeyUp so the superclass does not process it;
		// onKeyUp opens the popup.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				showMorePopupMenu();
			}
			
			return true;
			
		} else {
			return super.onKeyDown(keyCode, event);
			
		}
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMorePopupMenu();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public final void handleResult(Message msg) {
		// Codes come from this class: 20102 from onResume's refresh, 20105 from the remark update
		// and 20104 from friend removal.
		switch (msg.what) {
        // 联系人详情已刷新或备注名已修改
        case 20102:
        case 20105:
        	updateButtonVisibility();
        	
        	detailFragment.refreshViews();
        	
        	break;
        
        // 好友删除
        case 20104:
        	// The contact is unstarred and removed locally, then the screen closes because it has
        	// nothing left to show.
        	contact.setStarred(false);
        	
        	// 删除联系人
        	contact.removeContact();
        	
        	// 删除成功，返回联系人
            finish();
            break;
        	
        // 发起呼叫失败
        case 20190101:
        	String error = (String) msg.obj;
            // A null error shows a generic failure text, and "UC" is mapped to a "no permission to
            // call" text. Any other string is shown as is.
            if (error == null) {
                error = "发起会议失败，请重试";
            } else if ("UC".equals(error)) {
                error = "无权限发起呼叫";
            }
	        progressHandler.showToast(error);
			break;
        	
        case 20190102:
        	// Code 10001 is sent two seconds later through a delayed post on the decor view.
        	getWindow().getDecorView().postDelayed(new Runnable() {
        		
        		@Override
        		public void run() {
        			progressHandler.sendMessage(10001, null);
        		}
        		
        	}, 2000);
        	
        	break;
        	
		default:
			break;
			
		}
		
	}
	
	@Override
    protected void onResume() {
        super.onResume();

        // 从服务器请求详情
        contact.refreshFromServer(true, new RequestCallbacks.EmptyCallback() {
			
			@Override
			protected void onSuccessSimple() {
				progressHandler.sendMessage(20102, null);
				
			}
			
			@Override
			protected void onFailureCode(int status) {
				Logger.error("request contact detail failed.");
				
			}
			
		});
        
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// The contact listener is removed even if initData never added it. The conference listener
    	// is detached from the last call started here.
    	Contact.removeListener(contactListener);

    	if (conferenceCall != null) {
            conferenceCall.unregister(conferenceListener);
        }
    	
    }

    protected final void addToGroup() {
		// Ids of groups that already contain the contact are passed as both preselected and
		// unselectable, so the picker can only add new groups.
		ArrayList<String> selected = new ArrayList<String>();
		for (Group group : Group.getAllGroups()) {
			if (group.containsMember(contact)) {
				selected.add(group.getId());
			}
			
		}
		
		Intent intent = new Intent(this, PickGroupActivity.class);
		intent.putStringArrayListExtra("selected", selected);
		intent.putStringArrayListExtra("unselectable", selected);
		// Request code 0 is the one onActivityResult handles.
		startActivityForResult(intent, 0);
	}
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// An unknown groupid yields null, and nothing is sent.
				final Group group = Group.findGroupById(data.getStringExtra("groupid"));
				if (group != null) {
					HashSet<Contact> set = new HashSet<Contact>();
					set.add(contact);
					
					progressHandler.showProgress("正在将会议终端加入群组...");
					HttpApi.JsonCallback callback = new HttpApi.JsonCallback() {

						@Override
						public void onSuccess(JSONObject result) {
							// The request counts as pending when the group is real-name, the user
							// does not own it and the contact is still not a member when the
							// callback runs.
							boolean pending = group.isRealName() && !group.isSelfOwner() && !group.containsMember(contact);
							if (pending) {
								progressHandler.showToast("已向群主发送入群申请");
								
							} else {
								progressHandler.showToast("加入群组成功");
								
							}

							// Local membership, either pending or full, is added and saved only if
							// the contact is not already a member, so a repeated success adds no
							// duplicate.
							if (!group.containsMember(contact)) {
								if (pending) {
									group.addPendingMember(contact);
									
								} else {
									group.addMember(contact, "", "", false);
									
								}

								PhoneCallDatabase.getInstance().saveGroupMember(group, contact);
								
							}

						}
						
						@Override
						public void onFailure(int status, JSONObject error) {
							progressHandler.showToast("加入群组失败，请重试");
						}
						
					};
					// Real-name groups go through addAuthorizedMembers; other groups use
					// addGroupMembers.
					if (group.isRealName()) {
						HttpApi.addAuthorizedMembers(group, set, callback);
						
					} else {
						HttpApi.addGroupMembers(group, set, callback);
						
					}
					
				}
				
				break;
				
			}
			
		}
		
	}
	
}
