/*
 * Camera status entry that fills its device info and detail once, at construction. The getters
 * return those same two objects, which AlarmEventUpload places into keys and general.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * 摄像头状态类型ID：456
 * 携带数据：{@link CameraStatusItem#deviceInfo}，{@link CameraStatusItem#detail}
 */
public abstract class CameraStatusItem extends DeviceStatusItem {
    /**
     * 摄像头状态上报deviceInfo携带信息
     */
    final CameraDeviceInfo deviceInfo = new CameraDeviceInfo();

    final CameraStatusDetail detail = new CameraStatusDetail();

    @Override
    public final ReportData getDeviceInfo() {
        return deviceInfo;
    }

    public CameraStatusItem(boolean isCameraNormal) {
        super(456);
        deviceInfo.serialNumber = AppContext.getDeviceId();
        detail.description = "这是一个摄像头的使用情况,true代表摄像头正常使用，false代表摄像头异常";
        // The timestamp is epoch milliseconds as a string, taken when the item is built, not when
        // it is sent.
        detail.ts = String.valueOf(System.currentTimeMillis());
        detail.cameraNormal = isCameraNormal;
        // A normal camera restores the alarm and a faulty one raises it; unlike the threshold
        // items, there is no case that leaves the action untouched.
        statusAction = isCameraNormal ? StatusAction.RESTORE : StatusAction.GENERATE;
    }

    @Override
    public final ReportData getDetail() {
        return detail;
    }
    /**
     * 摄像头使用情况
     */
    final class CameraStatusDetail extends ReportData {
        @SerializedName(value = "description")
        String description;

        @SerializedName(value = "ts")
        String ts;

        @SerializedName(value = "isCameraNormal")
        boolean cameraNormal;
    }

    final class CameraDeviceInfo extends ReportData {
        @SerializedName(value = "sn")
        private String serialNumber;
    }

}
