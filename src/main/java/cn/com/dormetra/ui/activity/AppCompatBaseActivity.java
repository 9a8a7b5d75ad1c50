/*
 * Base for AppCompatActivity screens. onCreate creates a ProgressHandler, sets a fixed container
 * layout, sets up the action bar for up navigation, then sets up the status bar and back-stack
 * tracking before calling the initViews hook and registering the log-status receiver. The receiver
 * finishes the screen when the log-status-changed broadcast arrives while the conference service
 * reports a logged-in user. onDestroy releases the handler and unregisters the receiver; onResume
 * and onPause report to AnalyticsHelper only in the public server environment; the home button
 * pops the fragment back stack before navigating up.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import cn.com.dormetra.R;

import unnamed.AnalyticsHelper;
import unnamed.ProgressHandler;
import unnamed.ServerEnvironment;
import unnamed.ServiceHolder;
import unnamed.StatusBarHelper;
import unnamed.ViewUtils;

/**
 * AppCompatActivity基类
 */
public abstract class AppCompatBaseActivity extends AppCompatActivity implements ProgressHandler.MessageCallback {

    /**
     * Created in onCreate and released in onDestroy; this activity is its message callback, and
     * handleResult here ignores every message.
     */
    ProgressHandler progressHandler = null;
    /**
     * Set only after super.onDestroy; nothing in this class reads it.
     */
    boolean destroyed = false;

    StatusBarHelper statusBarHelper;

    /**
     * Name of the top fragment back-stack entry, or null when the stack is empty; kept current by
     * the listener added in initWindowAndBackStack.
     */
    String backStackTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressHandler = new ProgressHandler(this, this);
        // Unlike BaseActivity, the layout is fixed here, not chosen by the subclass.
        setContentView(R.layout.session_container);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Order matters: initViews runs after the window and back-stack setup, and the receiver is
        // registered last.
        initWindowAndBackStack();
        initViews();
        registerLogStatusReceiver();
    }

    /**
     * 登录状态变化且已登录时结束当前页面
     */
    BroadcastReceiver logStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Whether to finish depends on the conference service's login state when the broadcast
            // arrives, not on anything carried in the intent.
            if (intent.getAction().equals("cn.com.homedoorbroadcast.logStatusChanged")
                    && ServiceHolder.getInstance().getConferenceService().isLoggedIn())
                finish();
        }
    };

    /**
     * Registered once per onCreate and unregistered in onDestroy; the pair must stay balanced,
     * because unregistering a receiver that is not registered throws.
     */
    private void registerLogStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.homedoorbroadcast.logStatusChanged");
        registerReceiver(logStatusReceiver, intentFilter);
    }

    /**
     * Final and empty, so subclasses cannot react to ProgressHandler messages through this class.
     */
    @Override
    public final void handleResult(Message msg) {
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy; progressHandler is non-null here because onCreate
        // always creates it.
        progressHandler.release();
        unregisterReceiver(logStatusReceiver);
        super.onDestroy();
        destroyed = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics is reported only when ServerEnvironment names the public environment; onPause
        // uses the same check, so resume and pause reports stay paired.
        if ("public".equals(ServerEnvironment.getEnvironmentName())) {
            AnalyticsHelper.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if ("public".equals(ServerEnvironment.getEnvironmentName())) {
            AnalyticsHelper.onPause(this);
        }
        // Hides the soft keyboard from whichever view has focus when the screen leaves the
        // foreground.
        ViewUtils.hideKeyboardFromFocus(this);
    }


    // Setup hook that subclasses override; called after the window and back stack are set up.
    public void initViews() {}

    /**
     * 初始化状态栏和返回逻辑
     */
    public void initWindowAndBackStack() {
        // The translucent-status flag is set only on KitKat and later, and the attributes are
        // written back only when the flag was not already set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // translucent status bar
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            int bits = winParams.flags;
            bits |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (winParams.flags != bits) {
                winParams.flags = bits;
                window.setAttributes(winParams);
            }
        }

        statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.initialize();
        statusBarHelper.applyTheme();
        statusBarHelper.applyLayout();
        statusBarHelper.applyWindow();

        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fragmentManager = getFragmentManager();
                // Example: with entries A then B the tag becomes B; popping B makes it A, and
                // popping A makes it null.
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    backStackTag = null;
                } else {
                    FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
                    backStackTag = backStackEntry.getName();
                }
            }
        });
    }

    /**
     * 处理actionbar的点击逻辑
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including items this switch ignores.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home first pops one fragment back-stack entry; only when the stack is empty does
                // it leave the activity, and it finishes when no parent activity is declared.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    Intent upIntent = NavUtils.getParentActivityIntent(this);
                    if (upIntent == null) {
                        finish();
                    } else if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                        // This activity is NOT part of this app's task, so create a new task
                        // when navigating up, with a synthesized back stack.
                        TaskStackBuilder.create(this)
                                        // Add all of this activity's parents to the back stack
                                        .addNextIntentWithParentStack(upIntent)
                                        // Navigate up to the closest parent
                                        .startActivities();
                    } else {
                        // This activity is part of this app's task, so simply
                        // navigate up to the logical parent activity.
                        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        NavUtils.navigateUpTo(this, upIntent);
                    }
                }
                break;
        }
        return true;
    }

}
