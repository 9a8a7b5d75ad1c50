/*
 * Shows the app version, server host and SDK version on the About screen, with hidden tap gestures
 * that toggle internal modes. Every fifth logo tap flips the internal-version flag, and the
 * fifteenth copies the call database into the cache directory. In internal mode, the tenth version
 * tap loads the recent log into the web view. Eight taps on the root view within two seconds open
 * a dialog that switches the upgrade route. refreshVersionInfo rebuilds every label from these
 * flags and runs after each change.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.PhoneCallDatabase;
import cn.com.dormetra.phonecall.R;

import java.util.ArrayList;
import java.util.Locale;

import org.linphone.Config;
import org.linphone.LinphoneManager;
import org.linphone.MHLinphonePreference;

import unnamed.AnalyticsHelper2;
import unnamed.AppSettings;
import unnamed.DeviceInfo;
import unnamed.Defaults;
import unnamed.EnvironmentUtil;
import unnamed.CommonUtils;
import unnamed.Logger;
import unnamed.PreferenceStore;
import unnamed.ServerEnvironment;

/**
 * 关于界面
 */

public class AboutActivity extends BaseActivity {
  private ImageView logoView;
  Button sdkLogButton;
  private TextView versionText;
  private TextView serverText;
  private TextView brandText;
  private TextView sdkVersionText;
  /**
   * Counts all logo taps for the activity's lifetime and is never reset, so the thresholds below
   * fire once each.
   */
  private int logoClickCount = 0;
  /**
   * Counts only taps made while in internal mode; it acts only at exactly 10.
   */
  private int webClickCount = 0;
  private WebView webView;

  //限定范围内连点8下弹出dialog
  private ArrayList<Long> tapTimes = new ArrayList<>();
  /**
   * One timestamp is appended per root tap, so the latest eight entries decide whether the switch
   * dialog opens.
   */
  private ArrayList<Long> recentTapTimes = new ArrayList<>();
  /**
   * Stops a second switch dialog from stacking on the first; either dialog button clears it.
   */
  boolean switchDialogShowing = false;


  @Override
  public int getLayoutId() {
    return R.layout.activity_about;
  }

  @Override
  public void initViews() {
    super.initViews();
    logoView = (ImageView) findViewById(R.id.activity_about_logo);
    versionText = (TextView) findViewById(R.id.activity_about_version);
    serverText = (TextView) findViewById(R.id.activity_about_server);
    sdkVersionText = (TextView) findViewById(R.id.activity_about_server_sdk);
    sdkLogButton = (Button) findViewById(R.id.activity_about_sdklog);
    webView = (WebView) findViewById(R.id.activity_about_webview);
    WebSettings webSettings = webView.getSettings();
    webSettings.setDefaultTextEncodingName("utf-8");
    brandText = (TextView) findViewById(R.id.activity_about_brand);
    // The donghu flavor hides the brand text entirely.
    if (Defaults.getFlavor() == Defaults.FlavorType.donghu) {
      brandText.setVisibility(View.GONE);
    }
    refreshVersionInfo();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Labels the button with the action a tap would take: "close" while SDK logging is on, "open"
    // while it is off.
    String sdkLogState = MHLinphonePreference.getInstance().SDK_LOG.get() ? "关闭sdk详细日志" : "打开sdk详细日志";
    sdkLogButton.setText(sdkLogState);
  }

