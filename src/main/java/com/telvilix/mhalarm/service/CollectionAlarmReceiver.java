package com.telvilix.mhalarm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the hourly alarm CollectionAlarmService schedules ("com.dormetra.mingxin.COLLECTION_ALARM_PARAM")
 * and starts the service again, which runs the collection once more and schedules the next alarm.
 */
public class CollectionAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, CollectionAlarmService.class));
    }
}
