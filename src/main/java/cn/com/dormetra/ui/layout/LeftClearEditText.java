package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Input box with a clear button, its text always at the start.
 */
public class LeftClearEditText extends ClearEditText {

    public LeftClearEditText(Context context) {
        this(context, null);
    }

    public LeftClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIsLeft(true);
    }

    @Override
    public void setIsLeft(boolean left) {
        super.setIsLeft(true);
    }
}
