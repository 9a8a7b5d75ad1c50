/*
 * Keeps a home-screen widget showing the time the push keeper last received data, and a tap on its
 * image opens SplashActivity. The widget is redrawn on the system's update broadcast and whenever
 * the event bus delivers a heartbeat-recovered event. The remaining lifecycle callbacks only log
 * their arguments. The system may create a new provider object for each broadcast, so a class-wide
 * flag lets only the first instance join the bus.
 */
package cn.com.dormetra.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import cn.com.dormetra.ui.activity.SplashActivity;

import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppContext;
import unnamed.ConfPushManager;
import unnamed.DateFormatter;
import unnamed.Logger;
import unnamed.PushKeeper;
import unnamed.ServiceHolder;

public class MxAppWidgetProvider extends AppWidgetProvider {
	/**
	 * Read and set only under the class lock. Once it is true, later instances skip registration,
	 * so each bus event reaches one subscriber rather than one per instance.
	 */
	private static boolean sRegistered;

	public MxAppWidgetProvider() {
		super();
		// The first instance registers with the event bus so heartbeat recovery events reach
		// onMessageEvent.
		synchronized (MxAppWidgetProvider.class) {
			if (!sRegistered) {
				ServiceHolder.getInstance().getEventBus().register(this);
				sRegistered = true;
			}
		}
	}

	/**
	 * MAIN mode delivers the event on the UI thread, whichever thread posted it.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(PushKeeper.HeartbeatRecoveredEvent e) {
		updateWidget();
	}

	/**
	 * Takes the application context from AppContext rather than a parameter, so it can run from
	 * the bus callback, where no broadcast context is available.
	 */
	private static void updateWidget() {
		Context context = AppContext.getInstance().getApplicationContext();
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_gsk);

		// FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 for this
		// activity, so each redraw installs a fresh one.
		rv.setOnClickPendingIntent(R.id.imgGlobalSettingKeeper, PendingIntent.getActivity(context, 0, new Intent(context, SplashActivity.class), PendingIntent.FLAG_CANCEL_CURRENT));
		rv.setTextViewText(R.id.tvStatus, DateFormatter.format2(ConfPushManager.getInstance().getKeeper().getLastReceiveTime()));

		ComponentName name = new ComponentName(context, MxAppWidgetProvider.class);
		// Updating by ComponentName pushes these views to every placed instance of this widget,
		// not only to the ids passed to onUpdate.
		AppWidgetManager.getInstance(context).updateAppWidget(name, rv);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class dispatches the broadcast to onUpdate, onDeleted and the other callbacks
		// before the intent is logged.
		super.onReceive(context, intent);
		Logger.info(intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Logger.info(appWidgetManager, Arrays.toString(appWidgetIds));
		updateWidget();
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Logger.info();
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Logger.info();
	}

	@Override
	public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
		super.onRestored(context, oldWidgetIds, newWidgetIds);
		Logger.info(Arrays.toString(oldWidgetIds), Arrays.toString(newWidgetIds));
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		Logger.info(appWidgetManager, appWidgetId, newOptions);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		Logger.info(Arrays.toString(appWidgetIds));
	}
}
