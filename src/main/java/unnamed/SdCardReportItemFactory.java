/*
 * Creates three storage usage reports from one reading, each with a generate threshold and a lower
 * restore threshold (30/25, 50/45, 80/75), and returns them in that order in a new list. Each
 * report decides its own status action in its constructor, and the fields hold the reports from
 * the latest call.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测sdcard使用情况工厂类
 */
public final class SdCardReportItemFactory {

    /**
     * 使用率达到50时产生告警的上报信息
     */
    private SdCardUsageReport minorReport;
    /**
     * 使用率达到30时产生告警的上报信息
     */
    private SdCardUsageReport normalReport;
    /**
     * 使用率达到80时产生告警的上报信息
     */
    private SdCardUsageReport majorReport;

    /**
     * 创建上传sdcard的实例列表
     * @param totalSize 总存储大小
     * @param usedSize  已使用大小
     * @param usageRate 使用率
     * @return 返回sdcard数组上报信息
     */
    public final List<ReportEntry> createItems(double totalSize, double usedSize, double usageRate) {
        List<ReportEntry> items = new ArrayList<ReportEntry>();
        normalReport = new SdCardUsageReport(450, totalSize, usedSize, usageRate, 30, 25);
        minorReport = new SdCardUsageReport(451, totalSize, usedSize, usageRate, 50, 45);
        majorReport = new SdCardUsageReport(452, totalSize, usedSize, usageRate, 80, 75);
        items.add(normalReport);
        items.add(minorReport);
        items.add(majorReport);

        return items;
    }

    private final class SdCardUsageReport extends AbstractSdCardUsage {

        /**
         * 创建上传sdcard使用信息对象
         * @param totalSize 总存储大小
         * @param usedSize  已使用大小
         * @param usageRate 使用率
         * @param minorThreshold  产生告警的门限
         * @param normalThreshold 恢复告警的门限
         */
        public SdCardUsageReport(int id, double totalSize, double usedSize, double usageRate, double minorThreshold, double normalThreshold) {
            super(id, totalSize, usedSize, usageRate);
            //使用率达到产生门限时产生告警，低于恢复门限时恢复告警
            if (usageData.usageRate >= minorThreshold) {
                statusAction = StatusAction.GENERATE;
            } else if (usageData.usageRate < normalThreshold) {
                statusAction = StatusAction.RESTORE;
            }
        }
    }
}
