/*
 * Abstract CPU status entry that stores the reading and a creation timestamp in its detail, and
 * the device id in its device info. Subclasses decide the status action from detail.cpuUsedRate.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * CPU状态
 * 携带数据：{@link CpuStatusItem#deviceInfo}，{@link CpuStatusItem#detail}
 */
public abstract class CpuStatusItem extends DeviceStatusItem {

    final CpuDeviceInfo deviceInfo = new CpuDeviceInfo();

    final CpuStatusDetail detail = new CpuStatusDetail();

    @Override
    public final ReportData getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * The code goes to the DeviceStatusItem constructor; the factory passes 453 to 455.
     */
    public CpuStatusItem(int code, double cpuUsedRate) {
        super(code);
        deviceInfo.serialNumber = AppContext.getDeviceId();
        detail.description = "这是一个cpu的使用情况描述,0-30使用率正常，30-50为minor告警，50-80为major告警，80-100为critical告警【需要考虑波动门限值】";
        // Epoch milliseconds as a string, fixed at construction.
        detail.ts = String.valueOf(System.currentTimeMillis());
        detail.cpuUsedRate = cpuUsedRate;
    }

    @Override
    public final ReportData getDetail() {
        return detail;
    }

    final class CpuDeviceInfo extends ReportData {
        @SerializedName(value = "sn")
        String serialNumber;
    }
    /**
     * cpu使用情况
     */
    final class CpuStatusDetail extends ReportData {
        @SerializedName(value = "description")
        String description;

        @SerializedName(value = "ts")
        String ts;

        @SerializedName(value = "cpuUsedRate")
        double cpuUsedRate;
    }

}
