/*
 * Turns one queued report entry into a JSON POST request: device-status entries become alarms, and
 * every other entry becomes an event. The constructor fills the annotated fields, and buildBody
 * serializes this object through Gson into the body. The callback field passes the server's answer
 * to the entry's own callback and to ReportManager. On failure the entry is put back on EventQueue
 * so it can be sent again.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import okhttp3.RequestBody;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public final class AlarmEventUpload extends JsonRequest {

    @SerializedName(value = "alarmID")
    final String alarmId;

    @SerializedName(value = "eventID")
    final String eventId;

    @SerializedName(value = "keys")
    final List<ReportData> keys;

    @SerializedName(value = "general")
    final List<ReportData> general;

    @SerializedName(value = "type")
    DeviceStatusItem.StatusAction type = null;

    @SerializedName(value = "deviceID")
    String deviceId;

    @SerializedName(value = "deviceType")
    String deviceType;

    @SerializedName(value = "osVersion")
    String osVersion;

    @SerializedName(value = "version")
    String version;

    /**
     * Marked transient, so Gson's default rules keep it out of the JSON; getName, getPath and the
     * response callback read it later.
     */
    private final transient ReportEntry reportItem;

    public AlarmEventUpload(ReportEntry item) {
        super(null);
        reportItem = item;
        // Alarms carry the id in alarmID, plus the status action and detail; events carry it in
        // eventID and leave type and general unset.
        if (item instanceof DeviceStatusItem) {
            DeviceStatusItem statusEntry = (DeviceStatusItem) item;
            alarmId = String.valueOf(item.getId());
            eventId = null;
            type = statusEntry.getStatusAction();
            general = new ArrayList<>();
            general.add(statusEntry.getDetail());
        } else {
            alarmId = null;
            eventId = String.valueOf(item.getId());
            general = null;
        }

        // Both kinds send exactly one element in keys: the item's device info.
        keys = new ArrayList<>();
        keys.add(item.getDeviceInfo());

        this.deviceId = AppContext.getDeviceId();
        this.deviceType = Defaults.isStb() ? "STB" : "ANDROID";
        DeviceInfo2.getInstance();
        // SDK_INT is sent as a string, so level 30 becomes "30".
        this.osVersion = "" + Build.VERSION.SDK_INT;
        this.version = DeviceInfo2.getInstance().getAppVersion();
    }

    /**
     * Name and path use the same type test as the constructor, so a DeviceStatusItem always goes
     * to /dm/alarm and anything else to /dm/event.
     */
    @Override
    public String getName() {
        return reportItem instanceof DeviceStatusItem
                ? "dm.alarm"
                : "dm.event";
    }

    @Override
    public String getPath() {
        return reportItem instanceof DeviceStatusItem
                ? "/dm/alarm"
                : "/dm/event";
    }

    @Override
    public Boolean getPriority() {
        return false;
    }

    /**
     * Starts from an empty object, so the body holds only what addDefaultParams merges in, which
     * is this object's own serialized fields.
     */
    @Override
    public RequestBody buildBody() {
        JsonObject payload = new JsonObject();
        addDefaultParams(payload);
        return RequestBody.create(JSON_MEDIA_TYPE, payload.toString());
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public boolean isListenerCancelled() {
        return true;
    }

    @Override
    public ResponseListener getListener() {
        return callback;
    }

    @Override
    protected boolean addParams(JsonObject payload) {
        addDefaultParams(payload);
        return true;
    }

    @Override
    protected void addDefaultParams(JsonObject payload) {
        JsonHelper.mergeObjects(payload, (JsonObject) gson.toJsonTree(this));
    }

    /**
     * 上报数据的回调函数
     */
    private ResponseListener callback = new ObjectResultHandler(false) {
        @Override
        public void onSuccess(JsonObject result) {
            // The entry's own callback is optional; ReportManager is notified in both paths
            // whether or not that callback is set.
            RequestCallbacks<JsonObject, JsonObject> callback = reportItem.getCallback();
            if (callback != null) {
                callback.onSuccess(result);
            }
            ReportManager.getInstance().onUploadSuccess();
        }

        @Override
        public void onFailure(int statusCode, JsonObject result) {
            RequestCallbacks<JsonObject, JsonObject> callback = reportItem.getCallback();
            if (callback != null) {
                callback.onFailure(statusCode, result);
            }

            //因为上报失败，将上报数据重新加入到数据缓冲区内
            EventQueue.getInstance().offer(reportItem);

            ReportManager.getInstance().onUploadFailure();

        }
    };

}
