package cn.com.dormetra.devices;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import stubserver.BoxClient;
import stubserver.DevicesModule;
import stubserver.StubServer;
import stubserver.Users;

/** Taps the device screens need beyond AppDriver's: menus, popups, dialogs and the scanner stand-in. */
final class DeviceUi {

    private DeviceUi() {
    }

    /** The app started with this account's login stored: the main screen. */
    static void start(AppDriver app, StubServer server, String phone, String nickname) {
        app.launch();
        Logins.stored(app, server, phone, nickname);
        app.launch();
    }

    /**
     * A box (owned by another account) that the account of `phone` uses, online; the app started
     * as that account shows the box's remote control. Returns the box's side.
     */
    static BoxClient remoteOfUsedBox(AppDriver app, StubServer server, String phone, String sn, String boxName) {
        DevicesModule devices = server.module(DevicesModule.class);
        Users.User me = Logins.account(server, phone, "使用人");
        Users.User box = devices.addDevice(sn, boxName, Logins.account(server, "139" + sn.substring(2), "主人"));
        devices.addUser(box, me);
        BoxClient boxSide = devices.online(box);
        start(app, server, phone, "使用人");
        openRemote(app, boxName);
        return boxSide;
    }

    /** Discover tab -> phone remote list -> the remote control of this box. */
    static void openRemote(AppDriver app, String boxName) {
        app.click(R.id.rb_join);
        app.click(R.id.ll_remote_control);
        app.await(() -> app.texts().contains(boxName), 20000);
        app.clickText(boxName);
    }

    /** An item of the top screen's options menu. */
    static void menu(AppDriver app, int id) {
        Shadows.shadowOf(app.top()).clickMenuItem(id);
        app.settleShort();
    }

    /** An item of the popup menu that is open. */
    static void popupMenu(AppDriver app, int id) {
        PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().findItem(id));
        app.settle();
    }

    /** The popup window (keypad, presets) that is open. */
    static PopupWindow popup() {
        if (!popupOpen()) {
            throw new AssertionError("no popup open");
        }
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static boolean popupOpen() {
        PopupWindow p = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing();
    }

    /** Taps the view of the open popup window that shows this text (or its clickable parent). */
    static void popupClick(AppDriver app, String text) {
        View v = find(popup().getContentView(), text);
        while (v != null && !v.isClickable()) {
            v = (View) v.getParent();
        }
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in the popup");
        }
        v.performClick();
        app.settleShort();
    }

    /** Taps the positive button of the latest dialog. */
    static void dialogOk(AppDriver app) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    /** A press of the D-pad (ControlPanel) at x, y. */
    static void touch(View pad, float x, float y) {
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** On the scanner (the CaptureActivity stand-in): types what the scan reads and confirms. */
    static void scan(AppDriver app, String text) {
        View root = app.top().getWindow().getDecorView();
        AppDriver.first(root, EditText.class).setText(text);
        AppDriver.first(root, Button.class).performClick();
        app.settle();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
