/*
 * Shows the users bound to a device contact (the box) and lets the current user add users, join,
 * give up or remove users through HttpApi. initViews reads "box_id" from the intent, looks the
 * contact up, and finishes when the id is missing or unknown; otherwise it stores the "scaned_box"
 * flag and calls refreshUi. The click and context-menu listeners read box, which initViews sets.
 * Adding goes through PickContactActivity with request code 0, then onActivityResult filters and
 * confirms the picked ids before calling the server. Each server success updates the box's stored
 * user list and posts refreshUi to the UI thread, which recomputes button visibility and rebuilds
 * the adapter.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.ChatMessage;
import cn.com.dormetra.phonecall.Contact;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.CommonUtils;
import unnamed.ContactSectionAdapter;
import unnamed.HttpApi;
import unnamed.ViewUtils;

public class BoxUsersActivity extends BaseActivity
{
	/**
	 * Device contact whose users are listed. It stays null when Contact.findById finds nothing,
	 * and the activity then finishes.
	 */
	Contact box;

	@Override
	public final int getLayoutId()
	{
		return R.layout.activity_box_users;
	}

	private ListView userList;
	private Button addButton;
	private Button joinButton;
	private Button giveUpButton;

	@Override
	public final void initViews()
	{
		super.initViews();
		userList = (ListView) findViewById(R.id.user_list);
		addButton = (Button) findViewById(R.id.btn_add);
		joinButton = (Button) findViewById(R.id.btn_join);
		giveUpButton = (Button) findViewById(R.id.btn_give_up);
		userList.setEmptyView(findViewById(R.id.custom_empty));
		Intent intent = getIntent();
		// The default of -1 makes a missing extra fail the boxId < 0 check, so the screen closes
		// at once.
		long boxId = intent.getLongExtra("box_id", -1);
		if (boxId < 0)
		{
			finish();
		}
		else
		{
			box = Contact.findById(boxId);
			if (box == null)
			{
				finish();
			}
			else
			{
				// Decides which bind call is used for the current user and whether the join button
				// can appear for a box the user does not pass isOwnedOrBoxed(true, false) on.
				scannedBox = intent.getBooleanExtra("scaned_box", false);
				final String name = box.getDisplayName();
				getActionBar().setTitle(String.format("[%s]使用人", name));
				refreshUi();
			}
		}
	}

	boolean scannedBox = false;

	@Override
	public final void setListeners(final Activity activity)
	{
		super.setListeners(activity);

		userList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public final void onItemClick(
					AdapterView<?> adapterView,
					View view,
					int position,
					long id
			)
			{
				// Tapping a row opens that user's detail screen, keyed by "contact_id".
				Contact user = (Contact) userList.getItemAtPosition(position);
				Intent intent = new Intent(BoxUsersActivity.this, ContactDetailActivity.class);
				intent.putExtra("contact_id", user.getContactId());
				startActivity(intent);
			}
		});

		// Long-press removal is offered under the same isOwnedOrBoxed(true, false) condition that
		// shows the add button.
		if (box.isOwnedOrBoxed(true, false))
		{
			userList.setOnCreateContextMenuListener(contextMenuListener);
		}

		addButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				// The limit is 5 users. With 5 already bound, only a toast appears and no picker
				// opens.
				if (box.getBoxUserIds().size() >= 5)
				{
					ViewUtils.showToast("设备最多添加5位使用人");
				}
				else
				{
					ArrayList<Long> disabledList = new ArrayList();
					// the box itself
					disabledList.add(box.getContactId());
					// add box users
					disabledList.addAll(box.getBoxUserIds());
					// add all groups
					for (Contact contact : Contact.getAllContacts())
					{
						if (contact.isGroup())
						{
							disabledList.add(contact.getContactId());
						}
					}

					// Current users are passed as preselected, so the picker's result includes
					// them; onActivityResult strips them back out.
					ArrayList<Long> selectedList = new ArrayList();
					selectedList.addAll(box.getBoxUserIds());

					Intent intent = new Intent(BoxUsersActivity.this, PickContactActivity.class);
					intent.putExtra("multi-select", true);
					// The maximum of 5 counts the preselected users too. With 3 bound, at most 2
					// new ones fit.
					intent.putExtra("max", 5);
					intent.putExtra("title", "添加使用人");
					intent.putExtra("disabledIdList", disabledList);
					intent.putExtra(
							"selectedIdList", selectedList
					);
					startActivityForResult(intent, 0);
				}
			}
		});

		joinButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				if (box.getBoxUserIds().size() >= 5)
				{
					ViewUtils.showToast("设备最多添加5位使用人");
				}
				else
				{
					// Holds only the current user's id, so the success branch below compares
					// against that single id.
					final ArrayList<Long> list = new ArrayList();
					list.add(Contact.self.getContactId());
					progressHandler.showProgress("操作中，请稍候...");
					HttpApi.JsonCallback callback = new HttpApi.JsonCallback()
					{
						@Override
						public final void onSuccess(JSONObject data)
						{
							// If the only id is the current user's, the binding counts as done at
							// once: this list is added to the stored user ids and a chat
							// message goes to the box. Otherwise only an invitation was sent.
							if (list.size() == 1 && list.get(0).longValue() == Contact
									.self
									.getContactId())
							{
								progressHandler.showResult("您已成为使用人");
								// success
								box.addBoxUsers(list);
								ChatMessage.createTextMessage(box, "您已成为使用人");
							}
							else
							{
								progressHandler.showResult("邀请信息已发送");
							}
							// refreshUi touches views, so it is posted to the UI thread rather
							// than run inside the callback.
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									refreshUi();
								}
							});
						}

						@Override
						public final void onFailure(int code, JSONObject data)
						{
							progressHandler.showResult("操作失败，请重试");
						}
					};
					// A scanned box joined by the current user alone uses scanDeviceBind. Every
					// other case uses addDeviceBinders with an empty string as the third argument.
					if (scannedBox && list.size() == 1 && list.get(0).longValue() == Contact.self.getContactId())
					{
						HttpApi.scanDeviceBind(box.getContactId(), callback);
					}
					else
					{
						HttpApi.addDeviceBinders(box.getContactId(), list, "", callback);
					}
				}
			}
		});

		giveUpButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				// Asks for confirmation before removing the current user. Cancel closes the dialog
				// and does nothing else.
				new AlertDialog.Builder(BoxUsersActivity.this)
						.setTitle("放弃使用人权限")
						.setMessage("确定放弃此会议终端的使用人权限？")
						.setNegativeButton(android.R.string.cancel, null)
						.setPositiveButton(
								android.R.string.ok,
								new DialogInterface.OnClickListener()
								{
									@Override
									public final void onClick(DialogInterface dialog, int which)
									{
										removeUser(Contact.self);
									}
								}
						)
						.show();
			}
		});
	}

	View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener()
	{
		@Override
		public final void onCreateContextMenu(
				ContextMenu menu,
				View v,
				ContextMenu.ContextMenuInfo menuInfo
		)
		{
			// Only list rows supply AdapterContextMenuInfo. Other sources get no menu items.
			if (menuInfo instanceof AdapterView.AdapterContextMenuInfo)
			{
				AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView
						.AdapterContextMenuInfo) menuInfo;
				Contact contact = (Contact) userList.getItemAtPosition(adapterContextMenuInfo.position);
				menu.setHeaderTitle(contact.getDisplayName());
				// Item id 1 is the only entry, and onContextItemSelected matches it to removal.
				menu.add(Menu.NONE, 1, Menu.NONE, "删除此使用人");
			}
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo)
		{
			AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView
					.AdapterContextMenuInfo) menuInfo;
			Contact contact = (Contact) userList.getItemAtPosition(adapterContextMenuInfo.position);
			switch (item.getItemId())
			{
				case 1:
					removeUser(contact);
					break;
			}
		}
		// Returns true for every item, including ones it does not handle, so the selection is
		// always consumed here.
		return true;
	}

	ContactSectionAdapter userAdapter;

	final void refreshUi()
	{
		// The add button shows only when isOwnedOrBoxed(true, false) holds. Join hides when the
		// box is neither scanned nor passes that check, or when isOwnedOrBoxed(false, true) holds.
		// Give-up shows only when isOwnedOrBoxed(false, true) holds. Example: a scanned box where
		// isOwnedOrBoxed(false, true) is false shows join.
		addButton.setVisibility(box.isOwnedOrBoxed(true, false) ? View.VISIBLE : View.GONE);
		if ((!scannedBox && !box.isOwnedOrBoxed(true, false)) || box.isOwnedOrBoxed(false, true))
		{
			joinButton.setVisibility(View.GONE);
		}
		else
		{
			joinButton.setVisibility(View.VISIBLE);
		}
		giveUpButton.setVisibility(box.isOwnedOrBoxed(false, true) ? View.VISIBLE : View.GONE);
		// A new adapter is built from box.getBoxUsers() on every call, so the list reflects the
		// local state after each add or remove.
		userAdapter = new ContactSectionAdapter(this, box.getBoxUsers(), null, false);
		userList.setAdapter(userAdapter);
	}

	/**
	 * Unbinds the contact on the server, then drops it from the box's local list and refreshes the
	 * screen. On failure it shows a retry message and changes nothing locally.
	 */
	final void removeUser(final Contact contact)
	{
		progressHandler.showProgress("操作中，请稍候...");
		HttpApi.unbindDevice(
				box.getContactId(), contact, new HttpApi.JsonCallback()
		{
			@Override
			public final void onSuccess(JSONObject data)
			{
				// Success sends hint 10001 to the progress handler instead of a result text.
				progressHandler.sendHint(10001, null);
				box.removeBoxUser(contact);
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						refreshUi();
					}
				});
			}

			@Override
			public final void onFailure(int code, JSONObject data)
			{
				progressHandler.showResult("操作失败，请重试");
			}
		}
		);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case 0:// 选择联系人
					// The picked ids arrive under this key as a long array.
					long[] chosenIds = data.getLongArrayExtra("cn.com.dormetra.selected_contact_ids");
					// More than 5 picked ids are rejected with a toast, and nothing is sent.
					if (chosenIds.length > 5)
					{
						ViewUtils.showToast("您选择的人数过多");
					}
					else
					{
						final ArrayList<Long> newIds = CommonUtils.toLongList(chosenIds);
						// Keeps only ids not already bound. Example: picked [A, B, C] with
						// existing [A] leaves [B, C].
						newIds.removeAll(box.getBoxUserIds()); // remove old
						if (newIds.size() == 0)
						{
							ViewUtils.showToast("您尚未勾选新的使用人");
						}
						else
						{
							// Builds the confirmation text with names joined by "、". Example: for
							// B and C it gives "B、C".
							String msg = "";
							for (long id : newIds)
							{
								Contact contact = Contact.findById(id);
								msg += msg.length() == 0 ? "" : "、";
								msg += contact.getDisplayName();
							}
							msg = String.format("您已选择将%s增加至使用人列表，对方将收到您发送的邀请信息，对方确认同意后即可成为使用人", msg);
							new AlertDialog.Builder(this)
									.setTitle("增加使用人")
									.setMessage(msg)
									.setNegativeButton(android.R.string.cancel, null)
									.setPositiveButton(
											android.R.string.ok,
											new DialogInterface.OnClickListener()
											{
												@Override
												public final void onClick(DialogInterface dialog, int which)
												{
													progressHandler.showProgress("操作中，请稍候...");
													HttpApi.JsonCallback callback = new HttpApi.JsonCallback()
													{
														@Override
														public final void onSuccess(JSONObject data)
														{
															// Uses the same success rule as the join button: a
															// lone current-user id is added locally and a chat
															// message is posted; otherwise only an invitation
															// was sent.
															if (newIds.size() == 1 && newIds.get(0).longValue() == Contact
																	.self
																	.getContactId())
															{
																progressHandler.showResult("您已成为使用人");
																// success
																box.addBoxUsers(newIds);
																ChatMessage.createTextMessage(box, "您已成为使用人");
															}
															else
															{
																progressHandler.showResult("邀请信息已发送");
															}
															runOnUiThread(new Runnable()
															{
																@Override
																public void run()
																{
																	refreshUi();
																}
															});
														}

														@Override
														public final void onFailure(int code, JSONObject data)
														{
															progressHandler.showResult("操作失败，请重试");
														}
													};
													if (scannedBox && newIds.size() == 1 && newIds
															.get(0)
															.longValue() == Contact.self.getContactId())
													{
														HttpApi.scanDeviceBind(box.getContactId(), callback);
													}
													else
													{
														HttpApi.addDeviceBinders(box.getContactId(), newIds, "", callback);
													}
												}
											}
									)
									.show();
						}
					}
					break;
			}
		}
	}
}
