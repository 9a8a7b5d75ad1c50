// Stand-in for the GCM client helper's broadcast receiver (com.google.android.gcm, not served
// by any registry): hands a received push intent on to the intent service the subclass names.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setComponent(new ComponentName(context.getPackageName(), getGCMIntentServiceClassName(context)));
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            android.util.Log.w("GCMBroadcastReceiver", "cannot start " + intent.getComponent(), e);
        }
    }

    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
