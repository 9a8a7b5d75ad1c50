/*
 * Builds three memory alarm entries, codes 444, 445 and 446, from one reading. Only the used rate
 * decides each entry's status action; the total and used sizes are passed through to the detail.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class MemoryStatusFactory {

    private MemoryThresholdItem
            normalItem,
            warnItem,
            criticalItem;

    /**
     * The rate is compared directly with limits such as 30 and 80, so it must be on that scale. A
     * rate of 0.47 instead of 47 would fall below every lower limit and clear all three entries.
     */
    public final List<ReportEntry> createItems(
            double totalMemorySize,
            double usedMemorySize,
            double memoryUsedRate) {

        List<ReportEntry> items = new ArrayList<>();

        normalItem = new MemoryThresholdItem(444,
                totalMemorySize,
                usedMemorySize,
                memoryUsedRate,
                30.0,
                25.0
        );
        warnItem = new MemoryThresholdItem(445,
                totalMemorySize,
                usedMemorySize,
                memoryUsedRate,
                50.0,
                45.0
        );
        criticalItem = new MemoryThresholdItem(446,
                totalMemorySize,
                usedMemorySize,
                memoryUsedRate,
                80.0,
                75.0
        );
        items.add(normalItem);
        items.add(warnItem);
        items.add(criticalItem);
        return items;
    }

    private final class MemoryThresholdItem extends MemoryStatusItem {

        public MemoryThresholdItem(
                int code,
                double totalMemorySize,
                double usedMemorySize,
                double memoryUsedRate,
                double upperLimit,
                double lowerLimit) {
            super(code, totalMemorySize, usedMemorySize, memoryUsedRate);
            // For a rate of 82 all three entries raise. For 27, item 444 keeps its inherited
            // action and the other two clear.
            if (this.detail.memoryUsedRate >= upperLimit) {
                statusAction = StatusAction.GENERATE;
            } else if (this.detail.memoryUsedRate < lowerLimit) {
                statusAction = StatusAction.RESTORE;
            }
        }

    }

}
