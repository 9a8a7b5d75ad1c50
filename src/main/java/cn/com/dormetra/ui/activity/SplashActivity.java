/*
 * Shows a portrait splash screen, then opens the login or main screen once the Linphone service
 * reports ready. onCreate refreshes the online config, makes the status bar translucent on API 19
 * and above, and, when AppContext is initialized and an AppInfo decodes from "app_info", picks a
 * loading image by sifaForLocale and hands the app key to Defaults and the IM app ID to
 * OpenImAdapter. onResume posts a task that waits 300 ms, starts the service, and in the ready
 * callback chooses the next screen from the logout flag, the last login user and the stored token.
 * Analytics calls in onResume and onPause run only when the environment name is "public".
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.R;
import cn.com.dormetra.entity.AppInfo;

import com.umeng.onlineconfig.OnlineConfigAgent;

import org.linphone.LinphoneUtils;

import unnamed.AnalyticsHelper;
import unnamed.AppContext;
import unnamed.AppSettings;
import unnamed.Defaults;
import unnamed.Logger;
import unnamed.ServiceHolder;
import unnamed.LoginKeys;
import unnamed.ObjectCodec;
import unnamed.OpenImAdapter;
import unnamed.PreferenceStore;
import unnamed.ServerEnvironment;
import unnamed.StatusBarHelper;
import unnamed.ThreadUtils;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnlineConfigAgent.getInstance().updateOnlineConfig(PhoneCallApplication.getInstance());
        // The "tls_on" value is only logged; nothing below depends on it.
        String tlson = OnlineConfigAgent.getInstance().getConfigParams(PhoneCallApplication.getInstance(), "tls_on");
        Logger.debug("tlson is", tlson);

        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices skip this and keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
        }
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setup();
        statusBarHelper.apply();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.splash_layout);

        // The image choice and the key setup are both skipped when the app context is not
        // initialized or no AppInfo is stored; the splash then keeps the layout's default image.
        if (AppContext.isInitialized()) {
            AppSettings _ConfigAppSettings = AppSettings.getInstance();
            String sifaForLocale = _ConfigAppSettings.sifaForLocale.get();
            AppInfo appInfo = (AppInfo) ObjectCodec.fromBase64("app_info");
            Logger.info(getClass().getSimpleName(), "sifaForLocale===" + sifaForLocale + " appInfo=" + appInfo);
            if (appInfo != null) {
                // Only the three values "mrk", "kw" and "yn" swap the image; any other value, null
                // included, keeps the layout default, and the keys below are still set.
                if ("mrk".equals(sifaForLocale)) {
                    ((ImageView) findViewById(R.id.civ_avatar)).setImageResource(R.drawable.bg_loading_mrk);
                } else if ("kw".equals(sifaForLocale)) {
                    ((ImageView) findViewById(R.id.civ_avatar)).setImageResource(R.drawable.bg_loading_kw);
                } else if ("yn".equals(sifaForLocale)) {
                    ((ImageView) findViewById(R.id.civ_avatar)).setImageResource(R.drawable.bg_loading_yn);
                }
                // Set in onCreate, so the keys are in place before the onResume task starts the
                // service and opens the next screen.
                Defaults.setAppKey(appInfo.getAppKey());
                OpenImAdapter.appKey = appInfo.getImAppID();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause use the same environment check, so analytics always gets both calls or
        // neither.
        if ("public".equals(ServerEnvironment.getEnvironmentName())) {
            AnalyticsHelper.onResume(this);
        }
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // The 300 ms wait runs inside the posted task, not in onResume itself.
                ThreadUtils.sleep(300L);

                // Navigation happens only in this callback, so the splash stays up until the
                // service reports ready.
                LinphoneUtils.startServiceAndWaitUntilReady(new LinphoneUtils.ServiceReadyCallback() {

                    @Override
                    public void call() {
                        Logger.info("start linphone service ok");
                        Logger.warn("finishSplash() MHCore.getInstance().getLoginService().isHasLogout()="
                                + ServiceHolder.getInstance().getLoginService().isHasLogout());
                        Logger.warn("finishSplash() MHSDKPreference.getInstance().loginToken.get()=" +
                                LoginKeys.getInstance().tokenKey.get());
                        Intent intent = new Intent();
                        // When logged out, step 0 is sent if there is no last login user or no
                        // token, and step 1 only when both exist; for example, a saved user with a
                        // non-null token opens LoginActivity with step 1.
                        if (ServiceHolder.getInstance().getLoginService().isHasLogout()) { // 注销,跳转到登录
                            if (PreferenceStore.getLastLoginUser(null) == null) {
                                intent.setClass(SplashActivity.this, LoginActivity.class);
                                intent.putExtra("step", 0);
                                startActivity(intent);
                            } else if (LoginKeys.getInstance().tokenKey.get() == null) {
                                intent.setClass(SplashActivity.this, LoginActivity.class);
                                intent.putExtra("step", 0);
                                startActivity(intent);
                            } else {
                                intent.setClass(SplashActivity.this, LoginActivity.class);
                                intent.putExtra("step", 1);
                                startActivity(intent);
                            }
                            // Every branch finishes the splash after starting the next screen, so
                            // going back does not return to it.
                            finish();
                        } else {//登陆过,跳转到主页
                            intent.setClass(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if ("public".equals(ServerEnvironment.getEnvironmentName())) {
            AnalyticsHelper.onPause(this);
        }
    }
}
