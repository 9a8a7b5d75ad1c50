/*
 * Frame layout that can force a 16:9 size on itself, chosen by an aspect-mode string from its XML
 * attributes, and reports each layout pass to an optional listener. The string is read once in the
 * constructor and mapped to an AspectMode on every measure; setFullScreen switches measuring to
 * the display's pixel size.
 */
package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import cn.com.dormetra.R;

import java.util.Locale;

import unnamed.ViewUtils;

public class MxConfFrameLayout extends FrameLayout {
	/**
	 * W2H derives height from width, H2W derives width from height, NONE leaves measuring to
	 * FrameLayout.
	 */
	enum AspectMode {
		W2H, H2W, NONE
	}
	boolean laidOut=false;
	boolean fullScreen = false;

	private ViewUtils.OnBoundsChangeListener layoutListener;

	private String aspectRatioName;

	public MxConfFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.MxConfFrameLayout);
		aspectRatioName = arr.getString(0);
		arr.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		AspectMode aspectMode;
		if (aspectRatioName == null || aspectRatioName.length() == 0) {
			aspectMode = AspectMode.NONE;
		} else {
			String aspectRatioConstName = aspectRatioName.toUpperCase(Locale.getDefault());
			// Matched against the enum names after upper-casing, so "w2h" becomes W2H; any other
			// text makes valueOf throw IllegalArgumentException.
			aspectMode = AspectMode.valueOf(aspectRatioConstName);
		}
		if (aspectMode == AspectMode.NONE) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width;
		int height;
		// Full-screen mode takes the display size as is, with no ratio applied.
		if (fullScreen) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			width = metrics.widthPixels;
			height = metrics.heightPixels;
		} else {
			width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
			height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
			// Integer math: height 360 gives width 640, width 1280 gives height 720; sizes already
			// at 16:9 are kept.
			if (width != height * 16 / 9) {
				if (aspectMode == AspectMode.H2W) {
					width = height * 16 / 9;
				} else if (aspectMode == AspectMode.W2H) {
					height = width * 9 / 16;
				}
			}
		}
		// Both sizes go down as EXACTLY, so children are measured against the computed size.
		widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setOnLayoutListener(ViewUtils.OnBoundsChangeListener listener) {
		layoutListener = listener;
	}

	@Override
	public void requestLayout() {
		super.requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		laidOut=true;
		super.onLayout(changed, left, top, right, bottom);
		// Runs after the children are laid out, with the same bounds this view received.
		if (layoutListener != null) {
			layoutListener.onBoundsChanged(changed, left, top, right, bottom);
		}
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}
}