  @Override
  public void setListeners(Activity act) {
    super.setListeners(act);
    logoView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onLogoTap();
      }
    });

    versionText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onVersionTap();
      }
    });

    sdkLogButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The prompt depends on the current state; turning logging on warns that log files will
        // grow a lot.
        String message = MHLinphonePreference.getInstance().SDK_LOG.get() ? "是否关闭sdk日志详细打印" : "打开sdk日志后，日志文件会大量增加，是否确认打开";

        final Activity activity = AboutActivity.this;
        new AlertDialog.Builder(activity)
                .setTitle("sdk日志")
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // Flips the stored flag, then reads it back so the button label matches what
                    // was saved.
                    MHLinphonePreference.getInstance().SDK_LOG.set(!MHLinphonePreference.getInstance().SDK_LOG.get());
                    String sdkLogState = MHLinphonePreference.getInstance().SDK_LOG.get()
                            ? "关闭sdk详细日志" : "打开sdk详细日志";
                    sdkLogButton.setText(sdkLogState);
                  }
                })
                .show();
      }
    });


    findViewById(R.id.activity_root).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The time is recorded before the checks, so the current tap counts toward the eight.
        recentTapTimes.add(System.currentTimeMillis());
        if (recentTapTimes.size() < 8) {
          return;
        }
        if (switchDialogShowing) {
          return;
        }
        // Takes the eighth-latest tap. Example: taps at 0, 250 and so on up to 1750 ms give 1750 <
        // 2000, so the dialog opens; if the eighth-latest was 2500 ms ago, nothing happens.
        long time = recentTapTimes.get(recentTapTimes.size() - 8);
        if (System.currentTimeMillis() - time < 2000) {
          final Activity activity = AboutActivity.this;
          // Captured when the dialog opens, so OK writes the opposite of the route the message
          // showed.
          final boolean internalUpgrade = AppSettings.getInstance().internalUpgrade.get();
          String currentInfo = internalUpgrade ? "【内部】" : "【发布】";
          String toggleInfo = internalUpgrade ? "【发布】" : "【内部】";
          new AlertDialog.Builder(activity)
                  .setTitle("切换升级路线")
                  .setMessage(String.format("当前为%s版本升级路线，您想切换为%s版本升级路线吗？", currentInfo, toggleInfo))
                  .setCancelable(false)
                  .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      switchDialogShowing = false;
                    }
                  })
                  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      switchDialogShowing = false;
                      AppSettings.getInstance().internalUpgrade.set(!internalUpgrade);
                      refreshVersionInfo();
                    }
                  })
                  .show();
          // Set after show, so further root taps return early until one of the buttons clears it.
          switchDialogShowing = true;
        }
      }
    });

  }


  protected final void onLogoTap() {
    logoClickCount++;
    // Example: taps 5, 10 and 15 each flip the flag, so after 15 taps it has changed three times,
    // a net flip.
    if (logoClickCount % 5 == 0) {
      PreferenceStore.setInternalVersion(!PreferenceStore.isInternalVersion());
      refreshVersionInfo();
    }
    // Only the exact fifteenth tap copies the database file, named by the database, into the cache
    // directory; later taps never copy it again.
    if (logoClickCount == 15) {
      String dbName = PhoneCallDatabase.getInstance().getDatabaseName();
      String path = getDatabasePath(dbName).getAbsolutePath();
      String target = CommonUtils.getCacheDir(true) + dbName;
      CommonUtils.copyFile(path, target);
    }
  }

  protected final void onVersionTap() {
    // Outside internal mode, taps are ignored and not counted.
    if (!PreferenceStore.isInternalVersion()) {
      return;
    }
    webClickCount++;
    if (webClickCount == 10) {
      webView.setVisibility(View.VISIBLE);
      // Shows the recent log as plain UTF-8 text with no base URL.
      webView.loadDataWithBaseURL(null, Logger.readRecentLog(), "text/plain", "UTF-8", null);
    }
  }

  /**
   * 刷新版本标识信息
   */
  final void refreshVersionInfo() {
    DeviceInfo deviceInfo = new DeviceInfo(this);
    String ver = deviceInfo.getAppVersion();
    String appVersion = String.valueOf(deviceInfo.getPackageInfo2().versionCode);
    ver = ver.replace("." + appVersion, "");
    if (PreferenceStore.isInternalVersion()) {
      ver += "." + appVersion;
    }
    if (AnalyticsHelper2.isTestEnvironment()) {
      String envName = ServerEnvironment.getEnvironmentName();
      ver += String.format(Locale.getDefault(), "（%s环境）", ServerEnvironment.getEnvironmentLabel(envName));
    }
    boolean useInternalUpgrade = AppSettings.getInstance().internalUpgrade.get();
    if (useInternalUpgrade) {
      ver += "-（内部升级线）";
    }
    versionText.setText(ver);

    String serverVer = "";
    // The host and TLS line appears if any of three flags is on; otherwise the label is cleared.
    if (PreferenceStore.isInternalVersion() || AnalyticsHelper2.isTestEnvironment() || AppSettings.getInstance().internalUpgrade.get()) {
      String prefix = Defaults.isHttps() ? "https://" : "http://";
      serverVer = prefix + EnvironmentUtil.getInstance().getHost();
      String sip;
      sip = " tls:" + Config.isEncrytSip();
      serverVer += sip;
    }

    serverText.setText(serverVer);

    // Updated only in internal mode with a running core; otherwise the label keeps its earlier
    // text.
    if (PreferenceStore.isInternalVersion() && LinphoneManager.getLc2() != null) {
      String sdkVer = LinphoneManager.getLc2().getVersion();
      sdkVersionText.setText(TextUtils.isEmpty(sdkVer) ? "" : "sdk版本：" + sdkVer);
    }

    // Hidden first, then shown only in internal mode, so turning the flag off hides the button on
    // the next refresh.
    sdkLogButton.setVisibility(View.GONE);
    if (PreferenceStore.isInternalVersion()) {
      sdkLogButton.setVisibility(View.VISIBLE);
    }
  }

}
