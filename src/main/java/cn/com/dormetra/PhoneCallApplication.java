/*
 * Sets up the app-wide state of this app in every process except the TCMS service process, then
 * watches connectivity, whether activities are started, HTTP status codes and login events for the
 * rest of the process's life. onCreate creates the singletons, applies server settings through
 * configureServers, copies stored login data into LoginKeys, registers listeners and starts
 * background services. Static fields (instance, topActivity, networkAvailable, networkFailedCount,
 * authErrorStartTime) are shared by the HTTP listener hooks, the broadcast receiver, the lifecycle
 * callbacks and the EventBus subscribers. Most static helpers call instance, so they need onCreate
 * to have run first.
 */
package cn.com.dormetra;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import cn.com.dormetra.entity.AppInfo;
import cn.com.dormetra.entity.ServerInfo;
import cn.com.dormetra.phonecall.CallEventHandler;
import cn.com.dormetra.phonecall.CallManager2;
import cn.com.dormetra.phonecall.CallRecordManager;
import cn.com.dormetra.phonecall.ChatMessage;
import cn.com.dormetra.phonecall.ChatSyncManager;
import cn.com.dormetra.phonecall.PhoneCallDatabase;
import cn.com.dormetra.ui.activity.CallIncommingActivity;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.PCLoginActivity;
import cn.com.dormetra.ui.activity.SessionActivity;

import com.alibaba.wxlib.util.SysUtil;
import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.ConferenceManager2;
import com.umeng.socialize.PlatformConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.Config;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;

import unnamed.AnalyticsHelper2;
import unnamed.AppContext;
import unnamed.AppSettings;
import unnamed.AppTaskManager;
import unnamed.AppVersion;
import unnamed.CallListenerHolder;
import unnamed.CameraChecker;
import unnamed.VersionInfo;
import unnamed.ConfPushManager;
import unnamed.DefaultDiskCache;
import unnamed.Defaults;
import unnamed.DisplayOptions;
import unnamed.EnvironmentUtil;
import com.google.gson.JsonObject;
import unnamed.FileLogger;
import unnamed.HashFileNameGenerator;
import unnamed.HttpApi;
import unnamed.ImageLoaderConfig;
import unnamed.ImageLoaderHolder;
import unnamed.ImageMemoryCache;
import unnamed.LocationRequestScheduler;
import unnamed.LogCollector;
import unnamed.LoginApi;
import unnamed.LoginEventHandler;
import unnamed.LoginKeys;
import unnamed.Logger;
import unnamed.MessageRouter;
import unnamed.ObjectCodec;
import unnamed.PreferenceStore;
import unnamed.QueueOrder;
import unnamed.RequestCallbacks;
import unnamed.SdkHolder;
import unnamed.ServerRequests;
import unnamed.ServiceHolder;
import unnamed.StorageDirs;
import unnamed.StringUtils;
import unnamed.ThreadUtils;

public class PhoneCallApplication extends Application {
    /**
     * Set only in the non-TCMS process branch of onCreate, so it stays null in the TCMS service
     * process.
     */
    private static PhoneCallApplication instance;
    /**
     * Most recently resumed activity. It is cleared only when that same activity is destroyed, so
     * it is null before any resume and after the last resumed activity goes away.
     */
    private static Activity topActivity;
    public static String shareTitle = null;  //友盟分享标题
    /**
     * Takes two %s arguments: first the inviter, then the meeting group number.
     */
    public static String inviteMessageFormat = "%s邀请您加入会议，请打开彩云通或会议终端，扫一扫图中二维码或者输入会议群号：%s";  //友盟分享内容
    public static String shareImageUrl = "http://dev.umeng.com/images/tab2_1.png";//友盟分享图片
    /**
     * Changed only through setNetworkAvailable and starts false, so it reads false until a
     * connectivity broadcast or a foreground check reports a connected mobile or Wi-Fi network.
     */
    private static boolean networkAvailable = false;
    /**
     * onCreate builds and installs the image loader configuration only while this is false.
     */
    public static boolean imageLoaderReady = false;
    /**
     * Memory cache handed to the image loader configuration in onCreate, kept in a static field so
     * it outlives any single activity.
     */
    public static ImageMemoryCache imageCache = new ImageMemoryCache();

