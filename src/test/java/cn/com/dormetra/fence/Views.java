package cn.com.dormetra.fence;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.dormetra.AppDriver;

/** What the fence tests need beyond AppDriver: a view in a dialog, a list row out of sight. */
final class Views {

    private Views() {
    }

    /** The first view of the type under v, depth first. */
    static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls the top screen's list to the row showing the text, then taps it. */
    static void clickRow(AppDriver app, String text) {
        AdapterView<?> list = first(app.top().getWindow().getDecorView(), AdapterView.class);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (shows(list.getAdapter().getView(i, null, (ViewGroup) list), text)) {
                list.setSelection(i);
                app.settleShort();
                break;
            }
        }
        app.clickText(text);
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
