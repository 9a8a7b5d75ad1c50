/*
 * Builds the storage usage report for one status item. The constructor fills a serial number
 * payload and a usage payload holding sizes, rate, a millisecond timestamp and a fixed
 * description, and the two final getters hand those payloads out. The JSON keys come from the
 * SerializedName values, so renaming the Java fields does not change the output.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * sdCard使用信息抽象类
 */
public abstract class AbstractSdCardUsage extends DeviceStatusItem {

    /**
     * 设备固定信息:序列号
     */
    final DeviceInfo deviceInfo = new DeviceInfo();

    /**
     * sdCard使用数据
     */
    final UsageData usageData = new UsageData();

    @Override
    public final ReportData getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public final ReportData getDetail() {
        return usageData;
    }

    final class UsageData extends ReportData {
        @SerializedName(value = "ts")
        String timestamp;
        @SerializedName(value = "description")
        String description;
        @SerializedName(value = "totalSdCardSize")
        double totalSize;
        @SerializedName(value = "usedSdCardSize")
        double usedSize;
        @SerializedName(value = "sdCardUsedRate")
        double usageRate;
    }

    final class DeviceInfo extends ReportData {
        @SerializedName(value = "sn")
        String serialNumber;
    }

    /**
     * Subclass constructors read usageData.usageRate after this runs, so every value is set here
     * first. The timestamp is the construction time as a decimal string.
     */
    public AbstractSdCardUsage(int id, double totalSize, double usedSize, double usageRate) {
        super(id);
        deviceInfo.serialNumber = AppContext.getDeviceId();
        usageData.description = "这是一个sdCard卡存储的使用情况描述,0-30使用率正常，30-50为minor告警，50-80为major告警，80-100为critical告警【需要考虑波动门限值】";
        usageData.timestamp = String.valueOf(System.currentTimeMillis());
        usageData.totalSize = totalSize;
        usageData.usedSize = usedSize;
        usageData.usageRate = usageRate;
    }
}
