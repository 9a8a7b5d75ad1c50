/*
 * Wraps crash details into a new CrashEvent and returns it as the only entry of a new list,
 * keeping the latest event in a field.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * crash事件条目工厂
 */
public final class CrashEventItemFactory {

    private CrashEvent crashEvent;

    public final List<ReportEntry> createItems(boolean isUIExceptionType, String exceptionType, String exceptionStackTrace) {
        List<ReportEntry> items = new ArrayList<ReportEntry>();
        crashEvent = new CrashEvent(isUIExceptionType, exceptionType, exceptionStackTrace);
        items.add(crashEvent);
        return items;
    }
}
