/*
 * Handles a broadcast whose action equals a fixed string by asking the system for up to 200
 * running services and checking them for one whose class name equals another fixed string; it
 * returns early at the first match and otherwise does nothing further.
 */
package cn.com.dormetra;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.utils.Log;

import java.util.List;

public class StartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent != null && "".equals(intent.getAction())) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(200);
            // A null or empty service list skips the loop entirely.
            if (list != null && list.size() > 0) {

                Log.d("StartServiceReceiver", "list.size======" + list.size());
                for (int i = 0; i < list.size(); i++) {
                    ActivityManager.RunningServiceInfo info = list.get(i);
                    ComponentName serviceName = info.service;
                    if (serviceName != null && "".equals(serviceName.getClassName().toString())) {
                        return;
                    }
                }
            }
        }

    }

}
