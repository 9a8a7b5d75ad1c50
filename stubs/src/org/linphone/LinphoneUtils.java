package org.linphone;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;

/*
 * Stand-in for the SIP/media SDK's org.linphone.LinphoneUtils: starts LinphoneService and runs a
 * callback once it is ready.
 */
public final class LinphoneUtils {
    public interface ServiceReadyCallback {
        void call();
    }

    private LinphoneUtils() {
    }

    /**
     * With the service ready, the callback runs at once on the caller's thread; otherwise the
     * service is started and the callback runs on a waiting thread once it is ready. A null
     * callback only starts the service.
     */
    public static void startServiceAndWaitUntilReady(final ServiceReadyCallback callback) {
        if (LinphoneService.isReady()) {
            if (callback != null) {
                callback.call();
            }
            return;
        }
        Context context = ActivityThread.currentApplication();
        context.startService(new Intent(Intent.ACTION_MAIN).setClass(context, LinphoneService.class));
        if (callback == null) {
            return;
        }
        Thread waiter = new Thread("linphone-wait") {
            @Override
            public void run() {
                while (!LinphoneService.isReady()) {
                    try { Thread.sleep(30); } catch (InterruptedException e) { return; } // real time: Robolectric's SystemClock.sleep only moves its clock
                }
                callback.call();
            }
        };
        waiter.setDaemon(true);
        waiter.start();
    }
}
