/*
 * Base for the app's fragments. onCreateView inflates the layout given by getLayoutId, then calls
 * initViews and then bindListeners on the same root view, so subclasses can look up views first
 * and attach handlers to them afterwards. The lifecycle callbacks only add logging through Logger.
 * The remaining helpers use the host activity when it is a BaseActivity, for its progress handler
 * and toasts, and fall back to app-wide utilities otherwise.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dormetra.ui.activity.BaseActivity;

import unnamed.Logger;
import unnamed.ProgressHandler;
import unnamed.ThreadUtils;
import unnamed.ViewUtils;

/**
 * Fragment基类，所有Fragment都从此类派生，便于统一管理。
 */
public abstract class BaseFragment extends Fragment {
    // 绑定事件处理
    public abstract void bindListeners(Activity activity, View rootView);
    // 初始化控件
    public abstract void initViews(View rootView);

    /**
     * 获取fragment对应的layout文件id。
     */
    public abstract int getLayoutId();
    /**
     * Default key hook: returning false means the key is not consumed, and subclasses return true
     * for keys they handle.
     */
    public boolean handleKey(int key, KeyEvent keyEvent) { return false; };

    /**
     * 请在onCreate()中初始化相关参数（如果需要）。一定要在initViews()之前执行，
     * 因为initViews()可能需要用到此处初始化的参数。
     * @see Fragment#onCreate(Bundle)
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(this);
    }

    /**
     * 请在onCreateView()中初始化控件，不要在onCreate中进行初始化！
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Logger.info(this);
        View rootView = inflateView(inflater, parent);
        // initViews must run before bindListeners, because subclasses attach listeners to fields
        // that initViews fills.
        initViews(rootView);
        bindListeners(getActivity(), rootView);

        // 设置当前的view为可点击的，屏蔽掉其下面的view的响应
        rootView.setClickable(true);

        return rootView;
    }

    /**
     * 由BaseFragment#onCreateView()调用，子类可以覆写此函数来自己加载view。
     */
    protected View inflateView(LayoutInflater inflater, ViewGroup parent) {
        // A layout id of 0 or below inflates nothing and returns null, which then reaches
        // initViews and bindListeners; attachToRoot is false because the fragment framework adds
        // the returned view itself.
        return getLayoutId() > 0 ? inflater.inflate(getLayoutId(), parent, false) : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    protected final BaseActivity getBaseActivity() {
        // Null when the fragment is detached or the host is not a BaseActivity; getController and
        // showToast both rely on this check.
        return getActivity() instanceof BaseActivity ? (BaseActivity)getActivity() : null;
    }

    protected final ProgressHandler getController() {
        BaseActivity activity = getBaseActivity();
        return activity != null ? activity.getProgressHandler() : null;
    }

    protected final void showToast(String msg) {
        if (getBaseActivity() != null) BaseActivity.showToast(msg);
        else ViewUtils.showToast(msg);
    }

    public final void post(Runnable runnable) {
        // While attached, the runnable goes to the activity's UI thread; once detached,
        // getActivity is null, so the main-thread helper is used instead.
        if (getActivity() != null)
            getActivity().runOnUiThread(runnable);
        else
            ThreadUtils.runOnMainThread(runnable);
    }
}
