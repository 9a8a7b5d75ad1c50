/*
 * Stateless Android view helpers: toasts run through ThreadUtils.runOnMainThread, trimmed text
 * reads, visibility toggles, margin edits for three layout-param types, checkbox updates without
 * listener calls, soft-keyboard show and hide, and mapping a view's bounds into an ancestor's
 * coordinates. Each works only on the views or activity passed in.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import junit.framework.Assert;

public final class ViewUtils {
	
	public static void showToast(final String text) {
		ThreadUtils.runOnMainThread(new Runnable() {
			@Override
			public final void run() {
				Logger.info("showToast",text);
				// Texts of up to 15 characters get the short duration, e.g. 15 characters is short
				// and 16 is long; a null text throws inside the Runnable, not in the caller.
				int length = text.length() <= 15 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
				Toast.makeText(CommonUtils.getContext(), text, length).show();
			}
		});
	}
	
	public static void showToastRes(int resId) {
		showToast(CommonUtils.getContext().getString(resId));
	}
	
	/**
	 * 获取显示的文字,去除两端空格
	 */
	public static String getTextTrimmed(TextView textView) {
		return textView.getText().toString().trim();
	}

	/**
	 * 获取显示的文字，并且去除两端的空格
	 */
	public static String getTrimmedText(TextView view) {
		return view.getText().toString().trim();
	}

	/**
	 * 设置View是否可见
	 */
	public static void setVisible(View obj, boolean visible) {
		if (obj != null) {
			// GONE also frees the view's layout space, unlike INVISIBLE; a null view is ignored.
			obj.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 显示View (VISIBLE)
	 */
	public static void show(View obj) {
		setVisible(obj, true);
	}

	/**
	 * 隐藏View (GONE)
	 */
	public static void hide(View obj) {
		setVisible(obj, false);
	}

	/**
	 * 设置布局的边距<br>
	 * 使用示例：<br>
	 * <code>
	 * ViewUtils.setMargins(view, 10, null, 0, null);<br>
	 * //等价于<br>
	 * lp.leftMargin=10<br>
	 * lp.rightMargin=0<br>
	 * </code>
	 *
	 * @param v      目标布局对象
	 * @param left   左边距
	 * @param top    上边距
	 * @param right  右边边距
	 * @param bottom 下边距
	 */
	public static void setMargins(View v, Integer left, Integer top, Integer right, Integer bottom) {
		// The sides are boxed Integers so that null can mean leave this margin unchanged.
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
			if (left != null) rlp.leftMargin = left;
			if (top != null) rlp.topMargin = top;
			if (right != null) rlp.rightMargin = right;
			if (bottom != null) rlp.bottomMargin = bottom;
		} else if (lp instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
			if (left != null) llp.leftMargin = left;
			if (top != null) llp.topMargin = top;
			if (right != null) llp.rightMargin = right;
			if (bottom != null) llp.bottomMargin = bottom;
		} else if (lp instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
			if (left != null) flp.leftMargin = left;
			if (top != null) flp.topMargin = top;
			if (right != null) flp.rightMargin = right;
			if (bottom != null) flp.bottomMargin = bottom;
		} else {
			// Any other type fails a JUnit assertion, throwing AssertionFailedError; a view with
			// no layout params instead throws NullPointerException on getClass.
			Assert.assertTrue("not support LayoutParams type" + lp.getClass().getSimpleName(), false);
		}
		v.setLayoutParams(lp);
	}

	/**
	 * 在不触发changeListener的情况下改变 Checkbox 的 checked 状态
	 */
	public static void setCheckedSilently(CompoundButton checkBox, boolean isChecked,
										  CompoundButton.OnCheckedChangeListener changeListener) {
		// Detaching first stops setChecked from calling any listener; the given one, which may
		// differ from the old, is attached afterwards.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(isChecked);
		checkBox.setOnCheckedChangeListener(changeListener);
	}

	/**
	 * 显示键盘
	 */
	public static void showKeyboard(Activity activity, View focusView) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(focusView, 0);
	}

	/**
	 * 尝试隐藏键盘
	 */
	public static void hideKeyboardFromFocus(Activity activity) {
		View view = activity.getCurrentFocus();
		hideKeyboard(activity, view);
	}

	/**
	 * 尝试隐藏键盘
	 *
	 * @param view     尝试隐藏指定View的输入法
	 */
	public static void hideKeyboard(Activity activity, View view) {
		if (view != null) {
			InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides only while the input method is active; HIDE_NOT_ALWAYS leaves a keyboard shown
			// with SHOW_FORCED open.
			if(inputMethodManager.isActive()){
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	public static Rect getRectInAncestor(ViewParent ancestor, View descendant,
										 boolean scrollOffset) {
		Rect rect = new Rect(descendant.getLeft(), descendant.getTop(),
				descendant.getRight(), descendant.getBottom());
		ViewParent parent = descendant.getParent();
		// Subtracts the parent's scroll, e.g. a child at top 50 in a parent scrolled down by 20
		// ends up at top 30.
		if (scrollOffset && parent != null && parent instanceof View) {
			View v = (View) parent;
			rect.offset(-v.getScrollX(), -v.getScrollY());
		}

		// Stops when the direct parent is the ancestor; otherwise adds the parent's own position
		// within the ancestor, found by recursion, e.g. left 10 in a parent at left 40 gives 50.
		if (ancestor != parent) {
			// A missing or non-View parent that is not the ancestor ends the walk with null.
			if (parent == null) {
				return null;
			}
			if (!(parent instanceof View)) {
				return null;
			}
			Rect parentRect = getRectInAncestor(ancestor, (View) parent,
					scrollOffset);
			rect.offset(parentRect.left, parentRect.top);
		}
		return rect;
	}

	public interface OnBoundsChangeListener {
		void onBoundsChanged(boolean visible, int l, int t, int r, int b);
	}
}
