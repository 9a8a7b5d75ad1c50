package unnamed;

import android.content.Context;
import android.content.Intent;

import com.telvilix.mhalarm.service.CollectionAlarmService;

/**
 * Starts the app's background collection task (device status and alarm reports) at start-up and
 * stops it at logout.
 */
public final class AppTaskManager {

    private AppTaskManager() {
    }

    public static void start() {
        Context context = AppContext.getContext();
        context.startService(new Intent(context, CollectionAlarmService.class));
    }

    public static void stop() {
        Context context = AppContext.getContext();
        context.stopService(new Intent(context, CollectionAlarmService.class));
    }
}
