/*
 * Lists the devices of the order held by the hosting CheckOrderActivity, one header per model key
 * with that model's devices beneath it, and decides whether the confirm button can be used. Only
 * the first device of the first model group decides this. The button is disabled when there are no
 * devices, or when a local contact for that device already has an owner id above 0. Otherwise a
 * detail sync is requested and its callback sets the button on the UI thread. bindListeners uses
 * the button and activity assigned in initViews, so initViews must run first.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.CallRecordItem;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.OrderDetail;
import cn.com.dormetra.ui.activity.CheckOrderActivity;
import cn.com.dormetra.ui.activity.MyDevicesActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import unnamed.CommonUtils;
import unnamed.RequestCallbacks;
import unnamed.SectionedAdapter;
import unnamed.ServiceHolder;

public final class CheckOrderFragment extends BaseFragment {
    @Override
    public final int getLayoutId() {
        return R.layout.check_order_view;
    }


    ListView listView;
    Button confirmButton;
    OrderAdapter adapter;

    @Override
    public final void initViews(View rootView) {
        // The cast fails with ClassCastException if the fragment is hosted by any other activity;
        // the field is later read by the click handler and the sync callbacks.
        activity = (CheckOrderActivity) getActivity();

        listView = (ListView) rootView.findViewById(R.id.list_view);
        confirmButton = (Button) rootView.findViewById(R.id.button_confirm);

        adapter = new OrderAdapter();

        // LinkedHashMap iterates keys in insertion order, so sections follow the order the models
        // were added, e.g. {"A":[d1,d2],"B":[d3]} gives header A, d1, d2, header B, d3.
        if (activity.order != null && activity.order.devicesByModel != null) {
            LinkedHashMap<String, ArrayList<OrderDetail.OrderDevice>> map = activity.order.devicesByModel;

            for (String key : map.keySet()) {
                // addHeader returns the section index that the following addItem calls attach
                // their devices to.
                int index = adapter.addHeader("型号：" + key);

                for (OrderDetail.OrderDevice orderDevice : map.get(key)) {
                    adapter.addItem(index, orderDevice);
                }
            }
        }

        // if order is empty, or the first device is already bound, disable the confirm button
        if (activity.order == null || activity.order.devicesByModel == null || activity.order.devicesByModel.size() == 0) {
            confirmButton.setEnabled(false);
        } else {
            // Only the first device list in insertion order is examined; devices of later models
            // never affect the button.
            Iterator<ArrayList<OrderDetail.OrderDevice>> iterator = activity.order.devicesByModel.values().iterator();
            if (!iterator.hasNext()) {
                confirmButton.setEnabled(false);
            } else {
                ArrayList<OrderDetail.OrderDevice> orderDevices = iterator.next();
                if (orderDevices.size() == 0) {
                    confirmButton.setEnabled(false);
                } else {
                    OrderDetail.OrderDevice orderDevice = orderDevices.get(0);
                    Contact old = Contact.findById(orderDevice.deviceId);
                    // A locally known contact with an owner id above 0 counts as bound.
                    if (old != null && old.getOwnerId() > 0) {
                        // found a bound box, it cannot be operated
                        confirmButton.setEnabled(false);
                    } else {
                        // When no contact comes back, the button is enabled without any sync.
                        final Contact contact = Contact.findOrCreate(orderDevice.deviceId, Contact.TYPE_GROUP, true);
                        if (contact == null) {
                            confirmButton.setEnabled(true);
                        } else {
                            // Until one of these callbacks runs, the button keeps whatever state
                            // the layout gave it; each callback moves to the UI thread before
                            // touching the view.
                            ServiceHolder.getInstance().getParticipantService().syncDetail(CallRecordItem.wrap(contact), new RequestCallbacks.EmptyCallback() {

                                @Override
                                protected void onSuccessSimple() {
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // After a successful query, the button is enabled only
                                            // when the device has no owner yet (not bound).
                                            confirmButton.setEnabled(contact.getOwnerId() <= 0);
                                        }
                                    });
                                }

                                @Override
                                protected void onFailureCode(int statusCode) {
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // A failed sync does not block confirming: the button
                                            // is enabled even though the owner is unknown.
                                            confirmButton.setEnabled(true);
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            }
        }
        // The adapter is attached only after every section has been added.
        listView.setAdapter(adapter);

        TextView tv = (TextView) rootView.findViewById(R.id.empty_view);
        // The empty view with its text appears whenever the adapter holds no rows, e.g. when the
        // order has no devices.
        listView.setEmptyView(tv);
        tv.setText("未查询到会议终端");
    }

    CheckOrderActivity activity;

    @Override
    public final void bindListeners(Activity activity, View rootView) {
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog reports its result as a Boolean through the consumer. On true the
                // button is disabled so the same order cannot be confirmed twice, and
                // MyDevicesActivity is opened.
                CheckOrderFragment.this.activity.showTerminateDialog(new CommonUtils.Consumer() {

                    @Override
                    public void accept(Object t) {
                        boolean ret = (Boolean) t;
                        if (ret) {
                            confirmButton.setEnabled(false);
                            Intent intent = new Intent(getActivity(), MyDevicesActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    /**
     * Renders device rows only; getPosition maps a flat list position to a group index and child
     * index, which select the device to show.
     */
    final class OrderAdapter extends SectionedAdapter<OrderDetail.OrderDevice> {

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row already carries its ViewHolder as its tag, so the findViewById
            // lookups happen once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(PhoneCallApplication.getInstance()).inflate(
                        R.layout.check_order_item_layout, parent, false);

                holder = new ViewHolder();

                holder.snText = (TextView) convertView.findViewById(R.id.sn_text);
                holder.typeText = (TextView) convertView.findViewById(R.id.type_text);
                holder.modelText = (TextView) convertView.findViewById(R.id.model_text);
                holder.statusText = (TextView) convertView.findViewById(R.id.status_text);
                // The owner text is bound to the view with id comment_text.
                holder.ownerText = (TextView) convertView.findViewById(R.id.comment_text);
                holder.timeText = (TextView) convertView.findViewById(R.id.time_text);

                holder.rootView = convertView;

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.position = position;

            // For the example sections A:[d1,d2], B:[d3], the call resolves the row for d3 to
            // group 1, child 0.
            Position p = getPosition(position);
            OrderDetail.OrderDevice orderDevice = getChild(p.groupIndex, p.childIndex);

            holder.snText.setText("SN: " + orderDevice.sn);
            holder.typeText.setText(orderDevice.device.type);
            holder.modelText.setText(orderDevice.device.model);
            holder.statusText.setText(orderDevice.device.status);
            holder.ownerText.setText(orderDevice.device.owner);
            holder.timeText.setText(orderDevice.device.time);

            return convertView;
        }

        private final class ViewHolder {
            int position;
            View rootView;

            TextView snText;
            TextView typeText;
            TextView modelText;
            TextView statusText;
            TextView ownerText;
            TextView timeText;
        }

    }
}
