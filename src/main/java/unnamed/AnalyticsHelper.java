package unnamed;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * The app's wrapper round the Umeng analytics agent: page resume/pause and custom events.
 */
public final class AnalyticsHelper {

    private AnalyticsHelper() {
    }

    /**
     * Also reports crashes to the analytics service.
     */
    public static void init() {
        MobclickAgent.setCatchUncaughtExceptions(true);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void trackResume(Context context) {
        onResume(context);
    }

    public static void trackPause(Context context) {
        onPause(context);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        MobclickAgent.onEvent(context, eventId, params);
    }
}
