/*
 * Main tab screen that pairs a ViewPager of fragments with a row of radio buttons, so that page
 * position i and button i always mean the same tab, with or without the optional home tab.
 * onCreate builds the tabs, starts the Linphone service and, once it is ready, hands FS server
 * loading to FsServerLoadTask, which drives reCapture and its retry callback. A broadcast receiver
 * and two change listeners registered in onCreate (and removed in onDestroy) keep the tab badges
 * and the in-call bar current. The Linphone call-state listener is attached only between onResume
 * and onPause.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.MxService;
import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.R;
import cn.com.dormetra.entity.AppInfo;
import cn.com.dormetra.entity.FsServer;
import cn.com.dormetra.phonecall.CallRecord;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.AppUpdater;
import cn.com.dormetra.ui.fragment.BaseFragment;
import cn.com.dormetra.ui.fragment.ContactListFragment;
import cn.com.dormetra.ui.fragment.GroupJoinFragment;
import cn.com.dormetra.ui.fragment.HomeFragment;
import cn.com.dormetra.ui.fragment.MineFragment;
import cn.com.dormetra.ui.fragment.SessionListFragment2;
import cn.com.dormetra.ui.layout.RadioButtonWithBadge;

import com.dtr.zxing.activity.CaptureActivity;
import com.telvilix.mhsdk.conf.Conference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.LinphoneService;
import org.linphone.LinphoneSimpleListener;
import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneCall;

import unnamed.AnalyticsHelper;
import unnamed.AppContext;
import unnamed.AppSettings;
import unnamed.CommonUtils;
import unnamed.CallManager2;
import unnamed.FragmentListAdapter;
import unnamed.FsServerManager;
import unnamed.GlobalState;
import com.google.gson.JsonObject;
import unnamed.JsonHelper;
import unnamed.LocationHelper;
import unnamed.Logger;
import unnamed.LoginKeys;
import com.google.gson.JsonArray;
import unnamed.NotifyDispatcher;
import unnamed.ObjectCodec;
import unnamed.OpenImAdapter;
import unnamed.PreferenceStore;
import unnamed.ProgressHandler;
import com.google.gson.JsonElement;
import unnamed.ServerEnvironment;
import unnamed.ServiceHolder;
import unnamed.StatusBarHelper;
import unnamed.ThreadUtils;
import unnamed.ViewUtils;

public class MainActivity extends Activity implements LinphoneSimpleListener.LinphoneOnCallStateChangedListener {
    private ViewPager viewPager = null;
    /**
     * Filled in navIds order, so the button for page i sits at index i.
     */
    private RadioButton[] radioButtons;
    /**
     * Button ids in page order: five with the home tab at index 2, or four without it.
     */
    private int[] navIds;
    /**
     * Kept in the same order as navIds; the pager adapter and onPageSelected index into it by page
     * position.
     */
    private List<Fragment> fragments;
    /**
     * Null until a page is first selected; onKeyDown then skips the fragment and applies its own
     * handling.
     */
    private BaseFragment currentFragment;
    private FragmentListAdapter pagerAdapter = null;
    private ProgressHandler resultHandler = new ProgressHandler(this, null);
    /**
     * Supplied from outside through setHandler; onPageSelected sends it message 1 whenever the
     * contact tab is shown.
     */
    private Handler handler;

    @BindView(R.id.rg_navigation)
    View rg_navigation;
    @BindView(R.id.incallBar)
    View incallBar;
    @BindView(R.id.incallBtn)
    Button incallBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug();
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);


        if (AppContext.hasHomeTab()) {
            navIds = new int[]{R.id.rb_message, R.id.rb_contact, R.id.rb_home, R.id.rb_join, R.id.rb_mine};
        } else {
            navIds = new int[]{R.id.rb_message, R.id.rb_contact, R.id.rb_join, R.id.rb_mine};
        }

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        radioButtons = new RadioButton[navIds.length];
        for (int i = 0; i < navIds.length; i++) {
            radioButtons[i] = (RadioButton) findViewById(navIds[i]);
            radioButtons[i].setOnClickListener(navClickListener);
        }


        // The layout still holds the home button; navIds leaves it out, so it is hidden here to
        // keep buttons and pages aligned.
        if (!AppContext.hasHomeTab()) {
            findViewById(R.id.rb_home).setVisibility(View.GONE);
        }else{
            // A null decoded AppInfo yields an empty name, which selects the fallback title below.
            AppInfo appInfo = (AppInfo) ObjectCodec.fromBase64("app_info");
            String appName = appInfo == null ? "" : appInfo.getAppName();
            // The name is split on a fixed literal and the first piece plus that literal becomes
            // the home title: a name of "AB" + literal + "CD" gives "AB" + literal.
            String[] appNameArr = TextUtils.isEmpty(appName) ? null : appName.split("司法");
            String homeTitle = getResources().getString(R.string.home, appNameArr != null ? appNameArr[0] + "司法" : "司法通");
            ((RadioButtonWithBadge) findViewById(R.id.rb_home)).setText(homeTitle);
            String mainTitle = getResources().getString(R.string.message_title, appInfo == null ? "" : appInfo.getAppName());
            ((RadioButtonWithBadge) findViewById(R.id.rb_message)).setText(mainTitle);
        }

        // Order must match navIds: with the home tab, pages are message 0, contact 1, home 2, join
        // 3, mine 4.
        fragments = new ArrayList<Fragment>();
        fragments.add(new SessionListFragment2());
        fragments.add(ContactListFragment.newInstance());
        if (AppContext.hasHomeTab()) {
            fragments.add(new HomeFragment());
        }
        fragments.add(new GroupJoinFragment());
        fragments.add(new MineFragment());
        pagerAdapter = new FragmentListAdapter(getFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Opens on the home tab when it exists, otherwise on the message tab.
        if (AppContext.hasHomeTab()) {
            viewPager.setCurrentItem(2);
        } else {
            viewPager.setCurrentItem(0);
        }

        // Runs only after the Linphone service is ready: it turns on video calls and
        // auto-accepting video requests, sets the still picture used without a camera and routes
        // audio to the speaker.
        LinphoneUtils.startServiceAndWaitUntilReady(new LinphoneUtils.ServiceReadyCallback() {
            @Override
            public void call() {
                LinphonePreferences.instance().setInitiateVideoCall(true);
                LinphonePreferences.instance().setAutomaticallyAcceptVideoRequests(true);

                LinphoneManager.getLc2().setStaticPicture(getFilesDir().getAbsolutePath() + "/nowebcamCIF.jpg");
                LinphoneManager.getInstance().routeAudioToSpeaker();

                // Waits for the database, then loads the FS server list
                ThreadUtils.runOnMainThread(new FsServerLoadTask(MainActivity.this));
            }
        });
        // Adds the translucent-status flag with OR so the window's other flags are kept; the flag
        // exists from KitKat on.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            window.setAttributes(winParams);
        }
        StatusBarHelper sbHelper = new StatusBarHelper(this);
        sbHelper.setup();
        sbHelper.apply();
        // Receivers and listeners are registered before the logged-out check, so onDestroy, which
        // unregisters them without checks, still finds them after the early finish; unregistering
        // a receiver that was never registered throws.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.homedoorbroadcast.logStatusChanged");
        filter.addAction("cn.com.homedoorbroadcast.newVersion");
        filter.addAction("cn.com.homedoorbroadcast.matchedBox");
        filter.addAction("cn.com.homedoorbroadcast.p2p.endcall");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(statusReceiver, filter);
        Contact.addListener(phoneCallListener);
        ChatSession.addListener(callStateListener);
        // When the session is already logged out, the user is sent to LoginActivity and the rest
        // of setup (service, update check, call manager, alerts) is skipped.
        if (ServiceHolder.getInstance().getConferenceService().isLoggedOut()) {
            Toast.makeText(this, "当前登录状态已经改变！！！请重新登录", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, LoginActivity.class).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
            );
            startActivity(intent);
            this.finish();
            return;
        }

        startService(new Intent(this, MxService.class));
        AppUpdater.check(this, false);

        CallManager2.init();
        // Analytics runs only in the environment named "public"; onPause and onResume make the
        // same check.
        if ("public".equals(ServerEnvironment.getEnvironmentName())) {
            AnalyticsHelper.init();
        }

        if (!PreferenceStore.isIgnoreSipAliveAlert()) {
            long aliveTime = PreferenceStore.getSipAliveTime();
            long now = System.currentTimeMillis();
            // A stored time of 0 means none was recorded, so no alert. Otherwise the alert shows
            // when the last SIP alive time is over 3,600,000 ms (one hour) old, e.g. two hours
            // ago.
            if (aliveTime != 0 && now - aliveTime > 3600 * 1000) {
                new AlertDialog.Builder(this)
                        .setTitle("注意")
                        .setMessage("您的手机可能已禁止本APP驻留在后台，可能会导致您无法及时接听呼叫和参加会议。强烈建议您在手机的安全设置中将本APP添加至白名单（不同机型的手机设置方法不一样）。")
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton("知道了，不再提醒", new DialogInterface.OnClickListener() {

                            // Only the positive button stores the opt-out; cancel just closes the
                            // dialog, so it can appear again on the next onCreate.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PreferenceStore.setIgnoreSipAliveAlert();
                            }
                        })
                        .show();
            }
        }

        LocationHelper.requestPermissions(this);
    }

    @Override
    protected void onDestroy() {
        // Undoes the three registrations made in onCreate.
        unregisterReceiver(statusReceiver);
        Contact.removeListener(phoneCallListener);
        ChatSession.removeListener(callStateListener);
        super.onDestroy();
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }


    @OnClick(R.id.incallBtn)
    public void onClickInCallButton(View v) {
        // Does nothing without a current conference; otherwise it passes the conference title to
        // SessionActivity as the "conferenceId" extra.
        Conference conference = ServiceHolder.getInstance().getSettingsStore().getCurrentConference();
        if (conference != null) {
            Intent intent = new Intent(this, SessionActivity.class);
            intent.putExtra("conferenceId", conference.getTitle());
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if ("public".equals(ServerEnvironment.getEnvironmentName())) {
            AnalyticsHelper.onPause(this);
        }
        // Paired with the add in onResume, so call-state updates reach this activity only while it
        // is in the foreground.
        LinphoneManager.removeListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The update check and the in-call bar refresh run on every return to the screen, not only
        // on creation.
        AppUpdater.check(this, false);
        updateInCallBar();
        if (!LinphoneService.isReady()) {
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
        }
        // Removing first keeps the listener from being added twice if onResume runs again without
        // onPause in between.
        LinphoneManager.removeListener(this);
        LinphoneManager.addListener(this);

        // Once the service is ready, the SIP status is set to online.
        LinphoneUtils.startServiceAndWaitUntilReady(new LinphoneUtils.ServiceReadyCallback() {
            @Override
            public void call() {
                LinphoneManager.getInstance().changeStatusToOnline();
                if (LinphoneManager.getLc2().getCalls().length > 0) {
                    LinphoneManager.getLc2().getCalls()[0].getState();
                }
            }
        });

        if ("public".equals(ServerEnvironment.getEnvironmentName())) {
            AnalyticsHelper.onResume(this);
        }
    }

    /**
     * Keeps currentFragment, the checked button and the window title in step with the shown page;
     * position indexes fragments and radioButtons alike.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentFragment = (BaseFragment) fragments.get(position);
            radioButtons[position].setChecked(true);
            setTitle(radioButtons[position].getText());
            if (currentFragment instanceof ContactListFragment) {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
            getActionBar();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    private View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Maps the clicked button id to its index in navIds; with the home tab, rb_join gives
            // 3 and selects page 3. An id not found returns -1 and is ignored.
            int index = CommonUtils.indexOf(navIds, Integer.valueOf(v.getId()));
            if (index != -1) {
                viewPager.setCurrentItem(index);
            }
        }
    };

    /**
     * The current fragment gets the key first. An unhandled back key moves the task to the
     * background instead of finishing, so the activity stays alive; other keys fall through to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (currentFragment == null || !currentFragment.handleKey(keyCode, event)) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                moveTaskToBack(true);
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        }
        return ret;
    }


    /**
     * Handles the actions registered in onCreate. A log status change finishes the activity only
     * when the session is logged out, and a matched box refreshes the in-call bar.
     */
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("cn.com.homedoorbroadcast.logStatusChanged")) {
                if (ServiceHolder.getInstance().getConferenceService().isLoggedOut()) {
                    Logger.info("MainActivity", "finish------");
                    MainActivity.this.finish();
                }
            } else if (action.equals("cn.com.homedoorbroadcast.matchedBox")) {
                updateInCallBar();
            } else if (action.equals("cn.com.homedoorbroadcast.newVersion")) {
                String newVersion = PhoneCallApplication.shareTitle;
                if (pagerAdapter != null) {
                    // The mine tab is last: index 4 with the home tab, 3 without it.
                    int tabIndex = AppContext.hasHomeTab() ? 4 : 3;
                    MineFragment f = (MineFragment) pagerAdapter.getItem(tabIndex);
                    if (f != null) {
                        f.updateBadge(newVersion);
                    }
                }
                RadioButtonWithBadge rb_mine = (RadioButtonWithBadge) findViewById(R.id.rb_mine);
                // A radius of 6 shows the badge dot for a pending version; 0 hides it.
                if (newVersion != null) {
                    rb_mine.setRadius(6.0f);
                } else {
                    rb_mine.setRadius(0);
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

                // When connectivity returns, the SIP registrations are refreshed.
                if (!noConnectivity && LinphoneManager.getLc() != null) {
                    LinphoneManager.getLc().refreshRegisters();
                }
            }
        }
    };
    /**
     * Topics 101 to 103 recompute the contact badge from unread call records; other topics are
     * ignored.
     */
    NotifyDispatcher.ChangeListener<Contact> phoneCallListener = new NotifyDispatcher.ChangeListener<Contact>() {

        @Override
        public void onChanged(Contact e, int topic, Object[] values) {
            switch (topic) {
                case 101:
                case 102:
                case 103:
                    RadioButtonWithBadge rb_contact = (RadioButtonWithBadge) findViewById(R.id.rb_contact);
                    rb_contact.setRadius(CallRecord.hasUnread() ? 6 : 0);
            }
        }
    };
    /**
     * Only topic 101 is handled: the message badge shows while the total unread count across
     * sessions is above 0.
     */
    NotifyDispatcher.ChangeListener<ChatSession> callStateListener = new NotifyDispatcher.ChangeListener<ChatSession>() {
        @Override
        public void onChanged(ChatSession e, int topic, Object[] values) {
            switch (topic) {
                case 101:
                    RadioButtonWithBadge rb_message = (RadioButtonWithBadge) findViewById(R.id.rb_message);
                    rb_message.setRadius(ChatSession.getTotalUnread() > 0 ? 6 : 0);
            }
        }
    };

    /**
     * An ended, failed or released call can leave the in-call bar stale, so it is refreshed; the
     * update is posted with runOnUiThread because it changes views.
     */
    @Override
    public void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message) {
        if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error || state == LinphoneCall.State.CallReleased) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateInCallBar();
                }
            });
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.confcreating, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Both items are consumed even when their setting is off, so nothing opens. The scan uses
        // request code 0, which onActivityResult sends to the group-join scan handling.
        switch (item.getItemId()) {
            case R.id.menu_scan:
                if (AppSettings.getInstance().scan.get()) {
                    Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, 0);
                }
                return true;
            case R.id.menu_groupcreate:
                if (AppSettings.getInstance().createGroup.get()) {

                    startActivity(new Intent(this, GroupCreatingActivity.class));
                }
                return true;
            default:

            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info(getClass().getSimpleName(), "requestCode===" + requestCode + "  resultCode=" + resultCode);
        // Only RESULT_OK results are acted on; super is called in every case.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    GroupJoinFragment.handleScanResult(this, resultHandler, data);
                    break;
                // With an active OpenIm login, this schedules SplashActivity to start in 100 ms,
                // logs out, finishes and kills the process. The pending alarm then starts the app
                // again in a fresh process.
                case 1111:
                    if (OpenImAdapter.loggedIn) {
                        Intent intentsp = new Intent(this, SplashActivity.class);
                        intentsp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // FLAG_IMMUTABLE is added only from API 23 (M), the level at which the
                        // constant was introduced.
                        PendingIntent restartIntent = PendingIntent.getActivity(PhoneCallApplication.getInstance().getBaseContext(), 0, intentsp, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? (PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) PhoneCallApplication.getInstance().getBaseContext().getSystemService(Context.ALARM_SERVICE);
                        // Chooses the alarm call by API level: setExactAndAllowWhileIdle from 23,
                        // setExact for 19 to 22, plain set below 19.
                        if (Build.VERSION.SDK_INT >= 23) {
                            mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 100, restartIntent);
                        } else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 23) {
                            mgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 100, restartIntent);
                        } else {
                            mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 100, restartIntent);
                        }

                        ServiceHolder.getInstance().getConferenceService().logout();
                        finish();
                        Process.killProcess(Process.myPid());
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Shows the bar with the in-call or on-hold label according to whether the current conference
     * is live, and hides it when there is no conference.
     */
    private void updateInCallBar() {
        Conference conference = ServiceHolder.getInstance().getSettingsStore().getCurrentConference();
        if (conference != null) {
            if (conference.isLive()) {
                incallBtn.setText(R.string.label_in_call);
            } else {
                incallBtn.setText(R.string.label_in_hold);
            }
            incallBar.setVisibility(View.VISIBLE);
        } else {
            incallBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.info(requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
    }

    // Applies the FS servers from the login result, or requests them again while retries remain
    void reCapture(int retries) {
        // A non-empty stored login result is turned into the FS server lists right away; an empty
        // or missing one leads to another fetch or to giving up.
        JsonArray res = ServiceHolder.getInstance().getConferenceService().getLoginResult();
        if (res != null && res.size() > 0) {
            GlobalState.canceled = true;

            //reset fs servers
            String ip = LoginKeys.getInstance().accountKey.get();
            String domain = LoginKeys.getInstance().codeKey.get();
            List<FsServer> servers = null;
            if (res.size() > 0) {
                servers = new ArrayList<FsServer>();
                // Each entry must be a JSON object; it gives one server whose host is its "ip"
                // field, with an empty domain and weight 50.
                for (int ix = 0; ix < res.size(); ix++) {
                    JsonElement r = res.get(ix);
                    FsServer server = new FsServer();
                    server.host = JsonHelper.getString((JsonObject) r, "ip");
                    server.domain = "";
                    server.weight = 50;
                    servers.add(server);
                }
            }
            // The merged list becomes definedServers, the set that default server selection below
            // draws from.
            FsServer.definedServers = FsServerManager.mergeServers(servers, "");

            // serverList is rebuilt from scratch, one copy() per defined server, replacing
            // whatever list was there before.
            FsServer.serverList = new ArrayList<FsServer>();
            for (FsServer srv : FsServer.definedServers) {
                FsServer.serverList.add(srv.copy());
            }

            //reset defaults
            FsServer defaultServer = FsServerManager.selectServer(FsServer.definedServers);
            // The default host and domain come from the stored account and code keys, not from the
            // selected server.
            FsServer.defaultHost = ip;
            FsServer.defaultDomain = domain;
            FsServerManager.useServer(defaultServer);
        } else {
            // Starting from 9999, each empty result costs one fetch, and the callback calls back
            // here with one less. reCapture(1) makes the last fetch, and reCapture(0) with the
            // result still empty shows the toast and logs out.
            if (retries <= 0) {
                ViewUtils.showToast("用户信息异常，请重新登录");
                ServiceHolder.getInstance().getConferenceService().logout();
            } else {
                ServiceHolder.getInstance().getConferenceService().fetchLoginResult(new FsServerRetryCallback(this, retries));
            }
        }
    }
}
