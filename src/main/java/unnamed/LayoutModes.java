/*
 * Holds the two layout modes; each constant adds itself to a static registry when the enum
 * initializes, and values returns them in declaration order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LayoutModes {
    private static ArrayList<LayoutMode> registry = new ArrayList<>();

    public enum LayoutMode {
        MAIN, GRID;

        LayoutMode() {
            registry.add(this);
        }
    }

    public static List<LayoutMode> values() {
        return Arrays.asList(LayoutMode.values());
    }
}
