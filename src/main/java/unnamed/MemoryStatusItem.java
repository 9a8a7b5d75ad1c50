/*
 * Abstract memory status entry. It copies total size, used size and used rate into its detail
 * along with a creation timestamp, and puts the device id into its device info; subclasses set the
 * status action.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * memory状态
 * 携带数据：{@link MemoryStatusItem#deviceInfo}，{@link MemoryStatusItem#detail}
 */
public abstract class MemoryStatusItem extends DeviceStatusItem {

    final MemoryDeviceInfo deviceInfo = new MemoryDeviceInfo();

    final MemoryStatusDetail detail = new MemoryStatusDetail();

    @Override
    public final ReportData getDeviceInfo() {
        return deviceInfo;
    }

    public MemoryStatusItem(int code, double totalMemorySize, double usedMemorySize, double memoryUsedRate) {
        super(code);
        deviceInfo.serialNumber = AppContext.getDeviceId();
        detail.description = "这是一个menory内存的使用情况描述,0-30使用率正常，30-50为minor告警，50-80为major告警，80-100为critical告警【需要考虑波动门限值】";
        // Epoch milliseconds as a string, fixed when the item is built.
        detail.ts = String.valueOf(System.currentTimeMillis());
        detail.totalMemorySize = totalMemorySize;
        detail.usedMemorySize = usedMemorySize;
        detail.memoryUsedRate = memoryUsedRate;
    }

    @Override
    public final ReportData getDetail() {
        return detail;
    }

    final class MemoryDeviceInfo extends ReportData {
        @SerializedName(value = "sn")
        String serialNumber;
    }
    /**
     * memory使用情况
     */
    final class MemoryStatusDetail extends ReportData {
        @SerializedName(value = "description")
        String description;

        @SerializedName(value = "ts")
        String ts;

        /**
         * The JSON keys come from the annotations, including the lowercase m in totalmemorySize
         * and usedmemorySize, so renaming the Java fields does not change what the server
         * receives.
         */
        @SerializedName(value = "totalmemorySize")
        double totalMemorySize;

        @SerializedName(value = "usedmemorySize")
        double usedMemorySize;

        @SerializedName(value = "memoryUsedRate")
        double memoryUsedRate;
    }

}
