/*
 * Wraps one camera reading in a concrete CameraStatusItem and returns it as a one-element list;
 * each call replaces the item held in cameraItem.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class CameraItemFactory {

    private CameraStatusItem cameraItem;

    public final List<ReportEntry> createItems(boolean isCameraNormal) {
        List<ReportEntry> items = new ArrayList<>();
        cameraItem = new CameraStatusImpl(isCameraNormal);
        items.add(cameraItem);
        return items;
    }

    final class CameraStatusImpl extends CameraStatusItem {

        public CameraStatusImpl(boolean isCameraNormal) {
            super(isCameraNormal);
        }
    }

}
