/*
 * Keeps the app's process running with foreground priority. onCreate promotes the service with
 * notification id 17, and on API 18 and later it also starts InnerService. InnerService takes the
 * same id, then after 100 ms leaves the foreground and cancels id 17. onStartCommand asks the
 * system to recreate the service after a kill, and onDestroy starts it again.
 */
package cn.com.dormetra;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class ForegroundLocationService extends Service {

	private static final String TAG = ForegroundLocationService.class
			.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "ForegroundLiveService");
        // Below API 18 an empty Notification is used and InnerService is not started.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(17, new Notification());
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.drawable.stat_notify_call);
            builder.setContentText("明信正在运行");
            builder.setShowWhen(false);
            startForeground(17, builder.build());
            startService(new Intent(this, InnerService.class));
        }
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY makes the system recreate the service after killing it, then call
		// onStartCommand with a null intent.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Starts this same service again while it is being destroyed.
		startService(new Intent(this, ForegroundLocationService.class));
	}

	public static class InnerService extends Service {

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			super.onCreate();
			Log.d(TAG, "InnerService");
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.drawable.stat_notify_call);
            builder.setContentText("明信正在运行");
            builder.setShowWhen(false);

            startForeground(17, builder.build());
            // The Handler is created in onCreate on the main thread, so the runnable runs on the
            // main looper about 100 ms after startForeground.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopForeground(true);

                    NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNM.cancel(17);
                    stopSelf();
                }
            }, 100);

		}
	}

}
