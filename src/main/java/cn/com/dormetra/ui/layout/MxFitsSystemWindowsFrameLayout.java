/*
 * Linear layout that fits system window insets and can swap the top inset for a fixed value from
 * setTopInset.
 */
package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.Logger;

public class MxFitsSystemWindowsFrameLayout extends LinearLayout {

	/**
	 * Integer.MAX_VALUE means no override; any other value replaces insets.top before the
	 * superclass applies them, on the next inset dispatch.
	 */
	private int topInset = Integer.MAX_VALUE;

	public MxFitsSystemWindowsFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFitsSystemWindows(true);
	}

	@Override
	protected boolean fitSystemWindows(Rect insets) {
		Logger.debug(insets, topInset);
		if (topInset != Integer.MAX_VALUE) {
			insets.top = topInset;
		}
		boolean fitSystemWindows = super.fitSystemWindows(insets);
		Logger.debug(fitSystemWindows);
		return fitSystemWindows;
	}

	public void setTopInset(int topInset) {
		this.topInset = topInset;
	}
}
