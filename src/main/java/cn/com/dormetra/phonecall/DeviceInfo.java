/*
 * Fetches the user's devices from the server and keeps them in two static ordered maps, one for
 * all devices and one for devices in use, each keyed by the device's Contact. requestDevices
 * issues the request. On success it clears each map, refills it through parseDevices from the
 * matching JSON array, and only then passes the payload on to the base handler. parseDevices
 * copies name, serial, model and status fields onto the Contact itself, while order and delivery
 * fields go into a DeviceInfo.
 */
package cn.com.dormetra.phonecall;

import java.util.LinkedHashMap;

import com.google.gson.JsonObject;
import unnamed.JsonHelper;
import unnamed.LocationNotifier;
import com.google.gson.JsonArray;
import unnamed.Logger;
import unnamed.ObjectResultHandler;
import unnamed.RequestCallbacks;

public class DeviceInfo {

    /**
     * Replaced wholesale on each successful request; insertion order follows the server array.
     */
    public static LinkedHashMap<Contact, DeviceInfo> devices = new LinkedHashMap<Contact, DeviceInfo>();

    public static LinkedHashMap<Contact, DeviceInfo> usedDevices = new LinkedHashMap<Contact, DeviceInfo>();

    public String address;

    public String receiver;

    public String receiverPhone;

    public String stTime;

    public String endTime;

    public String comboId;

    public String comboName;

    public String oid;

    public String expressId;

    public String expressName;

    /**
     * Filled only for the devices of an order (OrderDetail), from the keys of the same names.
     */
    public String type;

    public String model;

    public String status;

    public String owner;

    public String time;

    public static void requestDevices(RequestCallbacks.ResultCallback callback) {
        LocationNotifier.requestMyDevices(new ObjectResultHandler(callback, true) {
            @Override
            public final void onSuccess(JsonObject payload) {
                // Each map is cleared even when its key is absent, so a reply without usedevices
                // leaves usedDevices empty.
                devices.clear();
                if (payload.has("devices")) {
                    JsonArray array = JsonHelper.getArray(payload, "devices");
                    devices.putAll(parseDevices(array));
                }
                usedDevices.clear();
                if (payload.has("usedevices")) {
                    JsonArray array = JsonHelper.getArray(payload, "usedevices");
                    usedDevices.putAll(parseDevices(array));
                }

                // Called after both maps are filled, so whatever it triggers sees the new
                // contents.
                super.onSuccess(payload);
            }
        });
    }

    private static LinkedHashMap<Contact, DeviceInfo> parseDevices(JsonArray array) {
        LinkedHashMap<Contact, DeviceInfo> items = new LinkedHashMap<Contact, DeviceInfo>();
        Contact i;
        try {
            for (int j = 0; j < array.size(); j++) {
                JsonObject json_i = array.get(j).getAsJsonObject();
                // A missing id is passed as -1; entries whose contact is null or not a group are
                // skipped.
                i = Contact.findOrCreate(JsonHelper.getLong(json_i, "id", -1L), Contact.TYPE_GROUP, true);
                if (i != null && i.isGroup()) {
                    // Contact fields change only for keys that are present, so absent keys keep
                    // their earlier values.
                    if (json_i.has("name"))
                        i.setLocalName(JsonHelper.getString(json_i, "name"));
                    if (json_i.has("nickname"))
                        i.setProfileName(JsonHelper.getString(json_i, "nickname"));
                    if (json_i.has("sn"))
                        i.setAliasName(JsonHelper.getString(json_i, "sn"));
                    if (json_i.has("model"))
                        i.setDescription(JsonHelper.getString(json_i, "model"));
                    if (json_i.has("last_register"))
                        i.setTag(JsonHelper.getString(json_i, "last_register"));
                    if (json_i.has("dcstatus"))
                        i.setControlStateFromCode(JsonHelper.getString(json_i, "dcstatus"));

                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.address = JsonHelper.getString(json_i, "address");
                    deviceInfo.receiver = JsonHelper.getString(json_i, "receiver");
                    deviceInfo.receiverPhone = JsonHelper.getString(json_i, "receiver_phone");
                    deviceInfo.stTime = JsonHelper.getString(json_i, "st_time");
                    deviceInfo.endTime = JsonHelper.getString(json_i, "end_time");
                    deviceInfo.comboId = JsonHelper.getString(json_i, "combo_id");
                    deviceInfo.comboName = JsonHelper.getString(json_i, "combo_name");
                    deviceInfo.oid = JsonHelper.getString(json_i, "oid");
                    deviceInfo.expressId = JsonHelper.getString(json_i, "express_id");
                    deviceInfo.expressName = JsonHelper.getString(json_i, "express_name");

                    // Falls back to the rec_ keys when the primary key yields null; for example,
                    // with no address but a rec_address present, address is filled from
                    // rec_address.
                    if (deviceInfo.address == null) {
                        deviceInfo.address = JsonHelper.getString(json_i, "rec_address");
                    }

                    if (deviceInfo.receiver == null) {
                        deviceInfo.receiver = JsonHelper.getString(json_i, "rec_name");
                    }

                    if (deviceInfo.receiverPhone == null) {
                        deviceInfo.receiverPhone = JsonHelper.getString(json_i, "rec_phone");
                    }

                    // Keyed by contact, so a later element that resolves to an equal contact
                    // replaces the earlier entry.
                    items.put(i, deviceInfo);
                }
            }
        } catch (Exception e) {
            // A failure stops parsing at that element; entries parsed before it are still
            // returned.
            Logger.errorTag(null, e, "retrieveMyDevicesByJson error");
        }
        return items;
    }
}
