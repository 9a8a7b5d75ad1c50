package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Tab button with a red badge dot in its top right corner. A radius of 0 hides the dot.
 */
public class RadioButtonWithBadge extends RadioButton {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;

    public RadioButtonWithBadge(Context context) {
        this(context, null);
    }

    public RadioButtonWithBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(Color.RED);
    }

    /** Badge radius in dp. */
    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius > 0) {
            float r = radius * getResources().getDisplayMetrics().density;
            canvas.drawCircle(getWidth() * 0.5f + r * 3, r * 2, r, badgePaint);
        }
    }
}
