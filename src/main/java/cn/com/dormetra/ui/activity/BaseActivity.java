/*
 * Base for the app's plain Activity screens. onCreate creates a ProgressHandler, sets the layout
 * the subclass returns from getLayoutId (skipped for 0) and sets up the action bar for up
 * navigation. It then calls setupViews and a chain of hooks that are empty here, and finally
 * registers the log-status receiver. Fragment helpers add, replace, remove, show or hide fragments
 * with commitAllowingStateLoss, while the listener added in setupViews keeps backStackTag and
 * currentFragmentTag on the top entry's name. ProgressHandler messages flow from handleResult
 * through dispatchMessage to handleMessage, and the log-status broadcast with a logged-in user
 * calls onLogStatusChanged, which finishes the screen unless it is overridden.
 */
package cn.com.dormetra.ui.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import unnamed.AnalyticsHelper;
import unnamed.Logger;
import unnamed.ProgressHandler;
import unnamed.ServerEnvironment;
import unnamed.ServiceHolder;
import unnamed.StatusBarHelper;
import unnamed.ViewUtils;

/**
 * Activity基类
 */
public abstract class BaseActivity extends Activity implements ProgressHandler.MessageCallback {

    /**
     * Created in onCreate before any hook runs and released in onDestroy; exposed through
     * getProgressHandler.
     */
    ProgressHandler progressHandler = null;
    /**
     * Set after super.onDestroy; from then on addFragment and replaceFragment do nothing.
     */
    boolean destroyed = false;

    StatusBarHelper statusBarHelper;

