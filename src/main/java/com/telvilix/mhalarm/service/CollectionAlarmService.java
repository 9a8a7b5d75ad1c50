/*
 * Runs as an unbound background service that samples device health and passes each reading to
 * ReportManager. On creation it joins the event bus and starts two self-repeating tasks for CPU
 * and memory usage. Each start command queues a one-off camera, SD card and ROM check and sets a
 * wake-up broadcast one hour ahead. Login events switch DeviceInfo2's ready flag and may send a
 * stored crash record. onDestroy clears the shared handler queue and leaves the bus.
 */
package com.telvilix.mhalarm.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AlarmOrEventConfig;
import unnamed.CameraItemFactory;
import unnamed.CpuStatusFactory;
import unnamed.CrashEventItemFactory;
import unnamed.DeviceInfo2;
import unnamed.LoginApi;
import unnamed.Logger;
import unnamed.MemoryStatusFactory;
import unnamed.ReportManager;
import unnamed.SdCardItemFactory;
import unnamed.SdCardReportItemFactory;
import unnamed.ServiceHolder;

public class CollectionAlarmService extends Service {

    /**
     * Built with no looper argument, so it binds to the thread running onCreate. Every task,
     * repeating or one-off, runs on that looper.
     */
    private Handler handler;
    /**
     * Created on first use with US symbols, so rates are always rounded to two decimals
     * (half-even) with a dot separator that Double.parseDouble can read back.
     */
    private DecimalFormat formatter;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service works only through start
        // commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // This registration is paired with the unregister in onDestroy. EventBus throws if the
        // same object registers twice, so the call must stay out of onStartCommand.
        ServiceHolder.getInstance().getEventBus().register(this);
        DeviceInfo2.getInstance().setContext(getApplicationContext());

