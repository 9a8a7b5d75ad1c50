/*
 * Lists the user's conference devices from DeviceInfo in two sections: devices the user manages
 * (DeviceInfo.devices) and devices the user uses (DeviceInfo.usedDevices). loadDevices rebuilds a
 * SectionedAdapter from those maps. onResume asks DeviceInfo to refresh, and the callback reloads
 * the list on the UI thread. Transferring admin rights takes two picker steps: request 1 returns
 * the devices, which are kept in selectedIds, and request 0 returns the new owner. A confirmation
 * dialog then calls HttpApi.transferDevices and, on success, updates owners locally, posts a chat
 * notice per device and refreshes the list.
 */
package cn.com.dormetra.ui.activity;

import com.google.gson.JsonObject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.ChatMessage;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HttpApi;
import unnamed.JsonUtils;
import unnamed.Logger;
import unnamed.RequestCallbacks;
import unnamed.SectionedAdapter;
import unnamed.ViewUtils;

public class MyDevicesActivity extends BaseActivity {
    private ListView deviceList;
    private ArrayList<Contact> devices = new ArrayList<>();
    private DeviceAdapter adapter;
    /**
     * Holds the device ids chosen in the request-1 step, as strings; the request-0 step reads it
     * later inside the dialog callbacks, so it must survive between the two results.
     */
    final JSONArray selectedIds = new JSONArray();

    /**
     * Caches a row's subviews in the row's tag so recycled rows skip findViewById.
     */
    public static final class ViewHolder {
        public TextView nameView;
        public TextView serialView;
        public TextView statusView;
        public TextView lastUsedView;//上次使用时间
        public ImageView avatarView;
        public ImageView adminBadge;
    }

    final class DeviceAdapter extends SectionedAdapter<Contact> {
        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Contact contact = (Contact) getItem(position);

            // A new row is inflated only when there is nothing to recycle; a recycled row keeps
            // its old text, which is why every field below is set on both branches.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MyDevicesActivity.this).inflate(R.layout.list_item_device, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.name_text);
                holder.serialView = (TextView) convertView.findViewById(R.id.serial_text);
                holder.statusView = (TextView) convertView.findViewById(R.id.status_text);
                holder.lastUsedView = (TextView) convertView.findViewById(R.id.last_used_text);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_image);
                holder.adminBadge = (ImageView) convertView.findViewById(R.id.administrator_badge);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The admin badge is shown for group contacts only.
            holder.adminBadge.setVisibility(contact.isGroup() ? View.VISIBLE : View.GONE);


            String name = contact.getDisplayName();
            // Names that are empty or only whitespace show the placeholder; trim() needs
            // getDisplayName to return non-null.
            if (TextUtils.isEmpty(name.trim())) {
                name = "<未命名>";
            }
            holder.nameView.setText(name);
            holder.serialView.setText("序  列  号：" + contact.getAliasName());
            holder.statusView.setText("");
            // The tag holds the last-use time in seconds since the epoch; it is multiplied by 1000
            // for Date, e.g. "90" becomes 90000 ms. A non-numeric tag makes parseLong throw
            // NumberFormatException.
            String orderTiem = contact.getTag();

            if (orderTiem != null && !"".equals(orderTiem)) {
                // A new formatter is built for each row and uses the device's default locale and
                // time zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                long time = Long.parseLong(orderTiem) * 1000L;
                String publishdate = simpleDateFormat.format(new Date(time));
                holder.lastUsedView.setText("上次使用：" + publishdate);
            } else {
                holder.lastUsedView.setText("");
            }
            Logger.info("getBoxAdministratorId():" + contact.getOwnerId());
            /**
             * 是管理员
             */
            if (contact.getOwnerId() == Contact.self.getContactId()|| DeviceInfo.devices.size() > 0 && DeviceInfo.devices.keySet().contains(contact)) {
                holder.lastUsedView.setVisibility(View.VISIBLE);
            } else {
                holder.lastUsedView.setVisibility(View.GONE);
            }
            contact.showAvatar(false, holder.avatarView);

