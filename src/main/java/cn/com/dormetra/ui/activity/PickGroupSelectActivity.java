/*
 * Lets the user choose a group and then add conference terminals to it. initViews places a
 * group-list fragment and copies the keys of DeviceInfo.devices into contacts. Tapping a group
 * calls openDeviceSelect, which checks the group, stores it in currentGroup and starts
 * DevicesSelectActivity with request code 0. onActivityResult reads the chosen contact ids and
 * submits them through Group.addMembers, with each callback posting a toast to the main thread.
 * currentGroup links the launch to its result, so it is saved and restored by group id across
 * instance-state changes.
 */
package cn.com.dormetra.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.DeviceInfo;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.fragment.SessionListFragment;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

import unnamed.BaseContactAdapter;
import unnamed.HttpApi;
import unnamed.Logger;
import unnamed.ThreadUtils;
import unnamed.ViewUtils;

/**
 * 选择群并为其添加会议终端
 */
public class PickGroupSelectActivity extends BaseActivity {

	private final int mode = 0;
	/**
	 * 当前所选群
	 */
	private Group currentGroup;
	/**
	 * 会议终端列表
	 */
	ArrayList<Contact> contacts = new ArrayList<Contact>();
	/**
	 * 群选择页面
	 */
	GroupSelectFragment groupFragment;


	@Override
	public final int getLayoutId() {
		return R.layout.activity_pickgroupselect;
	}

	@Override
	public final void initViews() {
		super.initViews();

		/* 创建并插入群选择Fragment */
		groupFragment = new GroupSelectFragment();

		addFragment(R.id.pickgroup_pickgroup_container, groupFragment, false, groupFragment.getClass().getName());

		/* 获取设备列表 */
		if (DeviceInfo.devices.size() > 0) {
			// The device list is copied once here; later changes to DeviceInfo.devices are not
			// seen by this screen.
			for (Contact val : DeviceInfo.devices.keySet()) {
				contacts.add(val);
			}
		}
	}

	/**
	 * 打开设备选择页面
	 * @param groupid 群id
	 */
	public final void openDeviceSelect(String groupid) {
		Logger.debug("进入管理会议终端后");

		currentGroup = Group.findGroupById(groupid);

		// The dismissed check runs first so a dismissed group gets the dismissal message rather
		// than the membership one.
		if (currentGroup != null && currentGroup.isDismissed()) {
			ViewUtils.showToast("该群已经解散");
			return;
		}

		// This also covers an unknown id (lookup returned null), so from here on currentGroup is
		// non-null.
		if (currentGroup == null || !currentGroup.containsSelf()) {
			ViewUtils.showToast("您不是会议群的正式成员");
			return;
		}

		// Only devices that are already group members are written. Example: with 5 members of
		// which 2 are devices, slots 0 and 1 hold their ids and slots 2 to 4 stay 0.
		int index = 0;
		long[] contactIds = new long[currentGroup.getMemberCount()];
		for (Contact contact : contacts) {
			if (currentGroup != null && !currentGroup.containsMember(contact)) {
				continue;
			}

			contactIds[index++] = contact.getContactId();
		}

		Intent intent = new Intent(this, DevicesSelectActivity.class);
		intent.putExtra("groupid", groupid);
		// The existing device members go under both keys, the plain selection and the fixed one,
		// so the picker gets them as both its starting and its fixed set.
		intent.putExtra("cn.com.dormetra.selected_contact_ids", contactIds);
		intent.putExtra("cn.com.dormetra.selected_contact_ids_fixed", contactIds);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (currentGroup != null) {
			// Only the id is stored; the Group object is looked up again on restore.
			outState.putString("groupid", currentGroup.getId());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String groupid = savedInstanceState.getString("groupid");
		if (groupid != null) {
			// If the id no longer resolves, currentGroup stays null and the result handler below
			// adds nobody.
			currentGroup = Group.findGroupById(groupid);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker ends here with no request.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
			default:
			break;
			case 0:
				long[] contactIds = data.getLongArrayExtra("cn.com.dormetra.selected_contact_ids");
				HashSet<Long> idsSet = new HashSet<Long>();
				HashSet<Contact> contactsSet = new HashSet<Contact>();

				// Both ids and contacts go into sets, so duplicates count once: [7, 7, 9] gives
				// idsSet {7, 9}. The size of the id set decides the empty case.
				for (long contactId : contactIds) {
					idsSet.add(contactId);
					contactsSet.add(Contact.findById(contactId));
				}

				// An empty selection shows a toast and sends no request.
				if (idsSet.size() == 0) {
					ViewUtils.showToast("未选择会议终端");
					return;
				}

				// Real-name groups get their own messages, and the success text depends on whether
				// the current user owns the group.
				if (currentGroup != null && currentGroup.isRealName()) {
					currentGroup.addMembers(contactsSet, new HttpApi.JsonCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							// Compares by reference against Contact.self; a non-owner's additions
							// are reported as awaiting the owner's verification.
							if (currentGroup.getOwner() != Contact.self) {
								// Toasts are posted through ThreadUtils.runOnMainThread rather
								// than shown directly from the callback.
								ThreadUtils.runOnMainThread(new Runnable() {
									@Override
									public void run() {
										ViewUtils.showToast("会议终端加入实名团队成功，等待群主验证");
									}
								});
							} else {
								ThreadUtils.runOnMainThread(new Runnable() {
									@Override
									public void run() {
										ViewUtils.showToast("会议终端加入实名团队成功");
									}
								});
							}
						}

						@Override
						public void onFailure(int err, JSONObject msg) {
							ThreadUtils.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									ViewUtils.showToast("会议终端加入实名团队失败");
								}
							});
						}
					});
				} else if (currentGroup != null) {
					// Ordinary groups get one success message regardless of who owns the group.
					currentGroup.addMembers(contactsSet, new HttpApi.JsonCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							ThreadUtils.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									ViewUtils.showToast("会议终端加入会议群成功");
								}
							});

						}

						@Override
						public void onFailure(int err, JSONObject msg) {
							ThreadUtils.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									ViewUtils.showToast("会议终端加入会议群失败");
								}
							});
						}
					});
				}

				break;
		}
	}

	/**
	 * 群选择Fragment
	 */
	@SuppressLint("ValidFragment")
	public final class GroupSelectFragment extends SessionListFragment {
		@Override
		public final BaseContactAdapter createAdapter() {
			return new ContactSelectAdapter(getActivity());
		}

		@Override
		public final void onItemClick2(View view, int position) {
			Object session = getListView().getItemAtPosition(position);

			// Sessions that are not a Group are ignored.
			if (session instanceof Group) {
				Group group = (Group) session;

				// All checks on the group happen inside openDeviceSelect.
				openDeviceSelect(group.getId());
			}
		}
	}

	private final class ContactSelectAdapter extends BaseContactAdapter {
		ContactSelectAdapter(Context context) {
			super(context);
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			if (view.getTag() instanceof ContactViewHolder) {
				ContactViewHolder holder = (ContactViewHolder) view.getTag();
				if (holder == null || holder.item == null) {
					return view;
				}

				// Each row with an item has its check box hidden and disabled, so the list acts as
				// plain entries.
				holder.checkBox.setVisibility(View.INVISIBLE);
				holder.checkBox.setEnabled(false);
			}

			return view;
		}
	}
}
