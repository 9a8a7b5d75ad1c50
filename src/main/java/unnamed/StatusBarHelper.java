package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Tints the system bars of an activity whose window draws under them (translucent status or
 * navigation bar): a tint view of the bar's height is laid over the top (or bottom) of the decor
 * view. setup, initialize and setupStatusBar add the status-bar view; apply, applyLayout and
 * applyStatusBarTint colour it; applyTheme / setupNavigationBar and applyWindow /
 * applyNavigationBarTint do the same for the navigation bar.
 */
public final class StatusBarHelper {

    /** Translucent black, the tint when none is chosen. */
    public static final int DEFAULT_TINT_COLOR = 0x99000000;

    public final class StatusBarInfo {
        /** Height of the status bar in pixels. */
        public int getHeight() {
            return statusBarHeight;
        }
    }

    private final Activity activity;
    private final int statusBarHeight;
    private final int navigationBarHeight;
    private final StatusBarInfo statusBarInfo = new StatusBarInfo();
    private View statusBarView;
    private View navigationBarView;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
        this.statusBarHeight = systemDimension("status_bar_height");
        this.navigationBarHeight = systemDimension("navigation_bar_height");
    }

    public StatusBarInfo getStatusBarInfo() {
        return statusBarInfo;
    }

    public void setupStatusBar() {
        if (statusBarView == null && hasWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)) {
            statusBarView = addBarView(statusBarHeight, Gravity.TOP);
        }
    }

    public void setupNavigationBar() {
        if (navigationBarView == null && hasWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)) {
            navigationBarView = addBarView(navigationBarHeight, Gravity.BOTTOM);
        }
    }

    public void applyStatusBarTint() {
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(DEFAULT_TINT_COLOR);
        }
    }

    public void applyNavigationBarTint() {
        if (navigationBarView != null) {
            navigationBarView.setBackgroundColor(DEFAULT_TINT_COLOR);
        }
    }

    public void setup() {
        setupStatusBar();
    }

    public void initialize() {
        setupStatusBar();
    }

    public void apply() {
        applyStatusBarTint();
    }

    public void applyLayout() {
        applyStatusBarTint();
    }

    public void applyTheme() {
        setupNavigationBar();
    }

    public void applyWindow() {
        applyNavigationBarTint();
    }

    private boolean hasWindowFlag(int flag) {
        return Build.VERSION.SDK_INT >= 19
                && (activity.getWindow().getAttributes().flags & flag) != 0;
    }

    private View addBarView(int height, int gravity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View view = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.gravity = gravity;
        view.setLayoutParams(params);
        decor.addView(view);
        return view;
    }

    private int systemDimension(String name) {
        int id = activity.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
