/*
 * Linear layout that logs each layout pass and forwards its bounds to an optional listener set
 * through setOnLayoutListener.
 */
package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.Logger;
import unnamed.ViewUtils;

public class MxLinearLayout extends LinearLayout {
	ViewUtils.OnBoundsChangeListener layoutListener;

	public MxLinearLayout(Context context) {
		super(context);
	}

	public MxLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MxLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Logger.debug(changed, l, t, r, b);
		super.onLayout(changed, l, t, r, b);
		// Runs only after super.onLayout, so the children are already placed when the listener is
		// called.
		if (layoutListener != null) {
			layoutListener.onBoundsChanged(changed, l, t, r, b);
		}
	}

	public void setOnLayoutListener(ViewUtils.OnBoundsChangeListener layoutListener) {
		this.layoutListener = layoutListener;
	}
}
