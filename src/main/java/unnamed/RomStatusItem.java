/*
 * Abstract storage status entry shaped like the memory item: the device id goes in the device
 * info, and total, used, used rate and a creation timestamp go in the detail.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public abstract class RomStatusItem extends DeviceStatusItem {

    final RomDeviceInfo deviceInfo = new RomDeviceInfo();

    final RomStatusDetail detail = new RomStatusDetail();

    @Override
    public final ReportData getDeviceInfo() {
        return deviceInfo;
    }

    public RomStatusItem(int code, double romTotal, double romUsed, double romUsedRate) {
        // Unlike the camera and threshold items, nothing here sets statusAction, so its value
        // comes from DeviceStatusItem or from a subclass.
        super(code);
        deviceInfo.serialNumber = AppContext.getDeviceId();
        detail.description = "这是一个Rom内部存储的使用情况描述,0-30使用率正常，30-50为minor告警，50-80为major告警，80-100为critical告警【需要考虑波动门限值】";
        // Epoch milliseconds as a string, taken at construction rather than at upload.
        detail.ts = String.valueOf(System.currentTimeMillis());
        detail.romTotal = romTotal;
        detail.romUsed = romUsed;
        detail.romUsedRate = romUsedRate;
    }

    @Override
    public final ReportData getDetail() {
        return detail;
    }

    final class RomDeviceInfo extends ReportData {
        @SerializedName(value = "sn")
        String serialNumber;
    }
    /**
     * rom使用情况
     */
    final class RomStatusDetail extends ReportData {
        @SerializedName(value = "description")
        String description;

        @SerializedName(value = "ts")
        String ts;

        @SerializedName(value = "romTotal")
        double romTotal;

        @SerializedName(value = "romUsed")
        double romUsed;

        @SerializedName(value = "romUsedRate")
        double romUsedRate;
    }

}
