package cn.com.dormetra.fence;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.dormetra.AppDriver;

/** What the fence tests need beyond AppDriver: a list row out of sight. */
final class Views {

    private Views() {
    }

    /** Scrolls the top screen's list to the row showing the text, then taps it. */
    static void clickRow(AppDriver app, String text) {
        AdapterView<?> list = AppDriver.first(app.top().getWindow().getDecorView(), AdapterView.class);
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
