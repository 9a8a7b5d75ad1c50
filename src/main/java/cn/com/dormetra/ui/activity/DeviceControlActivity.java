/*
 * Shows every known device with a checkbox for its control state, and sends each toggle to the
 * server. initViews copies the devices from DeviceInfo into a list and gives the adapter its own
 * copy in the same order. A checkbox change sends a one-entry request for that device. A success
 * reply applies the new state to the devices the server accepted. Devices the server rejected, and
 * every failed request, go to showControlFailures, which rebinds the row and shows a toast.
 */
package cn.com.dormetra.ui.activity;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpApi;
import unnamed.Logger;
import unnamed.ThreadUtils;

public class DeviceControlActivity extends BaseActivity {
	RecyclerView recyclerView;
	DeviceAdapter adapter;
	/**
	 * Holds the same order as the adapter's copy, so indexOf here gives the adapter position used
	 * by notifyItemChanged.
	 */
	List<Contact> devices;

	/*
	 * Refreshes the row of every listed device whose control request failed
	 * and shows a toast with the reason derived from its fail code.
	 */
	private void showControlFailures(Map<String, String> failures) {
		// Ids of devices not in the list are skipped. For each listed one, rebinding the row
		// reloads the checkbox from isUnderControl, which undoes the toggle the server rejected.
		// Both view updates are posted to the main thread, where Android requires view and Toast
		// calls to run.
		for (String strID : failures.keySet()) {
			final Contact device = Contact.findByIdText(strID);
			if (this.devices.contains(device)) {
				ThreadUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyItemChanged(DeviceControlActivity.this.devices.indexOf(device));
					}
				});
				String faultMsg;
				// Maps each fail code to a fixed message. "-1" and any unknown code share one
				// text; for example, "404" picks the second case.
				switch (failures.get(strID)) {
				case "403":
					faultMsg = "无权限";
					break;
				case "404":
					faultMsg = "设备不存在";
					break;
				case "500":
					faultMsg = "服务器错误";
					break;
				case "-1":
					faultMsg = "网络异常";
					break;
				default:
					faultMsg = "网络异常";
					break;
				}
				final String message = faultMsg;
				ThreadUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// Duration 0 is Toast.LENGTH_SHORT.
						Toast.makeText(DeviceControlActivity.this,
								device.getDisplayName() + "操作失败:" + message,
								0).show();
					}
				});
			}
		}
	}

	@Override
	public final int getLayoutId() {
		return 2130903088;
	}

	@Override
	public final void initViews() {
		super.initViews();
		this.recyclerView = ((RecyclerView) findViewById(2131558674));
		this.recyclerView
				.setLayoutManager(new LinearLayoutManager(this));
		this.adapter = new DeviceAdapter();

		// Takes the keys of DeviceInfo.devices as the device list, in key-set order. An empty map
		// leaves the list empty.
		List localObject = new ArrayList();
		if (DeviceInfo.devices.size() > 0) {
			Iterator list = DeviceInfo.devices.keySet()
					.iterator();
			while (list.hasNext())
				((List) localObject).add((Contact) list.next());
		}

		devices = ((List) localObject);

		this.adapter.devices = new ArrayList(devices);
		this.recyclerView.setAdapter(this.adapter);
		// Adds the one-pixel gap below each row that DeviceItemDecoration sets.
		recyclerView.addItemDecoration(new DeviceItemDecoration());
	}

	final class DeviceAdapter extends RecyclerView.Adapter {
		ArrayList<Contact> devices;

		private DeviceAdapter() {
			this.devices = new ArrayList();
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final RecyclerView.ViewHolder componentItem = new DeviceViewHolder(LayoutInflater
					.from(parent.getContext()).inflate(2130903142,
							parent, false));
			Logger.debug(new Object[] { "Holder: onCreateViewHolder:device_ctl_item" });
			return componentItem;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt) {
			// The cast holds because onCreateViewHolder only ever creates DeviceViewHolder.
			DeviceControlActivity.DeviceAdapter.DeviceViewHolder localDeviceViewHolder = (DeviceControlActivity.DeviceAdapter.DeviceViewHolder) paramViewHolder;
			final Contact localContact = (Contact) this.devices.get(paramInt);

			localContact.showAvatar(false, localDeviceViewHolder.icon);
			String str = localContact.getDisplayName();

			// A name that is empty after trimming shows a placeholder instead.
			if (TextUtils.isEmpty(str.trim()))
				str = "<未命名>";
			localDeviceViewHolder.nameText.setText(str);
			localDeviceViewHolder.serialText.setText("序 列 号："
					+ localContact.getAliasName());
			// The checkbox shows the device's current control state.
			boolean bool = localContact.isUnderControl();
			// A recycled row still holds the listener of the device it showed before.
			localDeviceViewHolder.checkBox.setOnCheckedChangeListener(null);
			localDeviceViewHolder.checkBox.setChecked(bool);
			localDeviceViewHolder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public final void onCheckedChanged(
								CompoundButton paramAnonymousCompoundButton,
								boolean paramAnonymousBoolean) {
							// The request maps only this row's device to the requested state: true
							// asks for control, false asks for release.
							final HashMap localHashMap = new HashMap();
							localHashMap.put(localContact,
									Boolean.valueOf(paramAnonymousBoolean));
							HttpApi
									.controlDevices(
											localHashMap,
											new HttpApi.JsonCallback() {
												@Override
												public final void onSuccess(
														JSONObject paramAnonymous2JSONObject) {
													Logger
															.debug(new Object[] { paramAnonymous2JSONObject });
													// Filled from the reply: failing device ids mapped
													// to their fail codes, and the set of successful
													// ids.
													HashMap<String, String> localHashMap1 = new HashMap<String, String>();
													HashSet<String> localHashSet = new HashSet<String>();
													try {
														// A reply without "fail" gives a null array here, so
														// "success" is still read. The catch lets any entries
														// read so far still be applied.
														JSONArray localJSONArray1 = paramAnonymous2JSONObject
																.optJSONArray("fail");
														if (localJSONArray1 != null)
															for (int i = 0; i < localJSONArray1
																	.length(); i++) {	
																JSONObject localJSONObject1 = localJSONArray1
																		.getJSONObject(i);
																localHashMap1
																		.put(localJSONObject1
																				.getString("deviceid"),
																				localJSONObject1
																						.getString("failcode"));
															}
														JSONArray localJSONArray2 = paramAnonymous2JSONObject
																.getJSONArray("success");
														if (localJSONArray2 != null) {
															int i = 0;
															while (i < localJSONArray2
																	.length()) {
																localHashSet
																		.add(localJSONArray2
																				.getString(i));
																i++;
															}
														}
													} catch (JSONException localJSONException) {
														localJSONException.printStackTrace();
													}
													// A successful id changes state only if it names the
													// device in this request. The state comes from the
													// requested value, so true becomes under_control and
													// false becomes in_freedom.
													for (String idText : localHashSet) {
														Contact localContact1 = Contact
																.findByIdText(idText);
														if (localHashMap
																.containsKey(localContact1))
															localContact1
																	.applyBulkInfo((((Boolean) localHashMap
																			.get(localContact1))
																			.booleanValue()) ? Contact.ControlState.under_control
																			: Contact.ControlState.in_freedom);
													}
													// Failures are reported after the successes are
													// applied, so rejected rows rebind and their
													// checkboxes return to the device's state.
													DeviceControlActivity.this.showControlFailures(localHashMap1);
												}

												@Override
												public final void onFailure(
														int paramAnonymous2Int,
														JSONObject paramAnonymous2JSONObject) {
													// When the whole request fails, the status number
													// becomes the fail code. For example, 500 picks the
													// server-error message, and an unmatched status
													// falls to the default text.
													HashMap<String, String> localHashMap1 = new HashMap<String, String>();
													localHashMap1
															.put(localContact
																	.getContactIdString(),
																	String.valueOf(paramAnonymous2Int));
													DeviceControlActivity.this.showControlFailures(localHashMap1);
												}
											});
						}
					});
		}

		@Override
		public final int getItemCount()
		{
			return this.devices.size();
		}

		/**
		 * Holds the row's views, looked up once per inflated row and reused each time the row is
		 * bound.
		 */
		final class DeviceViewHolder extends RecyclerView.ViewHolder {
			ImageView icon;
			CheckBox checkBox;
			TextView serialText;
			TextView nameText;

			DeviceViewHolder(View paramView) {
				super(paramView);
				this.icon = ((ImageView) paramView
						.findViewById(2131558942));
				this.checkBox = ((CheckBox) paramView
						.findViewById(2131558945));
				this.serialText = ((TextView) paramView
						.findViewById(2131558944));
				this.nameText = ((TextView) paramView
						.findViewById(2131558943));
			}
		}
	}

	private final class DeviceItemDecoration extends RecyclerView.ItemDecoration {

		@Override
		public final void getItemOffsets(Rect paramRect, View paramView, RecyclerView parent, RecyclerView.State state) {
			// Leaves a one-pixel gap below every row and no other offset.
			paramRect.set(0, 0, 0, 1);
		}
	}
}
