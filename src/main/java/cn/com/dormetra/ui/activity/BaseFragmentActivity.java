/*
 * Base activity for the app's fragment screens. onCreate sets the action bar up for Up navigation,
 * inflates the subclass layout and tints the status and navigation bars. It also tracks the name
 * of the top fragment back-stack entry and registers a receiver that closes the screen when a
 * login-status broadcast reports a logout. Analytics are reported on resume and pause only in the
 * "public" environment. Up presses pop fragments first and leave for the parent activity only once
 * the back stack is empty.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import unnamed.AnalyticsHelper;
import unnamed.ProgressHandler;
import unnamed.ServerEnvironment;
import unnamed.ServiceHolder;
import unnamed.StatusBarHelper;
import unnamed.ViewUtils;

public abstract class BaseFragmentActivity extends FragmentActivity implements ProgressHandler.MessageCallback {
    /**
     * Shared progress helper built with this activity as both host and message callback;
     * subclasses reach it through getFragmentHelper, and it is released in onDestroy.
     */
    ProgressHandler fragmentHelper = new ProgressHandler(this, this);

    /**
     * Name of the topmost back-stack entry, kept current by the listener in onCreate; null when
     * the stack is empty, and also when that entry was added without a name.
     */
    String backStackTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The layout comes from the subclass through getLayoutId, so every concrete screen must
        // supply one.
        setContentView(getLayoutId());

        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep an opaque status
        // bar.
        if (Build.VERSION.SDK_INT >= 19) {    //半透明标题栏
            Window window = getWindow();
            WindowManager.LayoutParams localLayoutParams = window.getAttributes();
            localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(localLayoutParams);
        }
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setupStatusBar();
        statusBarHelper.setupNavigationBar();
        statusBarHelper.applyStatusBarTint();
        statusBarHelper.applyNavigationBarTint();

        //记录回退栈顶部条目的名称
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();
                if (manager.getBackStackEntryCount() == 0) {
                    backStackTag = null;
                } else {
                    // The top entry sits at the last index; with three entries it is index 2.
                    FragmentManager.BackStackEntry backStackEntry = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1);
                    backStackTag = backStackEntry.getName();

                }

            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.homedoorbroadcast.logStatusChanged");
        // This registration is paired with unregisterReceiver in onDestroy, so the receiver lives
        // exactly as long as the activity.
        registerReceiver(logStatusReceiver, intentFilter);
    }

    protected void onDestroy() {
        fragmentHelper.release();
        unregisterReceiver(logStatusReceiver);
        super.onDestroy();
    }

    BroadcastReceiver logStatusReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context c, Intent intent) {
            // A status broadcast alone is not enough; the screen finishes only if the conference
            // service confirms the user is logged out, so a login broadcast leaves it open.
            if (intent.getAction().equals("cn.com.homedoorbroadcast.logStatusChanged")) { // 处理退出登录的通知
                if (ServiceHolder.getInstance().getConferenceService().isLoggedOut()) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Calling equals on the literal keeps a null environment name from throwing.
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
        // The soft keyboard is hidden whenever the screen leaves the foreground.
        ViewUtils.hideKeyboardFromFocus(this);
    }

    public abstract int getLayoutId();

    public final ProgressHandler getFragmentHelper() {
        return fragmentHelper;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass is called, but its return value does not decide the result.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up undoes fragment steps one at a time; with two entries, two Up presses return
                // to the base content before a third leaves the activity.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    Intent upIntent = NavUtils.getParentActivityIntent(this);
                    // With no parent activity declared, Up simply closes this screen.
                    if (upIntent == null) {
                        finish();
                    } else if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                        TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).
                                startActivities();
                    } else {
                        // CLEAR_TOP reuses an existing parent instance and drops the activities
                        // above it.
                        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        NavUtils.navigateUpTo(this, upIntent);
                    }
                }
                break;
        }
        // Only the Up item is reported as handled, so fragments still receive their own items.
        return item.getItemId() == android.R.id.home;

    }
}
