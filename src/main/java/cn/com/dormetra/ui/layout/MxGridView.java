/*
 * Grid view that limits focus movement to six directions, drops the selection while it lacks
 * focus, and reports each layout pass to an optional listener. Both focusSearch overloads run the
 * normal search first, then discard the result when the direction is not in keyDirections.
 */
package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;

import unnamed.Logger;
import unnamed.ViewUtils;

public class MxGridView extends GridView {

	/**
	 * Each constructor calls initKeyDirections once, so the list holds the six directions added
	 * there.
	 */
	private ArrayList<Integer> keyDirections = new ArrayList<Integer>();

	public MxGridView(Context context) {
		super(context);
		initKeyDirections();
	}

	public MxGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initKeyDirections();
	}

	public MxGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initKeyDirections();
	}

	private void initKeyDirections() {
		// up
		keyDirections.add(View.FOCUS_UP);
		// down
		keyDirections.add(View.FOCUS_DOWN);
		// leftright
		keyDirections.add(View.FOCUS_LEFT);
		keyDirections.add(View.FOCUS_RIGHT);
		keyDirections.add(View.FOCUS_FORWARD);
		keyDirections.add(View.FOCUS_BACKWARD);
	}

	@Override
	public View focusSearch(int direction) {
		View view = super.focusSearch(direction);
		// A null result means no view receives focus for that direction.
		if (!isKeyDirectionAllowed(direction)) {
			view = null;
		}
		return view;
	}

	@Override
	public View focusSearch(View focused, int direction) {
		View findNextFocus = super.focusSearch(focused, direction);
		if (!isKeyDirectionAllowed(direction)) {
			findNextFocus = null;
		}
		return findNextFocus;
	}

	private boolean isKeyDirectionAllowed(int direction) {
		return keyDirections.contains(direction);
	}

	@Override
	public void setSelection(int position) {
		// Without focus any requested position becomes INVALID_POSITION, so an unfocused grid
		// shows no selected item.
		if (hasFocus()) {
			super.setSelection(position);
		} else {
			super.setSelection(INVALID_POSITION);
		}
	}

	private boolean measuring;
	ViewUtils.OnBoundsChangeListener layoutListener;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Logger.debug();
		measuring = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuring = false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Logger.debug(changed, left, top, right, bottom);
		measuring = false;
		super.onLayout(changed, left, top, right, bottom);
		// Called after the grid has placed its children, with the bounds it received.
		if (layoutListener != null) {
			layoutListener.onBoundsChanged(changed, left, top, right, bottom);
		}
	}

	public void setOnLayoutListener(ViewUtils.OnBoundsChangeListener layoutListener) {
		this.layoutListener = layoutListener;
	}
}
