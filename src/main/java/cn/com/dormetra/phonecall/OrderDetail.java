package cn.com.dormetra.phonecall;

import static unnamed.JsonHelper.fromElement;
import static unnamed.JsonHelper.getArray;
import static unnamed.JsonHelper.getLong;
import static unnamed.JsonHelper.getObject;
import static unnamed.JsonHelper.getString;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import unnamed.CommonUtils;
import com.google.gson.JsonObject;
import unnamed.LocationNotifier;
import com.google.gson.JsonArray;
import com.google.gson.JsonParseException;
import unnamed.RequestCallbacks;

/**
 * 订单详细信息
 */
public final class OrderDetail {

    public String orderId;
    public String userName;
    public String mobile;
    public String amount;
    public String address;
    public String recipientName;
    public String recipientPhone;
    public LinkedHashMap<String, ArrayList<OrderDevice>> devicesByModel;
    /**
     * Set from otime in parse; otherwise it holds the construction time.
     */
    public Calendar createdAt = Calendar.getInstance();
    public int deviceCount;

    public OrderDetail() {
        this.devicesByModel = new LinkedHashMap<>();
    }

    /**
     * 解析订单详细信息
     * @param payload params
     * @return OrderDetail
     */
    public static OrderDetail parse(JsonObject payload) {
        JsonObject root = getObject(payload, "order");
        OrderDetail result = new OrderDetail();

        result.orderId = getString(root, "oid");
        result.userName = getString(root, "user");
        result.mobile = getString(root, "mobile");
        result.amount = getString(root, "amount");
        // otime is in seconds, so 1700000000 becomes 1700000000000 ms. A missing otime gives 0,
        // the epoch.
        result.createdAt.setTimeInMillis(getLong(root, "otime", 0L) * 1000L);
        result.address = getString(root, "rec_address");
        result.recipientName = getString(root, "rec_name");
        result.recipientPhone = getString(root, "rec_phone");

        // The device list is read from the top-level payload, not from the order object.
        JsonArray array = getArray(payload, "devices");

        for (int i = 0; i < array.size(); i++) {
            try {
                final JsonObject eventPayload = (JsonObject) array.get(i);
                String sn = getString(eventPayload, "sn");
                String model = getString(eventPayload, "model");
                String id = getString(eventPayload, "u_id");
                DeviceInfo deviceInfo = fromElement(eventPayload, DeviceInfo.class);

                // Devices are grouped by model, and the LinkedHashMap keeps models in the order
                // they are first seen.
                ArrayList<OrderDevice> devices = result.devicesByModel.get(model);
                if (devices == null) {
                    devices = new ArrayList<>();
                    result.devicesByModel.put(model, devices);
                }
                devices.add(new OrderDevice(sn, id, deviceInfo));
                // Counts only devices that parsed. An entry that throws JsonParseException is
                // skipped and not counted.
                result.deviceCount++;

            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 获取订单详情
     * @param id id
     * @param listener 监听
     */
    public static void fetch(String id, final CommonUtils.Consumer<OrderDetail> listener) {
        LocationNotifier.requestOrder(id, new RequestCallbacks.ResultCallback() {
            @Override
            public void onFailure(int code, JsonObject data) {
                super.onFailure(code, data);
                if (listener != null) {
                    // On failure the listener receives null, so null means the fetch failed.
                    listener.accept(null);
                }
            }

            @Override
            public void onSuccess(JsonObject data) {
                super.onSuccess(data);
                OrderDetail item = OrderDetail.parse(data);
                if (listener != null) {
                    listener.accept(item);
                }
            }
        });
    }

    public static final class OrderDevice {

        public long deviceId;
        public String sn;
        public DeviceInfo device;

        public OrderDevice(String sn, String device_id, DeviceInfo deviceInfo) {
            // Stays -1 unless u_id is made only of digits. "0123" gives 123, while "12a" keeps -1.
            this.deviceId = -1;
            this.sn = sn;
            this.device = deviceInfo;
            if (device_id.matches("[0-9]+")) {
                this.deviceId = Long.valueOf(device_id);
            }
        }
    }
}
