/*
 * Background service for SIP and connectivity keep-alive. It keeps two self-renewing RTC wake-up
 * alarms, one every 30 minutes and one every 30 seconds, whose actions onStartCommand handles. It
 * refreshes the conference token from a TickScheduler task and tracks heartbeat, WAN and SIP
 * registration health. Heartbeat and SIP state combine into serviceOk, and a change there, a WAN
 * flip or a connectivity broadcast calls broadcastNetworkStatus, which checks the WAN and
 * publishes a status code through the application. onCreate registers the listener, receiver,
 * EventBus subscriber and task that onDestroy removes again.
 */
package cn.com.dormetra;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import cn.com.dormetra.entity.FsServer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import junit.framework.Assert;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneSimpleListener;
import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneCore;

import unnamed.DeviceInfo;
import com.google.gson.JsonObject;
import unnamed.GlobalState;
import unnamed.HttpApi;
import unnamed.Logger;
import unnamed.NetworkResult;
import unnamed.PreferenceStore;
import unnamed.RequestCallbacks;
import unnamed.AnalyticsHelper2;
import unnamed.ServiceHolder;
import unnamed.SessionHolder;
import unnamed.FsServerManager;
import unnamed.ThreadUtils;
import unnamed.TickScheduler;

/**
 * 后台服务：保活定时、SIP注册状态与网络状态监听
 */