    static {
        // Registered once, when the class loads, before any instance exists. These hooks reach
        // instance through the static handlers, so they need onCreate to have run first.
        HttpApi.requestListener = new HttpApi.RequestListener() {
            @Override
            public void onStart() {
                // Each request start clears the failure counter through onNetworkRecovered.
                onNetworkRecovered();
            }

            @Override
            public void onEnd() {
                // Each request end counts one failure. Because every start resets the counter,
                // only ends with no start between them accumulate: start, end, start, end leaves
                // the count at 1, not 2.
                onNetworkFailed();
            }

            @Override
            public void onStatus(int code, String[] path) {
                // path[0] is compared against the current token in onResponseCode to drop
                // responses made with an older token.
                onResponseCode(code, path);
            }
        };
    }

    public static PhoneCallApplication getInstance() {
        return instance;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.d("", "attachBaseContext");
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // be loaded during startup.
        MultiDex.install(this);
        Log.d("", "attachBaseContext");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SysUtil.setApplication(this);
        // Everything below runs only outside the TCMS service process, so that process gets none
        // of the singletons, receivers or services started here.
        if (!SysUtil.isTCMSServiceProcess(this)) {

            instance = this;

            ServiceHolder.getInstance();
            // Registered early so the onMessageEvent subscribers already receive login events
            // posted during the later startup steps.
            ServiceHolder.getEventBus().register(this);

            //设置风格
            String defaultStyle = getResources().getString(R.string.style_default);
            // Any other style value leaves the flavor unchanged.
            if ("mingxin".equals(defaultStyle)) {
                Defaults.setFlavor(Defaults.FlavorType.mingxin);
            } else if ("donghu".equals(defaultStyle)) {
                Defaults.setFlavor(Defaults.FlavorType.donghu);
            }

            // 设置默认服务器配置
            String configFile = getResources().getString(R.string.config_file);
            Defaults.setConfigFile(configFile);

            // 设置umeng
            PlatformConfig.setWeixin(getResources().getString(R.string.WEIXIN_APPID), getResources().getString(R.string.WEIXIN_APPSECRECT));

            //设置跳转Activity
            Config.defaultActivityClass = MainActivity.class;
            Config.sessionActivityClass = SessionActivity.class;
            Config.callIncomingActivityClass = CallIncommingActivity.class;


            CallStateMonitor.getInstance();
            Defaults.setMode(Defaults.Mode.APP);

            // Must come before the AppContext.isProfessional checks below and before
            // configureServers, which also branches on that flag.
            AppContext.init(this,
                    getResources().getString(R.string.service_type));

            AppContext.setWhiteAnnotationHiding(Boolean.valueOf(getResources().getString(R.string.white_annotation_default_hiding)));

            EnvironmentUtil.applyServerHostType(PreferenceStore.getServerHostType());

            if (AppContext.isProfessional()) {
                // In professional mode with an empty sifaForLocale, the saved login status and
                // token are cleared, so no earlier session is reused.
                if (TextUtils.isEmpty(AppSettings.getInstance().sifaForLocale.get())) {

                    LoginKeys.getInstance().statusKey.set((Integer) null);
                    LoginKeys.getInstance().tokenKey.set(null);
                }
            }

            // Reads the host settings and the host type applied just above, so it has to stay
            // after AppContext.init and applyServerHostType.
            configureServers();

            CallRecordManager callRecordManager = CallRecordManager.getInstance();
            ChatSyncManager chatSyncManager = ChatSyncManager.getInstance();
            CallManager2 callManager = CallManager2.getInstance();
            VersionInfo.set(AppVersion.getVersionName());
            FileLogger.init(AppContext.getContext(), "acmelink", ".log");
            if (Defaults.isDebug()) {
                Logger.setLevel(Log.VERBOSE);
            }
            Logger.info();

            // Receives the three managers created just above. The component is then used to inject
            // ServiceHolder, so injection must follow init.
            SdkHolder.init(callRecordManager, chatSyncManager, callManager);

            SdkHolder.getComponent().inject(ServiceHolder.getInstance());
            ConfPushManager.getInstance();
            ConfPushManager.getKeeper();

            LoginEventHandler.init();
            LocationRequestScheduler.getInstance();
            AnalyticsHelper2.initCallbacks();


            Logger.info();
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    LogCollector.captureLogcat();
                }
            });


            String token = PreferenceStore.getLoginToken();
            // Moves a token kept in PreferenceStore into LoginKeys only when LoginKeys has none.
            // Example: stored "abc" with an empty tokenKey gives tokenKey "abc" and clears the
            // preference. If tokenKey is already set, the preference value is left in place.
            if (LoginKeys.getInstance().tokenKey.get("").equals("") && !token.equals("")) {
                PreferenceStore.clearLoginToken();
                LoginKeys.getInstance().tokenKey.set(token);
            }

            String tgt = PreferenceStore.getLoginTgt();
            // Same one-way move as the token above, applied to the tgt value.
            if (LoginKeys.getInstance().tgtKey.get("").equals("") && !tgt.equals("")) {
                PreferenceStore.clearLoginTgt();
                LoginKeys.getInstance().tgtKey.set(tgt);
            }

            if (PreferenceStore.hasLogin()) {
                // A stored login flag becomes the LOGGED_IN status code, and the flag is cleared
                // so the conversion happens once.
                PreferenceStore.clearLogin();
                LoginKeys.getInstance().statusKey.set(LoginApi.LoginStatus.LOGGED_IN.getCode());
            }


            String mobile = PreferenceStore.getMobile();
            // The mobile number is always saved as the last login user, but it fills userKey only
            // when userKey is still null.
            if (mobile != null) {
                PreferenceStore.saveLastLoginUser(mobile);

                if (LoginKeys.getInstance().userKey.get() == null) {

                    LoginKeys.getInstance().userKey.set(mobile);
                }
            }

            String countryCode = PreferenceStore.getCountryCode();
            // Each stored setting below is copied only when present (non-null); otherwise the
            // AppSettings value is left as it was.
            if (countryCode != null) {
                AppSettings.getInstance().countryCode.set(countryCode);
            }

            Boolean boxAsUser = PreferenceStore.getBoxAsUser();
            if (boxAsUser != null) {
                AppSettings.getInstance().boxHasUser.set(boxAsUser);
            }


            Boolean forceInternalVer = PreferenceStore.getInternalUpgrade();
            if (forceInternalVer != null) {
                AppSettings.getInstance().internalUpgrade.set(forceInternalVer);
            }

            MessageRouter.registerListeners();
            CallListenerHolder.setListener(new CallEventHandler());
            ServiceHolder.getInstance().getSettingsStore().addListener(incomingConferenceListener);
            ChatMessage.ImageContent.initialize();
            ChatMessage.VoiceContent.ensureDirectory();

            try {
                // For a session that is not logged out, the call database cache is loaded. A
                // myself id of -1 after loading means there is no local identity, so the session
                // is logged out. Any exception is logged and startup continues.
                if (!ServiceHolder.getInstance().getConferenceService().isLoggedOut()) {

                    ensureCallServiceRegistered();
                    if (PhoneCallDatabase.getInstance().getMyselfId() == -1) {
                        Logger.error("has login but myself id is -1");
                        logout();
                    }
                }
            } catch (Exception e) {
                Logger.warn(null, e);
            }

            // Runs on a worker thread, so the 3-second sleep before starting the keep-alive
            // service does not block onCreate.
            ThreadUtils.execute("init after splashed", new Runnable() {
                @Override
                public void run() {
                    //延迟3秒启动保活服务
                    ThreadUtils.sleep(3 * 1000);
                    Intent intent = new Intent(PhoneCallApplication.this, MxService.class);
                    intent.setAction("cn.com.dormetra.service.keepAliveTimer");
                    startService(intent);
                }
            });
            PCLoginActivity.startPcLoginListening();

            //网络广播
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Connectivity changes feed setNetworkAvailable directly. The lifecycle callbacks feed
            // it through onEnterForeground.
            registerReceiver(networkStateReceiver, mFilter);
            registerActivityLifecycleCallbacks(activityLifecycleListener);

            //初始化应用级别的ImageLoader
            if (!imageLoaderReady) {
                File cacheDir = StorageDirs.getOwnCacheDirectory(getApplicationContext(), "ECSDK_Demo/image");
                // LIFO processing serves the newest image request first. The disk cache and the
                // file names both use hashed names under the app's own cache directory.
                ImageLoaderConfig config = new ImageLoaderConfig.Builder(this).denyCacheMultipleSizes()
                        .writeDebugLogs()
                        .fileNameGenerator(new HashFileNameGenerator())
                        .memoryCache(imageCache)
                        .processingOrder(QueueOrder.LIFO)
                        .diskCache(new DefaultDiskCache(cacheDir, null, new HashFileNameGenerator()))
                        .defaultDisplayOptions(DisplayOptions.createSimple()).build();
                ImageLoaderHolder.getInstance().init(config);
            }

            AppTaskManager.start();
            // JobSchedulerService is started only on API level 21 or later.
            if (Build.VERSION.SDK_INT >= 21) {
                startService(new Intent(this, JobSchedulerService.class));
            }
            startService(new Intent(this, ForegroundLocationService.class));
        }
    }

    /**
     * 设置服务器参数
     */
    public final void configureServers() {
        List<EnvironmentUtil.ServerEntry> mxServers = new ArrayList<>();
        // Used only by the professional branch; the six-entry branch reads the same setting again
        // as poolIndex.
        int defaultServerIndex = AppSettings.getInstance().serverHostIndex.get();

        Defaults.setHttps(AppSettings.getInstance().https.get());
        Config.setEncrytSip(AppSettings.getInstance().sipTls.get());
        // 从配置中读取服务器参数，生成服务器地址信息
        if (!StringUtils.isEmpty(AppSettings.getInstance().casHost.get())) {

            EnvironmentUtil.ServerEntry env = new EnvironmentUtil.ServerEntry();
            mxServers.add(env);
            /** 单点服务器域名  */
            env.casHost = AppSettings.getInstance().casHost.get();
            /** 应用平台域名+端口  */
            env.securityHost = AppSettings.getInstance().securityHost.get();
            /** 应用平台单点域名+端口  */
            env.pgmHost = AppSettings.getInstance().pgmHost.get();
            // A custom entry has no separate AP host, so it reuses the security host.
            env.apHost = env.securityHost;
            // The custom entry is the only pool; file servers as in the standard branch.
            List<String> customFileServers = new ArrayList<>();
            // A configured upgradeHost replaces both default file servers; otherwise the two file
            // servers from resources are used.
            if (!StringUtils.isEmpty(AppSettings.getInstance().upgradeHost.get())) {
                customFileServers.add(AppSettings.getInstance().upgradeHost.get());
            } else {
                customFileServers.add(getString(R.string.file_server));
                customFileServers.add(getString(R.string.file_server_1));
            }
            // Index 0, because the custom entry is the only element of the list.
            EnvironmentUtil.setServers(mxServers, customFileServers,
                    getString(R.string.service_host_port_http), getString(R.string.service_host_port_https), getString(R.string.service_host_port_ws),
                    0);

        } else {

            if (!AppContext.isProfessional()) {

                List<EnvironmentUtil.ServerEntry> configPool = new ArrayList<>();
                // Selects among the six entries added below, which hold positions 0 to 5.
                int poolIndex = AppSettings.getInstance().serverHostIndex.get();

                EnvironmentUtil.ServerEntry pool1 = new EnvironmentUtil.ServerEntry();
                EnvironmentUtil.ServerEntry pool2 = new EnvironmentUtil.ServerEntry();
                EnvironmentUtil.ServerEntry pool3 = new EnvironmentUtil.ServerEntry();
                EnvironmentUtil.ServerEntry pool4 = new EnvironmentUtil.ServerEntry();
                EnvironmentUtil.ServerEntry pool5 = new EnvironmentUtil.ServerEntry();
                EnvironmentUtil.ServerEntry pool6 = new EnvironmentUtil.ServerEntry();

                pool1.securityHost = getString(R.string.service_ap);
                pool1.casHost = getString(R.string.service_cas);
                pool1.pgmHost = getString(R.string.service_pgm);
                pool1.apHost = getString(R.string.service_security_ap);

                pool2.securityHost = getString(R.string.service_ap_1);
                pool2.casHost = getString(R.string.service_cas_1);
                pool2.pgmHost = getString(R.string.service_pgm_1);
                pool2.apHost = getString(R.string.service_security_ap_1);
                pool3.securityHost = getString(R.string.service_ap_2);
                pool3.casHost = getString(R.string.service_cas_2);
                pool3.pgmHost = getString(R.string.service_pgm_2);
                pool3.apHost = getString(R.string.service_security_ap_2);
                pool4.securityHost = getString(R.string.service_ap_3);
                pool4.casHost = getString(R.string.service_cas_3);
                pool4.pgmHost = getString(R.string.service_pgm_3);
                pool4.apHost = getString(R.string.service_security_ap_3);
                pool5.securityHost = getString(R.string.service_ap_4);
                pool5.casHost = getString(R.string.service_cas_4);
                pool5.pgmHost = getString(R.string.service_pgm_4);
                pool5.apHost = getString(R.string.service_security_ap_4);
                pool6.securityHost = getString(R.string.service_ap_5);
                pool6.casHost = getString(R.string.service_cas_5);
                pool6.pgmHost = getString(R.string.service_pgm_5);
                pool6.apHost = getString(R.string.service_security_ap_5);

                configPool.add(pool1);
                configPool.add(pool2);
                configPool.add(pool3);
                configPool.add(pool4);
                configPool.add(pool5);
                configPool.add(pool6);

                List<String> fileServers = new ArrayList<>();
                String uploadServer = AppSettings.getInstance().upgradeHost.get();
                if (!StringUtils.isEmpty(uploadServer)) {
                    fileServers.add(uploadServer);
                } else {
                    fileServers.add(getString(R.string.file_server));
                    fileServers.add(getString(R.string.file_server_1));
                }
                EnvironmentUtil.setServers(configPool, fileServers,
                        getString(R.string.service_host_port_http), getString(R.string.service_host_port_https), getString(R.string.service_host_port_ws),
                        poolIndex);
            } else {

                // 生成下载服务器地址信息
                AppInfo info = (AppInfo) ObjectCodec.fromBase64("app_info");

                if (info == null) {
                    return;
                }

                ServerInfo serverInfo = info.getServerInfo();
                if (serverInfo != null && serverInfo.getLoginSecurity() != null && serverInfo.getLoginSecurity().length > 0) {

                    // loginCas, loginPgm and loginSecurityAP are read at the same index as
                    // loginSecurity, so each must have at least as many elements as loginSecurity.
                    for (int i = 0; i < serverInfo.getLoginSecurity().length; i++) {

                        EnvironmentUtil.ServerEntry env = new EnvironmentUtil.ServerEntry();
                        /** 应用平台域名+端口 */
                        env.securityHost = serverInfo.getLoginSecurity()[i];
                        /** 单点服务器域名 */
                        env.casHost = serverInfo.getLoginCas()[i];
                        /** 应用平台单点域名+端口 */
                        env.pgmHost = serverInfo.getLoginPgm()[i];
                        /** 应用平台域名+端口 */
                        env.apHost = serverInfo.getLoginSecurityAP()[i];

                        mxServers.add(env);
                    }

                    // The decoded ports get a leading colon, e.g. 8080 becomes ":8080". The other
                    // branches pass the port strings from resources unchanged.
                    String httpPort = ":" + serverInfo.getHttpPort();
                    String httpsPort = ":" + serverInfo.getHttpsPort();
                    String wsPort = ":" + serverInfo.getWebsocketPort();

                    List<String> fileServers = new ArrayList<>();
                    String uploadServer = AppSettings.getInstance().upgradeHost.get();
                    if (!StringUtils.isEmpty(uploadServer)) {
                        fileServers.add(uploadServer);
                    } else {
                        fileServers.add(getString(R.string.file_server));
                        fileServers.add(getString(R.string.file_server_1));
                    }
                    EnvironmentUtil.setServers(mxServers, fileServers, httpPort, httpsPort, wsPort,
                            defaultServerIndex);
                }
            }

            Defaults.setHttps(AppSettings.getInstance().https.get());
            Config.setEncrytSip(AppSettings.getInstance().sipTls.get());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static Activity getTopActivity() {
        return topActivity;
    }

    /**
     * Runs when the started-activity count goes from 0 to 1. It can only set the network to
     * available, never to unavailable. When no conference is current, it then switches to the AP
     * saved for the current one.
     */
    protected final void onEnterForeground() {
        Logger.error("onEnterForeground");
        //网络监听
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((wifiInfo != null && wifiInfo.isConnected()) || (mobInfo != null && mobInfo.isConnected())) {
            if (!networkAvailable) {
                Logger.error("reconnect");
                setNetworkAvailable(true);
            }
        }
        // Leaves the server as it is while a conference is in progress.
        if (ServiceHolder.getInstance().getSettingsStore().getCurrentConference() != null) {
            Logger.info("正在会中不允许修改");
            return;
        }
        //更换选中服务器
        final String currentAp = EnvironmentUtil.getHostManager().getCurrentAp();

        //获取保存的服务器配置
        String serverConfigInPre = LoginKeys.getInstance().apKey.get(currentAp);
        // currentAp is also the default for the lookup, so when nothing is saved the lookup
        // returns currentAp and no switch happens.
        if (!TextUtils.isEmpty(serverConfigInPre) && !currentAp.equals(serverConfigInPre)) {
            EnvironmentUtil.getHostManager().switchAp(serverConfigInPre);
        }

    }

    protected static void onEnterBackground() {
        Logger.error("onEnterBackground");
    }

    /**
     * Finds this app's process among the running processes and returns whether its importance
     * differs from IMPORTANCE_FOREGROUND. Returns false when the process is not listed.
     */
    public static boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : appProcessInfos) {
            if (info.processName.equals(instance.getPackageName())) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Ends the PC session if one is logged in, hangs up all calls, unregisters the SIP account and
     * stops the app task manager.
     */
    public static void logout() {
        Logger.info();

        if (ServiceHolder.getInstance().getConferenceService().isPcLoggedIn()) {
            ServerRequests.kickPc((HttpApi.JsonCallback) null);
            PreferenceStore.setPcLoggedIn(false);
            ServiceHolder.getInstance().getConferenceService().clearPcLogin();
        }
        if (LinphoneManager.isInstanciated()) {
            LinphoneManager.getLc2().terminateAllCalls();
        }
        final LinphoneCore lc = LinphoneManager.getLc();

        // Setting expires to 0 and refreshing the registrations sends an unregister while the
        // proxy config is still attached; only after that is it removed.
        if (LinphoneManager.isInstanciated() && lc != null) {
            LinphoneProxyConfig proxyCfg = lc.getDefaultProxyConfig();
            if (proxyCfg != null) {
                proxyCfg.edit();
                proxyCfg.setExpires(0);
                lc.setDefaultProxyConfig(proxyCfg);
                proxyCfg.enableRegister(true);
                proxyCfg.done();
                lc.refreshRegisters();

                lc.removeProxyConfig(proxyCfg);
            } else {
                lc.refreshRegisters();
            }
        }
        AppTaskManager.stop();
    }


    /**
     * Fires on every connectivity change. A connected mobile or Wi-Fi network counts as available;
     * anything else counts as unavailable.
     */
    BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((mobInfo != null && mobInfo.isConnected()) || (wifiInfo != null && wifiInfo.isConnected())) {
                Logger.error("connect");
                setNetworkAvailable(true);
            } else {
                Logger.error("unconnect");
                setNetworkAvailable(false);

            }
        }
    };

    /**
     * Opens the incoming-call activity in a new task, passing the conference title as confId. An
     * empty title launches nothing.
     */
    ConferenceManager2.ConferenceListener incomingConferenceListener = new ConferenceManager2.ListenerAdapter() {
        @Override
        public void onConferenceChanged(Conference conference) {
            Logger.info("LSD", "onNewIncomingConference.......");

            Intent service = new Intent(getInstance(), CallIncommingActivity.class);
            service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String confId = conference.getTitle();
            Logger.info("confId", confId);
            if (TextUtils.isEmpty(confId)) {
                return;
            }
            service.putExtra("confId", confId);
            startActivity(service);
        }
    };

    /**
     * startedCount counts activities that have started and not yet stopped. Example: A starts (1,
     * foreground), B starts (2), A stops (1), B stops (0, background).
     */
    Application.ActivityLifecycleCallbacks activityLifecycleListener = new Application.ActivityLifecycleCallbacks() {
        private int startedCount = 0;

        @Override
        public void onActivityStopped(Activity activity) {
            Logger.info(activity.getClass().getSimpleName());
            startedCount--;
            if (startedCount == 0) {
                onEnterBackground();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Logger.info(activity.getClass().getSimpleName());
            startedCount++;
            if (startedCount == 1) {
                onEnterForeground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Logger.info(activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Logger.info(activity.getClass().getSimpleName());
            // Only resumes update topActivity; pauses leave it set.
            topActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Logger.info(activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger.info(activity.getClass().getSimpleName());
            if (topActivity == activity) {
                topActivity = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Logger.info(activity.getClass().getSimpleName());
        }
    };


    public static boolean networkAvailable() {
        return networkAvailable;
    }

    /**
     * Acts only on a change of value. It sends the availability broadcast, and when the network
     * comes back while the server is still counted unreachable, it starts the wait loop.
     */
    public static void setNetworkAvailable(boolean available) {
        if (networkAvailable != available) {
            networkAvailable = available;
            instance.sendBroadcast(new Intent("cn.com.homedoorbroadcast.availability"));

            // 网络恢复时若服务器仍不可达，启动重连等待循环
            if (networkAvailable) {
                if (isServerUnreachable()) {
                    startReconnectLoop();
                }
            }
        }
    }

    /**
     * Count of failures since the last reset by onNetworkRecovered; at 3 or more the server counts
     * as unreachable.
     */
    private static int networkFailedCount = 0;

    public static boolean isServerUnreachable() {
        return networkFailedCount >= 3;
    }

    /**
     * Every failure from the third onward sends the status broadcast again and calls
     * startReconnectLoop, which starts at most one loop at a time.
     */
    public static void onNetworkFailed() {
        networkFailedCount++;
        Logger.error("m_networkFailedCount=" + networkFailedCount);
        if (isServerUnreachable()) {
            instance.sendBroadcast(new Intent("cn.com.homedoorbroadcast.serverConnectStatus"));
            startReconnectLoop();
        }
    }

    public static void onNetworkRecovered() {

        // Broadcasts only when the count actually goes from nonzero back to 0.
        if (networkFailedCount != 0) {
            networkFailedCount = 0;
            instance.sendBroadcast(new Intent("cn.com.homedoorbroadcast.serverConnectStatus"));
        }
    }

    /**
     * Guards against running more than one wait thread at a time.
     */
    private static boolean reconnectScheduled = false;

    /**
     * The thread does not reconnect by itself. It sleeps in 5-second steps until the network is
     * unavailable or the failure count drops below 3. The finally block clears the guard so a
     * later failure can start a new loop.
     */
    private static void startReconnectLoop() {
        if (!reconnectScheduled) {
            reconnectScheduled = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (networkAvailable() && isServerUnreachable()) {
                            ThreadUtils.sleep(5000);
                        }
                    } finally {
                        reconnectScheduled = false;
                    }
                }
            }).start();
        }
    }


    /**
     * elapsedRealtime of the first auth failure in the current run of failures; 0 means there is
     * no such run.
     */
    private static long authErrorStartTime = 0;
    private static boolean authDialogShowing = false;

    /**
     * Responses whose path[0] differs from the current token are ignored. 401, 498 and 502 count
     * as expired auth; 412 cancels the session notifications; any other code ends the current
     * failure run.
     */
    public static void onResponseCode(int code, String[] path) {
        Logger.warn(code);
        // ensures we're not processing any outdated response based on old token
        final String currentCacheKey = LoginKeys.getInstance().tokenKey.get();
        final String responseCacheKey = path[0];
        if (!StringUtils.equals(currentCacheKey, responseCacheKey)) {
            Logger.errorFormat("token(current/response): %s/%s", currentCacheKey, responseCacheKey);
            return;
        }

        switch (code) {
            case 401:
            case 498:
            case 502:
                handleAuthExpired();
                break;
            case 412:
                SessionNotifier.cancelAll2();
                break;
            default:
                // reset failure occurrence timestamp
                authErrorStartTime = 0;
                break;
        }
    }

    /**
     * The first failure records the time and starts a relogin, whose result clears the time again.
     * Later failures within 15000 ms do nothing. Example: a failure at 100000 ms relogs; one at
     * 110000 is ignored; one at 116000 (16 s later) takes the logout-or-dialog path.
     */
    private static void handleAuthExpired() {
        final long now = SystemClock.elapsedRealtime();
        if (authErrorStartTime == 0) {
            authErrorStartTime = now;
            ServiceHolder.getInstance().getConferenceService().relogin(new RequestCallbacks.Adapter() {
                @Override
                public void onResult(Object t) {
                    super.onResult(t);

                    authErrorStartTime = 0;
                }
            });

        } else if (now - authErrorStartTime > 15000) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // 防御重复逻辑
                    if (authDialogShowing) {
                        return;
                    }

                    if (ServiceHolder.getInstance().getConferenceService().isLoggedOut()) {
                        return;
                    }

                    // With no top activity, or when isAppInForeground returns true, the app logs
                    // out directly instead of showing a dialog.
                    if (getTopActivity() == null || isAppInForeground()) {
                        logout();
                        return;
                    }

                    // login timeout
                    new AlertDialog.Builder(getTopActivity())
                            .setTitle("登录")
                            .setMessage("您的登录已失效，请您重新登录")
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    logout();
                                    authDialogShowing = false;
                                }
                            }).show();
                    // Set after show() and cleared only by the OK button, so at most one dialog is
                    // shown at a time.
                    authDialogShowing = true;
                }
            });
        }
    }

    public static boolean hasActiveCalls() {
        return LinphoneManager.getLc2().getCallsNb() > 0;
    }

    /**
     * Uses the status held by the conference service, not the event's contents. When logged in it
     * checks the camera once and loads the call cache. When logged out, or logged on elsewhere, it
     * logs out and shuts the database down. In that case it also opens LoginActivity, with the
     * status code as the reason, when isAppInForeground returns false. The status-changed
     * broadcast is sent for every status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginApi.LoginStatusEvent event) {
        final LoginApi.LoginStatus status = ServiceHolder.getInstance().getConferenceService().getLoginStatus();
        Logger.info(getClass().getSimpleName(), "status===" + status);

        if (status == LoginApi.LoginStatus.LOGGED_IN) {
            if (CameraChecker.getCachedAvailable() == null) {
                CameraChecker.checkCameraAvailable();
            }
        }

        if (status == LoginApi.LoginStatus.LOGGED_IN) {
            ensureCallServiceRegistered();
        } else if (status == LoginApi.LoginStatus.LOGGED_OUT
                || status == LoginApi.LoginStatus.LOGGED_ON_OTHER_DEVICE) {
            logout();
            if (PhoneCallDatabase.isReady()) {
                PhoneCallDatabase.shutdown();
            }
        }

        final boolean inBackground = !isAppInForeground();
        Logger.info(status, inBackground);

        if (status == LoginApi.LoginStatus.LOGGED_OUT
                || status == LoginApi.LoginStatus.LOGGED_ON_OTHER_DEVICE) {
            if (inBackground) {
                Intent service = new Intent(instance, LoginActivity.class);
                service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                service.putExtra("reason", status.getCode());
                instance.startActivity(service);
            }
        }
        instance.sendBroadcast(new Intent("cn.com.homedoorbroadcast.logStatusChanged"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginApi.LoggedOnOtherDeviceEvent event) {
        SessionNotifier.cancelAll2();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginApi.TokenExpiredEvent event) {
        handleAuthExpired();
    }

    /**
     * Loads the call database cache only if it is not ready, so repeated calls do nothing extra.
     */
    public static void ensureCallServiceRegistered() {
        if (!PhoneCallDatabase.isReady()) {
            PhoneCallDatabase.loadCache();
        }
    }

    private int counter = 0;

    public final void setCounter(int num) {
        counter = num;
    }

    public final int getCounter() {
        return counter;
    }
}
