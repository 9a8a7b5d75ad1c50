/*
 * Positions registered views relative to this view. anchorView asserts that the view's parent lies
 * on this view's ancestor chain, then stores it. Each layout of this view then takes, for every
 * anchored view, the rectangle that ViewUtils.getRectInAncestor returns for the view's parent and
 * this view. It sets the anchored view's margins to center it on that rectangle's top-right
 * corner.
 */
package cn.com.dormetra.ui.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import java.util.HashSet;

import junit.framework.Assert;

import unnamed.ViewUtils;

public class MxPositionIndicatorView extends View {
	public interface PositionListener {
	}

	private PositionListener positionListener;
	/**
	 * A set, so anchoring the same view twice keeps one entry.
	 */
	private HashSet<View> anchoredViews = new HashSet<View>();

	public MxPositionIndicatorView(Context context) {
		super(context);
	}

	public MxPositionIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MxPositionIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("WrongCall")
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (View view : anchoredViews) {
			Rect rect = ViewUtils.getRectInAncestor(view.getParent(), this, true);
			int width = view.getMeasuredWidth();
			int height = view.getMeasuredHeight();
			// Uses measured sizes: with rect.right 200, rect.top 50 and a 40 by 20 view, the
			// margins are 180 and 40.
			ViewUtils.setMargins(view, rect.right - width / 2, rect.top - height / 2, null, null);
		}

	}

	/**
	 * 描述：设置控件布局监听
	 *
	 * @param listener
	 *            the listener
	 */
	public void setOnLayoutListener(PositionListener listener) {
		positionListener = listener;
	}

	public final void anchorView(View view) {
		assertDescendent(view);
		anchoredViews.add(view);
	}

	private void assertDescendent(View view) {
		ViewParent parent = view.getParent();
		boolean isDescendent = false;
		// Acts as a null check: a view without a parent fails the final assertion.
		if (parent instanceof ViewParent) {
			ViewParent top = (ViewParent) parent;
			Object p = this;
			// Walks up from this view one parent at a time; reaching the anchored view's parent
			// sets the flag, and running out of parents leaves it false.
			while (p != null) {
				if (p instanceof View) {
					p = ((View) p).getParent();
				} else if (p instanceof ViewParent) {
					p = ((ViewParent) p).getParent();
				} else {
					Assert.assertTrue("unsupport descendant type", false);
					p = null;
				}
				if (p == top) {
					isDescendent = true;
					break;
				}
			}
		}
		Assert.assertTrue(isDescendent);
	}
}
