/*
 * Builds three CPU alarm entries, codes 453, 454 and 455, from one reading; each entry has its own
 * pair of raise and clear limits.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class CpuStatusFactory {

    private CpuThresholdItem
            normalItem,
            warnItem,
            criticalItem;

    public final List<ReportEntry> createItems(
            double cpuUsedRate) {

        List<ReportEntry> items = new ArrayList<>();

        normalItem = new CpuThresholdItem(453,
                cpuUsedRate,
                30.0,
                25.0
        );
        warnItem = new CpuThresholdItem(454,
                cpuUsedRate,
                50.0,
                45.0
        );
        criticalItem = new CpuThresholdItem(455,
                cpuUsedRate,
                80.0,
                75.0
        );
        items.add(normalItem);
        items.add(warnItem);
        items.add(criticalItem);
        return items;
    }

    private final class CpuThresholdItem extends CpuStatusItem {

        private CpuThresholdItem(
                int code,
                double memoryUsedRate,
                double upperLimit,
                double lowerLimit) {
            super(code, memoryUsedRate);
            // The gap between the two limits keeps an alarm from flapping. For a rate of 47, item
            // 453 raises (47 >= 30), item 454 keeps its inherited action (45 <= 47 < 50) and item
            // 455 clears (47 < 75).
            if (this.detail.cpuUsedRate >= upperLimit) {
                statusAction = StatusAction.GENERATE;
            } else if (this.detail.cpuUsedRate < lowerLimit) {
                statusAction = StatusAction.RESTORE;
            }
        }

    }

}
