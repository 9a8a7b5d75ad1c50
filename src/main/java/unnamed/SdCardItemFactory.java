/*
 * Builds three storage status items from one usage reading, each with its own generate and restore
 * thresholds (30/25, 50/45, 80/75), and returns them in that order. The fields keep the items from
 * the latest call.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 按使用率阈值创建存储使用情况条目
 */
public final class SdCardItemFactory {

    /**
     * 使用率达到50时产生告警的条目
     */
    private SdCardUsageItem minorItem;
    /**
     * 使用率达到30时产生告警的条目
     */
    private SdCardUsageItem normalItem;
    /**
     * 使用率达到80时产生告警的条目
     */
    private SdCardUsageItem majorItem;

    public final List<ReportEntry> createItems(double totalSize, double usedSize, double usageRate) {
        List<ReportEntry> items = new ArrayList<ReportEntry>();
        normalItem = new SdCardUsageItem(447, totalSize, usedSize, usageRate, 30, 25);
        minorItem = new SdCardUsageItem(448, totalSize, usedSize, usageRate, 50, 45);
        majorItem = new SdCardUsageItem(449, totalSize, usedSize, usageRate, 80, 75);
        items.add(normalItem);
        items.add(minorItem);
        items.add(majorItem);

        return items;
    }

    private final class SdCardUsageItem extends RomStatusItem {

        public SdCardUsageItem(int id, double totalSize, double usedSize, double usageRate, double generateUsageRate, double restoreUsageRate) {
            super(id, totalSize, usedSize, usageRate);
            //使用率达到产生阈值时产生告警，低于恢复阈值时恢复告警
            if (detail.romUsedRate >= generateUsageRate) {
                statusAction = StatusAction.GENERATE;
            } else if (detail.romUsedRate < restoreUsageRate) {
                statusAction = StatusAction.RESTORE;
            }
        }
    }
}