        // The first runs come 20 s (CPU) and 10 s (memory) after creation, and each task then
        // reschedules itself.
        if (handler == null)
            handler = new Handler();
        // cpu 报警项20秒
        handler.postDelayed(cpuUsageTask, 20 * 1000);
        // memory 报警项4分钟
        handler.postDelayed(memoryUsageTask, 10 * 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // 设置定时
        String date2 = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        Logger.debug(CollectionAlarmService.class.getSimpleName(), "onStartCommand-----entry---date=" + date2);
        // Locale.CHINA fixes how the yyyyMMdd digits are written. When the year reads 1970 or 2014
        // the one-off checks are skipped, but the hourly alarm below is still set.
        if (!date2.startsWith("1970") && (!date2.startsWith("2014"))) {

            // The check runs 15 s after each start command, so several starts inside that window
            // queue several checks.
            if (handler == null)
                handler = new Handler();
            // 摄像头 、 sd 卡 、 rom 报警项
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 摄像头
                    DeviceInfo2.getInstance().checkCameraState(new DeviceInfo2.CameraStateListener() {
                        @Override
                        public void onCameraResult(String product, boolean isNormal) {
                            "M4".equals(product);
                            Logger.debug(getClass().getSimpleName(), "isCameraNormal=json---" + isNormal + " productType=" + product);
                            // The camera result comes through a callback, so this report may be
                            // sent after the SD and ROM reports below.
                            ReportManager.getInstance()
                                    .report(new CameraItemFactory().createItems(isNormal));
                        }
                    });

                    // Index 0 is used as the total and index 1 as the free amount, so used equals
                    // total minus free.
                    double[] sdCard = DeviceInfo2.getInstance().getSDCardMemoryM();
                    double last = Double.parseDouble(String.valueOf(sdCard[0]));
                    double first = Double.parseDouble(String.valueOf(sdCard[1]));
                    // For example, total 32000 and free 8000 give (32000-8000)/32000*100 = 75.0,
                    // which is formatted as "75.00" and parsed back to 75.0. A usage of two thirds
                    // gives 66.666..., which becomes 66.67.
                    final double memoryUsedRate = (last - first) / last * 100;
                    if (formatter == null) {
                        formatter = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    }
                    // Formatting and then parsing rounds the value to two decimals while keeping a
                    // double for the report factory.
                    double sdCardUsedRate = Double.parseDouble(formatter.format(memoryUsedRate));

                    Logger.debug(getClass().getSimpleName(), "SDCardUsedRate=json---" + sdCardUsedRate);
                    ReportManager.getInstance()
                            .report(new SdCardReportItemFactory().createItems(last, last - first, sdCardUsedRate));

                    // Internal storage goes through the same calculation and is reported with its
                    // total, used amount and rounded rate through SdCardItemFactory.
                    double[] romCard = DeviceInfo2.getInstance().getROMMemoryM();

                    final double last1 = Double.parseDouble(String.valueOf(romCard[0]));
                    final double first1 = Double.parseDouble(String.valueOf(romCard[1]));
                    final double memoryUsedRate1 = (last1 - first1) / last1 * 100;
                    if (formatter == null) {
                        formatter = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    }
                    double romUsedRate = Double.parseDouble(formatter.format(memoryUsedRate1));

                    Logger.debug(getClass().getSimpleName(), "romUsedRate=json---" + romUsedRate);
                    ReportManager.getInstance()
                            .report(new SdCardItemFactory().createItems(last1, last1 - first1, romUsedRate));

                }
            }, 15 * 1000);
        }
        // 1小时后再次触发采集
        long intendAlarmTime = 60 * 60 * 1000 + System.currentTimeMillis();
        // A broadcast with this action is sent one hour after each start command.
        Intent i = new Intent("com.dormetra.mingxin.COLLECTION_ALARM_PARAM");
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending broadcast, so
        // repeated starts keep one pending alarm rather than stacking them.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the wall-clock time. From API 19 on, AlarmManager.set is
        // inexact, so delivery may come later.
        if (Build.VERSION.SDK_INT >= 19) {
            am.set(AlarmManager.RTC_WAKEUP, intendAlarmTime, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, intendAlarmTime, pi);
        }

        // Returns the base Service restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Requests CPU usage asynchronously and reports it from the callback, then reposts itself
     * every 20 s until onDestroy clears the handler queue.
     */
    private Runnable cpuUsageTask = new Runnable() {
        @Override
        public void run() {
            DeviceInfo2.getInstance().requestCpuUsage(new DeviceInfo2.CpuUsageListener() {


                @Override
                public void onCpuUsage(double userUsage) {
                    Logger.debug(getClass().getSimpleName(), "cpuUsedRate=json---" + userUsage);
                    ReportManager.getInstance()
                            .report(new CpuStatusFactory().createItems(userUsage));
                }
            });
            if (handler == null)
                handler = new Handler();
            // The task is rescheduled whether or not the usage callback has fired yet.
            handler.postDelayed(this, 20 * 1000);
        }
    };

    /**
     * Works out RAM usage: total 2048 MB with 512 MB free gives 1536 MB used and a rate of 75.0.
     * The task then reposts itself every 4 minutes.
     */
    private Runnable memoryUsageTask = new Runnable() {

        @Override
        public void run() {

            final double memoryTotal = DeviceInfo2.getInstance().getTotalMemoryMb();
            final double memoryFree = DeviceInfo2.getInstance().getAvailableMemoryMb();
            final double memoryUsed = memoryTotal - memoryFree;
            final double memoryUsedRate = (memoryUsed / memoryTotal) * 100;

            if (formatter == null) {
                formatter = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
            }

            double rate = Double.parseDouble(formatter.format(memoryUsedRate));

            Logger.debug(getClass().getSimpleName(), "memoryUsedRate=json---" + rate);
            ReportManager.getInstance()
                    .report(new MemoryStatusFactory().createItems(memoryTotal, memoryUsed, rate));

            if (handler == null)
                handler = new Handler();
            handler.postDelayed(this, 4 * 60 * 1000);
        }
    };

    /**
     * POSTING mode runs this on the thread that posted the login event. When logged in, it marks
     * DeviceInfo2 ready, and if the stored flag says no crash has been reported yet, it sends the
     * saved exception type and stack trace. A missing flag counts as already reported. On logout
     * it clears the ready flag, and any other state changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(LoginApi.LoginStatusEvent event) {

        if (ServiceHolder.getInstance().getConferenceService().isLoggedIn()) {

            boolean isReported = AlarmOrEventConfig.getInstance().isReported.get(true);
            DeviceInfo2.getInstance().setReady(true);
            Logger.debug(CollectionAlarmService.class.getSimpleName(), "isReported----" + isReported);
            // 没有上报崩溃日志
            if (!isReported) {
                // 还没有上报
                boolean uiExceptionType = AlarmOrEventConfig.getInstance().uiExceptionType.get(false);
                String exceptionType = AlarmOrEventConfig.getInstance().exceptionType.get("");
                String exceptionStackTrace = AlarmOrEventConfig.getInstance().exceptionStackTrace.get("");
                ReportManager.getInstance().report(new CrashEventItemFactory().createItems(uiExceptionType, exceptionType, exceptionStackTrace));
            }
        } else if (ServiceHolder.getInstance().getConferenceService().isLoggedOut()) {
            DeviceInfo2.getInstance().setReady(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing null removes every pending runnable, which stops both repeating tasks and
            // any one-off check still queued.
            handler.removeCallbacksAndMessages(null);
        }

        // Pairs with the registration in onCreate, so the destroyed service no longer receives
        // login events.
        ServiceHolder.getInstance().getEventBus().unregister(this);
    }
}