            return convertView;
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        deviceList = (ListView) this.findViewById(R.id.device_list);
        //获取布局中的empty_view
        TextView emptyView = (TextView) this.findViewById(R.id.empty_view);
        // The list shows the empty view whenever the adapter has no rows or none is set yet.
        deviceList.setEmptyView(emptyView);
        // Fills the list from whatever DeviceInfo already holds; onResume then requests fresh
        // data, which reloads the list.
        loadDevices();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_my_devices;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my_devices, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        switch (mi.getItemId()) {
            case R.id.manage:
                // The popup menu is anchored to the divider view.
                PopupMenu pm = new PopupMenu(this, findViewById(R.id.divider));
                MenuInflater inflater = pm.getMenuInflater();
                Menu menu = pm.getMenu();
                inflater.inflate(R.menu.poupup_manage_menu, menu);
                pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem mi) {
                        switch (mi.getItemId()) {
                            case R.id.menu_control:
                                Intent intent = new Intent();
                                intent.setClass(MyDevicesActivity.this, DeviceControlActivity.class);
                                startActivity(intent);
                                break;
                            case R.id.menu_add_group:
                                Intent controlIntent = new Intent(MyDevicesActivity.this, PickGroupSelectActivity.class);
                                startActivity(controlIntent);
                                break;
                            case R.id.menu_transfer_admin:
                                Intent i2 = new Intent(MyDevicesActivity.this, DevicesSelectActivity.class);
                                i2.putExtra("cn.com.dormetra.selected_contact_ids", "");
                                i2.putExtra("cn.com.dormetra.selected_contact_ids_fixed", "");
                                // Request code 1 starts the admin-transfer flow handled in
                                // onActivityResult.
                                startActivityForResult(i2, 1);
                                break;
                        }
                        return true;
                    }

                });
                pm.show();
                break;
            default:
                return super.onOptionsItemSelected(mi);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker ends the flow; selectedIds keeps its previous contents until the next
        // request-1 result.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 0:
                long[] pickedIds = data.getLongArrayExtra("cn.com.dormetra.selected_contact_ids");
                // The flow continues only when exactly one contact was picked and it is not the
                // user; otherwise it stops without a message.
                if (pickedIds.length != 1 || pickedIds[0] == Contact.self.getContactId()) {
                    break;
                }
                // Declared final so the dialog's click listener and HTTP callback can use it.
                final Contact newOwner = Contact.findById(pickedIds[0]);
                new AlertDialog.Builder(this)
                        .setTitle("转让管理员")
                        .setMessage(String.format("确认转让给%s？", newOwner.getDisplayName()))
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                progressHandler.showLoading("正在转让管理员...");
                                // Sends the device ids collected in the request-1 step along with
                                // the new owner's id.
                                HttpApi.transferDevices(selectedIds, newOwner.getContactId(), new HttpApi.JsonCallback() {

                                    @Override
                                    public void onSuccess(JSONObject data) {
                                        // Local ownership changes only for ids still found in the
                                        // local contacts; unknown ids are skipped without a chat
                                        // message.
                                        for (int i = 0; i < selectedIds.length(); i++) {
                                            long selectedId = JsonUtils.getLongAt(selectedIds, i);
                                            Contact contact = Contact.findById(selectedId);

                                            if (contact != null) {
                                                contact.setOwnerId(newOwner.getContactId());
                                                ChatMessage.createTextMessage(contact, "已将设备管理员权限转让给" + newOwner.getDisplayName());
                                            }
                                        }
                                        progressHandler.showMessage("转让成功");
                                        // Refreshing afterwards lets the managed and used sections
                                        // reflect the new owner; the reload is posted with
                                        // runOnUiThread because it replaces the list's adapter.
                                        DeviceInfo.requestDevices(new RequestCallbacks.ResultCallback() {
                                            @Override
                                            public void onFailure(int code, JsonObject cause) {
                                                ViewUtils.showToast("网络异常，请重试");
                                            }

                                            @Override
                                            public void onSuccess(JsonObject result) {
                                                MyDevicesActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadDevices();
                                                    }
                                                });
                                            }
                                        });

                                    }

                                    @Override
                                    public void onFailure(int code, JSONObject data) {
                                        progressHandler.showMessage("转让失败，请重试");
                                    }
                                });
                            }
                        })
                        .show();

                break;
            case 1:
                // First step: selectedIds is emptied, then holds the picked device ids as strings.
                while (selectedIds.length() > 0) {
                    selectedIds.remove(0);
                }
                for (long contactId : data.getLongArrayExtra("cn.com.dormetra.selected_contact_ids")) {
                    selectedIds.put(String.valueOf(contactId));
                }
                // No device picked means a toast and no second step.
                if (selectedIds.length() == 0) {
                    ViewUtils.showToast("未选择管理的会议终端");
                    break;
                }

                // Groups and the user's own contact are passed under "disabledIdList"; the self
                // check in the request-0 step still rejects the user if picked.
                ArrayList<Long> selectableIds = new ArrayList<Long>();

                for (Contact contact : Contact.getAllContacts()) {
                    if (contact.isGroup() || contact.isSelf()) {
                        selectableIds.add(contact.getContactId());
                    }
                }

                Intent intent = new Intent(MyDevicesActivity.this, PickContactActivity.class);

                intent.putExtra("title", "选择新管理员");
                intent.putExtra("disabledIdList", selectableIds);
                // Request code 0 continues the flow in the case above.
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, so returning from the control, group or detail screens
        // rebuilds the list.
        DeviceInfo.requestDevices(requestCallback);
    }

    /**
     * On failure only a toast is shown and the list keeps its current rows.
     */
    RequestCallbacks.ResultCallback requestCallback = new RequestCallbacks.ResultCallback() {
        @Override
        public void onFailure(int code, JsonObject cause) {
            ViewUtils.showToast("获取异常，请重试");
        }

        @Override
        public void onSuccess(JsonObject data) {
            MyDevicesActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadDevices();
                }
            });
        }
    };


    @Override
    public void bindListeners(Activity activity) {
        super.bindListeners(activity);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Only Contact rows open the detail screen; section headers fail the instanceof
                // check and are ignored.
                if (deviceList.getItemAtPosition(position) instanceof Contact) {
                    Contact contact = (Contact) deviceList.getItemAtPosition(position);
                    Intent intent = new Intent(MyDevicesActivity.this, ContactDetailActivity.class);
                    intent.putExtra("contact_id", contact.getContactId());
                    startActivity(intent);
                }

            }
        });
        findViewById(R.id.check_order_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyDevicesActivity.this, CheckOrderActivity.class));
            }
        });
    }

    protected final void loadDevices() {
        // A null map means the devices have not been loaded yet, so the current list is left
        // unchanged.
        if (DeviceInfo.devices == null) {
            return;
        }
        // A new adapter is built on every call and replaces the old one, so reloads do not
        // duplicate rows.
        adapter = new DeviceAdapter();
        if (DeviceInfo.devices.size() > 0) {
            // A header is added only for a non-empty category; when both are empty the adapter has
            // no rows and the empty view shows.
            int section = adapter.addHeader("我管理的会议终端");

            for (Contact device : DeviceInfo.devices.keySet()) {
                adapter.addItem(section, device);
                devices.add(device);
            }
        }
        if (DeviceInfo.usedDevices.size() > 0) {
            int sectionUse = adapter.addHeader("我使用的会议终端");
            for (Contact usedDevice : DeviceInfo.usedDevices.keySet()) {
                adapter.addItem(sectionUse, usedDevice);
            }
        }
        deviceList.setAdapter(adapter);
    }

}
