package cn.com.dormetra.groups;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import cn.com.dormetra.AppDriver;

/** Taps the group screens need beyond AppDriver's: a text, a menu item, a dialog. */
final class Ui {

    private Ui() {
    }

    /** Taps the visible view showing exactly `text`: its clickable ancestor, else its list row. */
    static void clickText(AppDriver app, String text) {
        View v = find(app.top().getWindow().getDecorView(), text);
        if (v == null && scrollTo(app.top().getWindow().getDecorView(), text)) {
            app.settleShort();
            v = find(app.top().getWindow().getDecorView(), text);
        }
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + app.top() + ": " + app.texts());
        }
        click(v);
        app.settleShort();
    }

    /** Taps the item at `position` of the list or grid `id` on the top screen. */
    static void clickPosition(AppDriver app, int id, int position) {
        AdapterView<?> list = app.view(id);
        list.setSelection(position);
        app.settleShort();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        app.settleShort();
    }

    static boolean shows(AppDriver app, String text) {
        return find(app.top().getWindow().getDecorView(), text) != null;
    }

    /** An item of the top screen's options menu (its fragments' too). */
    static void menu(AppDriver app, int id) {
        Shadows.shadowOf(app.top()).clickMenuItem(id);
        app.settleShort();
    }

    /** Types into the top screen's first text field. */
    static void typeFirst(AppDriver app, String text) {
        AppDriver.first(app.top().getWindow().getDecorView(), EditText.class).setText(text);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the open dialog's text field. */
    static void dialogType(String text) {
        EditText e = AppDriver.first(dialog().getWindow().getDecorView(), EditText.class);
        e.setText(text);
    }

    /** Taps the open dialog's positive button. */
    static void dialogOk(AppDriver app) {
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settleShort();
    }

    /** Taps the open dialog's entry showing `text` (a list dialog's item). */
    static void dialogClickText(AppDriver app, String text) {
        View v = find(dialog().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in the dialog");
        }
        click(v);
        app.settleShort();
    }

    private static void click(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isClickable()) {
                c.performClick();
                return;
            }
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        v.performClick();
    }

    /** Scrolls the list holding a row that shows `text` to that row; false when none does. */
    private static boolean scrollTo(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, (ViewGroup) list);
                if (find(row, text, false) != null) {
                    list.setSelection(i);
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (!offPage(v, ((ViewGroup) v).getChildAt(i)) && scrollTo(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View find(View v, String text) {
        return find(v, text, true);
    }

    private static View find(View v, String text, boolean onScreen) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (onScreen && offPage(v, ((ViewGroup) v).getChildAt(i))) {
                    continue;
                }
                View found = find(((ViewGroup) v).getChildAt(i), text, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A page a view pager keeps beside the one it shows (pages lie side by side, a width apart). */
    private static boolean offPage(View parent, View child) {
        return parent instanceof ViewPager && parent.getWidth() > 0
                && Math.abs(child.getLeft() - ((ViewPager) parent).getCurrentItem() * parent.getWidth()) >= parent.getWidth() / 2;
    }
}