    /**
     * Name of the top back-stack entry, or null when the stack is empty.
     */
    String backStackTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressHandler = new ProgressHandler(this, this);
        int layoutId = getLayoutId();
        // A subclass that returns 0 gets no content view here and can set one itself.
        if(layoutId != 0)
            setContentView(layoutId);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // setupViews runs before the other hooks; an override that calls super, as
        // AvatarImageActivity does, gets the status bar and back-stack setup, and one that skips
        // super also skips that setup.
        setupViews();
        initViews();
        initView();
        initLayout();
        initData();
        // Each of these hooks is empty here, and each is called once per onCreate, in this order.
        onActivityReady(this);
        setListeners(this);
        bindListeners(this);
        initListeners(this);
        initListener(this);
        initListener();
        // Registered last; onDestroy unregisters it, and the two calls must stay paired because
        // unregistering an unregistered receiver throws.
        registerLogStatusReceiver();
    }

    public final ProgressHandler getProgressHandler() {
        return progressHandler;
    }

    /**
     * Forwards to dispatchMessage, which forwards to handleMessage, so a subclass may override any
     * one of the three.
     */
    @Override
    public void handleResult(Message msg) {
        dispatchMessage(msg);
    }

    // handleResult under the names some subclasses override (dispatchMessage, handleMessage).
    public void dispatchMessage(Message msg) {
        handleMessage(msg);
    }

    public void handleMessage(Message msg) {
    }

    /**
     * Skips a null fragment or a destroyed activity. A back-stack entry is named backStackName or,
     * when that is null, the fragment's simple class name; for example, a LoginFragment added with
     * a null name gets the entry LoginFragment, which becomes backStackTag while it is on top.
     */
    public final void addFragment(int container, Fragment fragment, boolean addToBackStack, String backStackName) {
        Logger.info(container, fragment, addToBackStack, backStackName);
        if (fragment != null && !destroyed) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            transaction.add(container, fragment);
            String stackName = backStackName != null ? backStackName : fragment.getClass().getSimpleName();
            if (addToBackStack) {
                transaction.addToBackStack(stackName);
            }
            // commitAllowingStateLoss commits even after state has been saved, at the cost that
            // this change may be lost if the activity is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Same as addFragment; fragments already in the container stay, and the new one is added on
     * top.
     */
    public final void showFragment(int container, Fragment fragment, boolean addToBackStack, String backStackName) {
        addFragment(container, fragment, addToBackStack, backStackName);
    }

    /**
     * Unlike addFragment, this removes whatever fragments are in the container before adding the
     * new one; the back-stack naming is the same.
     */
    public final void replaceFragment(int container, Fragment fragment, boolean addToBackStack, String backStackName) {
        Logger.info(container, fragment, addToBackStack, backStackName);
        if (fragment != null && !destroyed) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(container, fragment);
            if (addToBackStack) {
                transaction.addToBackStack(backStackName != null ? backStackName : fragment.getClass().getSimpleName());
            }
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Unlike add and replace, removal, show and hide do not check destroyed.
     */
    public final void removeFragment(Fragment fragment) {
        Logger.info(fragment);
        if (fragment != null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    final void showFragment(Fragment fragment) {
        Logger.info(fragment);
        if (fragment != null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    final void hideFragment(Fragment fragment) {
        if (fragment != null) {
            getFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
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
        ViewUtils.hideKeyboardFromFocus(this);
    }

    /**
     * Login state is read from the conference service when the broadcast arrives; the intent
     * supplies only the action.
     */
    BroadcastReceiver logStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.com.homedoorbroadcast.logStatusChanged")
                    && ServiceHolder.getInstance().getConferenceService().isLoggedIn()) {
                onLogStatusChanged();
            }
        }
    };

    private void registerLogStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.homedoorbroadcast.logStatusChanged");
        registerReceiver(logStatusReceiver, intentFilter);
    }

    /**
     * Called from setupViews; the translucent flag is set only on KitKat and later, while
     * StatusBarHelper runs on every version.
     */
    protected void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // translucent status bar
            setStatusBarTranslucent(true);
        }

        statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.initialize();
        statusBarHelper.applyTheme();
        statusBarHelper.applyLayout();
        statusBarHelper.applyWindow();
    }

    public void setupViews() {
        initStatusBar();

        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    backStackTag = null;
                } else {
                    FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount()-1);
                    backStackTag = backStackEntry.getName();
                }
                // Each back-stack change reports the new top name, or null when the stack is
                // empty, through onBackStackTagChanged.
                onBackStackTagChanged(backStackTag);
            }
        });
    }

    public abstract int getLayoutId();

    /**
     * Records the tag and passes it to updateActionBar, which is empty here and can be overridden
     * within this package to react to the change.
     */
    void onBackStackTagChanged(String tagName) {
        currentFragmentTag = tagName;
        updateActionBar(tagName);
    }

    String currentFragmentTag;

    void updateActionBar(String classname) {
    }

    /**
     * Example: with makeTranslucent false and the flag set, the AND with the inverted mask clears
     * only that bit; attributes are written back only when the flags actually changed.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    final void setStatusBarTranslucent(boolean makeTranslucent) {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        int bits = winParams.flags;
        if (makeTranslucent) {
            bits |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            bits &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        if (winParams.flags != bits) {
            winParams.flags = bits;
            window.setAttributes(winParams);
        }
    }

    public void onActivityReady(Activity activity) {

    }

    // Setup hooks that subclasses override under these names; onCreate calls each in turn.
    public void initViews() {}
    public void initView() {}
    public void initLayout() {}
    public void initData() {}
    public void setListeners(Activity activity) {}
    public void bindListeners(Activity activity) {}
    public void initListeners(Activity activity) {}
    public void initListener(Activity activity) {}
    protected void initListener() {}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item; home pops one fragment entry first and leaves the activity
        // only when the back stack is empty.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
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

    /**
     * Default reaction to the log-status broadcast; a subclass can override it to keep the screen
     * open.
     */
    protected void onLogStatusChanged () {
        finish();
    }

    /**
     * Flips the orientation on each call by delegating to toggleOrientation.
     */
    public void refreshOrientation() { toggleOrientation(); }

    final void setTranslucentStatusBar(boolean makeTranslucent) { setStatusBarTranslucent(makeTranslucent); }

    /**
     * Landscape switches to portrait; any other requested orientation, unspecified included,
     * switches to landscape.
     */
    public void toggleOrientation() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Static, so callers need no activity instance; showToast is an alias that forwards here.
     */
    public static void showToastMessage(String msg) {
        ViewUtils.showToast(msg);
    }

    public static void showToast(String msg) {
        showToastMessage(msg);
    }

}
