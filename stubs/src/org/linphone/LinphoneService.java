package org.linphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/*
 * Stand-in for the SIP/media SDK's org.linphone.LinphoneService: the Android service that the
 * app starts and waits for; while it runs, LinphoneManager holds the core.
 */
public class LinphoneService extends Service {
    private static volatile LinphoneService instance;

    /** Posted on LinphoneManager.getEventBus() once the service is ready. */
    public static class Event_serviceCreated {
    }

    /** Posted when media stop arriving; the stand-in has no media and posts none. */
    public static class Event_mediaTimeout {
    }

    public static boolean isReady() {
        return instance != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LinphoneManager.createAndStart(this);
        instance = this;
        LinphoneManager.getEventBus().post(new Event_serviceCreated());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        LinphoneManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