public class MxService extends Service implements
        LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener {
    /**
     * Wall-clock milliseconds of the pending 30-minute alarm. The initial 0 makes the first
     * scheduleKeepAlive call always arm one.
     */
    long keepAliveAlarmTime = 0;//下一次保活闹钟的时间
    /**
     * Wall-clock milliseconds of the pending 30-second SIP NAT alarm. It starts at 0, so onCreate
     * always arms the first one.
     */
    long sipNatAlarmTime = 0;
    /**
     * Created lazily on the first retry and cancelled in onDestroy, which drops any retry task
     * still pending.
     */
    private Timer retryTimer;//sip重试定时器

    /**
     * 刷新凭证定时器</p>
     */
    TickScheduler.TimedTask refreshTokenTask = new TickScheduler.TimedTask("refreshToken",
            TickScheduler.ThreadMode2.MAIN_THREAD, 0, 30 * 60) {
        // Takes a 90-second partial wake lock and releases it from whichever refresh callback
        // fires. When a refresh is already running, no callback is registered and the lock lasts
        // until its timeout.
        @Override
        public void execute() {
            final PowerManager.WakeLock wakeLock;
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (pm != null) {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "MingXin");
                wakeLock.acquire(90 * 1000);
                // With reference counting off, a single release call frees the lock however many
                // times it was acquired.
                wakeLock.setReferenceCounted(false);
            } else {
                wakeLock = null;
            }
            Logger.info();
            // This guard keeps two token refreshes from overlapping.
            if (!ServiceHolder.getInstance().getConferenceService().isRefreshingToken()) {
                ServiceHolder
                        .getInstance()
                        .getConferenceService()
                        .refreshToken(new RequestCallbacks.ResultCallback() {

                            @Override
                            public void onSuccess(JsonObject payload) {
                                super.onSuccess((JsonObject) payload);
                                if (wakeLock != null) {
                                    wakeLock.release();
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, JsonObject payload) {
                                super.onFailure(errorCode, (JsonObject) payload);
                                if (wakeLock != null) {
                                    wakeLock.release();
                                }
                            }
                        });
            }
        }
    };
    /**
     * 网络状态监听广播</p>
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every connectivity change, and every app-defined netchange broadcast, re-runs the
            // full WAN check and status broadcast.
            broadcastNetworkStatus();

        }
    };
    /**
     * Combined with sipConnected into serviceOk. It starts true, so the first unhealthy report
     * counts as a change.
     */
    private boolean heartbeatOk = true;    // 心跳是否正常
    private boolean wanOk = true;        // 外网是否正常
    /**
     * Counts failures in a row while wanOk is true; a success resets it, so the third failure in a
     * row marks the WAN down.
     */
    private int wanErrCount = 0;        // 外网请求失败计数，达到阈值才置为wanOk = false
    /**
     * Starts true, so the first loss of SIP connectivity is seen as a transition.
     */
    private boolean sipConnected = true;    // SIP是否已连接
    /**
     * Holds the last combined value, so broadcasts happen only when heartbeatOk && sipConnected
     * actually flips.
     */
    private boolean serviceOk = true;        // 服务是否正常
    /**
     * Counts consecutive failed registrations. updateRegisterResult uses it to decide when SIP
     * counts as down.
     */
    private int sipFailCount;
    /**
     * These three counters are only logged; being static, they keep counting across service
     * instances in the same process.
     */
    private static int registeredCount = 0;
    private static int registeringCount = 0;
    private static int registerFailCount = 0;
    /**
     * Ensures at most one server-switch retry task is pending at a time. It is cleared when the
     * task finishes or when the network is unreachable.
     */
    private boolean retryScheduled = false;

    /**
     * 服务创建</p>
     */
    @Override
    public void onCreate() {
        // Both alarms are armed before anything else, so the wake-up chains exist even if a later
        // step fails.
        Logger.warn("onCreate");
        scheduleSipNatAlive();
        scheduleKeepAlive();
        super.onCreate();
        Logger.debug(new DeviceInfo(this).describe());
        //启动电话服务
        if (ServiceHolder.getInstance().getConferenceService().isLoggedIn()) {
            PhoneCallApplication.ensureCallServiceRegistered();
        }
        LinphoneUtils.startServiceAndWaitUntilReady(null);
        LinphoneManager.removeListener(this);
        LinphoneManager.addListener(this);
        //注册网络监听
        IntentFilter i = new IntentFilter();
        // The receiver also listens for the app's own netchange action besides system connectivity
        // changes.
        i.addAction("com.dormetra.mingxin.netchange");
        i.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//网络数据切换
        registerReceiver(networkReceiver, i);

        //注册事件
        ServiceHolder.getInstance().getEventBus().register(this);
        // Paired with removeTask in onDestroy, so the refresh task lives exactly as long as this
        // service.
        TickScheduler.getInstance().addTask(refreshTokenTask);
    }

    /**
     * 服务销毁</p>
     */
    @Override
    public void onDestroy() {
        // Undoes each registration made in onCreate, so that a destroyed instance receives no more
        // events, broadcasts or ticks.
        super.onDestroy();
        Logger.warn();
        LinphoneManager.removeListener(this);
        unregisterReceiver(networkReceiver);
        //去注册事件
        ServiceHolder.getInstance().getEventBus().unregister(this);
        TickScheduler.getInstance().removeTask(refreshTokenTask);
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
    }

    /**
     * 服务启动命令</p>
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Logger.debug(intent, flags, startId);
        // A null intent or missing action becomes an empty string, which falls through to the last
        // branch.
        String action = intent != null && intent.getAction() != null ? intent
                .getAction() : "";

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // 唤醒手机
        final PowerManager.WakeLock wakeLock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "MingXin");
        // Every command gets a 90-second wake lock. The keep-alive branch never releases it, so
        // there it expires on its own after 90 seconds.
        wakeLock.acquire(90 * 1000);
        wakeLock.setReferenceCounted(false);

        if (action.equals(Intent.ACTION_TIME_CHANGED)
                || action.equals(Intent.ACTION_BOOT_COMPLETED)
                || action.equals("cn.com.dormetra.service.keepAliveTimer")) {
            // The 30-minute alarm sends this same action, so each firing re-arms the next one.
            // After a clock change or a boot, scheduleKeepAlive re-arms it against the new
            // wall-clock time.
            scheduleKeepAlive();
        } else if (action.equals("cn.com.homedoorbroadcast.logStatusChanged")) {
            //释放锁
            wakeLock.release();
        } else if (action.equals("cn.com.dormetra.service.keepSipNatAliveTimer")) {
            /**
             * 每隔30s唤醒轮寻sip的nat端口映射是否有效保活穿越</p>
             */
            PreferenceStore.saveSipAliveTime();
            // scheduleSipNatAlive is called only here and in onCreate. When Linphone is not
            // instantiated, or the sleep is interrupted, the 30-second chain stops until the
            // service is created again.
            if (LinphoneManager.isInstanciated()) {
                //轮寻
                ThreadUtils.post(new Runnable() {
                    public void run() {
                        try {
                            // One iterate call processes pending SIP work. The 2-second wait then
                            // runs before the next alarm is set and before the finally block
                            // releases the wake lock.
                            LinphoneManager.getLc().iterate();
                            Thread.sleep(2 * 1000);
                            scheduleSipNatAlive();
                        } catch (InterruptedException e) {
                            Logger.errorThrowable("Cannot sleep for 2s", e);
                        } finally {
                            wakeLock.release();
                        }
                    }
                });

            } else {
                wakeLock.release();
            }
        } else {
            // Only an empty action is expected here. junit's assertTrue throws
            // AssertionFailedError for any other action, which happens before the release below.
            Assert.assertTrue(action.length() == 0);
            wakeLock.release();
        }
        // Unlike ForegroundLocationService, this service is not recreated automatically after
        // being killed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.warn("onBind");
        // LocalBinder has no members, so a bound client gets no handle to the service itself.
        return new LocalBinder();
    }

    /**
     * 心跳定时，程序保活</p>
     */
    private void scheduleKeepAlive() {
        long now = System.currentTimeMillis();
        // The alarm is re-armed when it is already due or lies 30 minutes or more ahead. For
        // example, if the clock is set back 2 hours, the alarm is 2 h 30 min away, so it is
        // replaced by one at now + 30 min. An alarm due in 10 minutes is left alone.
        if ((now >= keepAliveAlarmTime || (keepAliveAlarmTime - now) >= 30 * 60 * 1000)) {
            Intent alarm = new Intent("cn.com.dormetra.service.keepAliveTimer");
            // FLAG_CANCEL_CURRENT replaces the earlier PendingIntent for this action, so only one
            // keep-alive alarm is ever pending.
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, alarm, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            keepAliveAlarmTime = now + 30 * 60 * 1000;
            setAlarm(am, keepAliveAlarmTime, pi);
        }
    }

    /**
     * 每隔30s唤醒轮寻sip的nat端口映射是否有效保活穿越</p>
     */
    private void scheduleSipNatAlive() {
        long now = System.currentTimeMillis();
        // With a 30-second window, an alarm due in 20 s is kept rather than pushed back. The
        // runnable calls this about 2 s after the alarm fired, when now is already past
        // sipNatAlarmTime, so it always re-arms.
        if ((now >= sipNatAlarmTime || (sipNatAlarmTime - now) >= 30 * 1000)) {
            Intent alarm = new Intent("cn.com.dormetra.service.keepSipNatAliveTimer");
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, alarm, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            sipNatAlarmTime = now + 30 * 1000;
            setAlarm(am, sipNatAlarmTime, pi);
        }
    }

    /**
     * 定时器设定</p>
     */
    @SuppressLint("NewApi")
    private static void setAlarm(AlarmManager am, long when, PendingIntent pi) {
        // From API 19 set() may be delayed by batching, so setExact keeps the wake-ups on time.
        // RTC_WAKEUP wakes the device and follows wall-clock time.
        if (Build.VERSION.SDK_INT >= 19) {
            //19之前是 alarm.set(type, triggerTime, operation);
            //19以后是setExact(type,triggerTime, operation);
            am.setExact(AlarmManager.RTC_WAKEUP, when, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, when, pi);
        }
    }

    /**
     * 心跳状态事件</p>
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SessionHolder event) {
        // The event's contents are ignored; the current heartbeat state is read from the status
        // service, and only a change is acted on.
        boolean ok = ServiceHolder.getInstance().getStatusService().isHeartbeatOk();
        if (heartbeatOk != ok) {
            heartbeatOk = ok;
            Logger.debug("心跳健康状况为", ok);
            refreshServiceStatus();
        }
    }

    /**
     * 网络状态改变</p>
     * @param result
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetworkResult result) {
        // A response counts as success and an error as failure; a result with neither leaves the
        // WAN state unchanged.
        if (result.getHttpResponse() != null) {
            updateWanStatus(true);
        } else if (result.getError() != null) {
            updateWanStatus(false);
        }
    }

    private void updateWanStatus(boolean success) {
        if (wanOk) {
            if (!success) {
                wanErrCount++;
                if (wanErrCount == 3) {
                    wanOk = false;
                    broadcastNetworkStatus();
                }
            } else {
                wanErrCount = 0;
            }
        } else {
            // Once the WAN is marked down, a single success restores it and broadcasts at once.
            if (success) {
                wanOk = true;
                wanErrCount = 0;
                broadcastNetworkStatus();
            }
        }
    }

    private void updateSipStatus(boolean connected) {
        // Only transitions are logged and propagated, so repeated reports of the same state cost
        // nothing.
        if (sipConnected != connected) {
            sipConnected = connected;
            Logger.debug("SIP连接状态为", connected);
            refreshServiceStatus();
        }
    }

    /**
     * 更新服务状态</p>
     */
    private void refreshServiceStatus() {
        // The WAN flag is not part of serviceOk; broadcastNetworkStatus checks the WAN itself each
        // time.
        boolean ok = heartbeatOk && sipConnected;
        if (ok != serviceOk) {
            serviceOk = ok;
            broadcastNetworkStatus();
        }
    }

    /**
     * 广播网络状态</p>
     */
    public final void broadcastNetworkStatus() {
        // The intent carries only the action; the status travels as the code passed to setCounter:
        // 0 NET_OK, 1 LAN_ERR (no network at all), 2 WAN_ERR (network but the check failed), 3
        // SERVER_ERR (WAN reachable but serviceOk false).
        final Intent intent = new Intent();
        intent.setAction("cn.com.dormetra.network.status");

        //联通服务器地址
        HttpApi.checkWanAvailable(new HttpApi.JsonCallback() {
            @Override
            public void onFailure(int code, JSONObject error) {
                if (HttpApi.isNetworkAvailable(PhoneCallApplication.getInstance())) {
                    Logger.info("now,the network status=WAN_ERR");
                    PhoneCallApplication.getInstance().setCounter(2);
                    sendBroadcast(intent);
                } else {
                    Logger.info("now,the network status=LAN_ERR");
                    PhoneCallApplication.getInstance().setCounter(1);
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                // serviceOk is read when the asynchronous check completes, not when the broadcast
                // was requested.
                PhoneCallApplication.getInstance().setCounter(serviceOk ? 0 : 3);
                Logger.info(serviceOk ? "now,the network status=NET_OK" : "now,the network status=SERVER_ERR");
                sendBroadcast(intent);
            }
        });

    }

    /**
     * The count is checked before it is incremented, so SIP is marked down on the fourth
     * consecutive failure. Tracing from 0: failures raise it to 1, 2 and 3, and the fourth sees 3
     * and flips it. Later failures skip this check; one success resets the count and restores the
     * flag.
     */
    private void updateRegisterResult(boolean success) {
        if (success) {
            if (!sipConnected) {
                updateSipStatus(true);
            }
            sipFailCount = 0;
        } else {
            if (sipFailCount == 3 && sipConnected) {
                updateSipStatus(false);
            }
            sipFailCount++;
        }
    }

    @Override
    public void onRegistrationStateChanged(final LinphoneCore.RegistrationState state) {
        Logger.info("注册回调 ");
        LinphoneCore lcIfManagerNotDestroyedOrNull = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        // Callbacks that arrive when the core is gone, or when no default account is configured,
        // are ignored.
        if (lcIfManagerNotDestroyedOrNull == null || lcIfManagerNotDestroyedOrNull.getDefaultProxyConfig() == null) {
            return;
        }
        boolean isDefaultAcountRegistered = lcIfManagerNotDestroyedOrNull.getDefaultProxyConfig().isRegistered();
        // RegistrationOk counts only if the default account reports registered. Setting
        // GlobalState.canceled re-enables the one failure report that the retry task may send.
        if (state == LinphoneCore.RegistrationState.RegistrationOk && isDefaultAcountRegistered) {
            Logger.info("已注册" + registeredCount);
            registeredCount++;
            updateRegisterResult(true);
            GlobalState.canceled = true;
        } else if (state == LinphoneCore.RegistrationState.RegistrationProgress) {
            Logger.info("正在注册" + registeringCount);
            registeringCount++;
        } else if (state == LinphoneCore.RegistrationState.RegistrationFailed) {
            Logger.info("注册失败" + registerFailCount);
            registerFailCount++;
            updateRegisterResult(false);
            // When the network is unreachable, no server switch is attempted and the retry flag is
            // cleared for the next failure.
            if (!lcIfManagerNotDestroyedOrNull.isNetworkReachable()) {
                retryScheduled = false;
                return;
            }
            if (!retryScheduled) {
                retryScheduled = true;
                Logger.info("注册isInSchedule" + retryScheduled);
                if (retryTimer == null) {
                    retryTimer = new Timer();
                }
                // Runs on the Timer's own thread after 300 ms. It flags the current server
                // disabled and selects from definedServers. If useServer rejects that choice,
                // definedServers is rebuilt from copies of serverList and selection runs once
                // more, without checking the result.
                retryTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        FsServer fsServer = FsServer.currentServer;
                        if (fsServer != null) {
                            fsServer.enabled = false;
                        }
                        if (!FsServerManager.useServer(FsServerManager.selectServer(FsServer.definedServers))) {
                            FsServer.definedServers = new ArrayList<FsServer>();
                            if (FsServer.serverList != null && FsServer.serverList.size() > 0) {
                                for (FsServer fsServer1 : FsServer.serverList) {
                                    FsServer.definedServers.add(fsServer1.copy());
                                }
                                FsServerManager.useServer(FsServerManager.selectServer(FsServer.definedServers));
                                // canceled gates the analytics events, so at most one failure
                                // report is sent between successful registrations.
                                if (GlobalState.canceled) {
                                    AnalyticsHelper2.trackEvent("sip_register_faile_count");
                                    AnalyticsHelper2.trackEventWithParam("sip_register_faile_reason", "reason", "fs为空，启用备份list，重新开始注册");
                                    GlobalState.canceled = false;
                                }
                            } else {
                                if (GlobalState.canceled) {
                                    AnalyticsHelper2.trackEvent("sip_register_faile_count");
                                    AnalyticsHelper2.trackEventWithParam("sip_register_faile_reason", "reason", "FsServer.thsFSsCopyed 列表为空");
                                    GlobalState.canceled = false;
                                }
                                Logger.warn("FsServer.thsFSsCopyed 列表为空");
                            }
                        }
                        // Clearing the flag lets the next RegistrationFailed callback schedule
                        // another switch.
                        retryScheduled = false;
                    }
                }, 300);
            }

        } else if (state == LinphoneCore.RegistrationState.RegistrationNone) {
            Logger.info("未连接");
        } else {
            Logger.info("获取的注册状态： " + state.toString());
        }
    }

    /**
     * 本地Binder
     */
    public final class LocalBinder extends Binder {
    }
}
