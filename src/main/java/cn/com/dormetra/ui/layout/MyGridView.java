package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Grid that takes the height of all its rows.
 */
public class MyGridView extends ExtendGridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
