/*
 * A LinearLayout of dot images, capped at maxCount, in which one dot shows the selected image and
 * the rest the normal image. The count is read from the first attribute of the ytx_AppPanel
 * styleable at construction or set later with setDotCount, which rebuilds the dots and selects the
 * first; setSelectedDot moves the highlight, clamping the index into range.
 */
package cn.com.dormetra.phonecall.im.YTX;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.dormetra.R;

public class CCPDotView extends LinearLayout {

  /**
   * Cap applied only by later setDotCount calls; changing it leaves existing dots alone.
   */
  private int maxCount = 12;

  private int normalDotRes = 2130838926;
  private int selectedDotRes = 2130838925;

  @TargetApi(Build.VERSION_CODES.HONEYCOMB) public CCPDotView(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    loadStyle(context, attrs);
  }

  public CCPDotView(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadStyle(context, attrs);
  }

  public CCPDotView(Context context) {
    this(context, null);
  }

  private void loadStyle(Context context) {
    loadStyle(context, null);
  }

  private void loadStyle(Context context, AttributeSet attrs) {
    TypedArray a =
        context.obtainStyledAttributes(attrs, R.styleable.ytx_AppPanel);
    // Index 0 of the styleable, defaulting to 0, so a view without the attribute starts with no
    // dots.
    int dotCount = a.getInt(0, 0);
    a.recycle();
    setDotCount(dotCount);
  }

  public void setMaxCount(int count) {
    this.maxCount = count;
  }

  public void setDotCount(int count) {
    // 不支持负值
    if (count < 0) return;
    // 如果和现在的一样多
    if (count == getChildCount()) return;

    // Clamping comes after the equality check, so asking for 20 while 12 dots exist still removes
    // and re-adds the 12.
    if (count > maxCount) {
      count = maxCount;
    }
    // 删除所有的
    removeAllViews();

    // inflate出count个 dot
    ImageView dot = null;
    while (count != 0) {
      dot = (ImageView) View.inflate(getContext(), 2130903264, null);
      dot.setImageResource(normalDotRes);
      addView(dot);
      count--;
    }
    // 设置第一个dot选中
    dot = (ImageView) getChildAt(0);
    if (dot != null) {
      dot.setImageResource(selectedDotRes);
    }
  }

  public void setSelectedDot(int index) {
    // 如果index已经超过总数，把index设置为最后
    if (index >= getChildCount()) {
      index = getChildCount() - 1;
    }
    // 首先设置所有DOT为正常状态
    for (int i = 0;i < getChildCount();i++) {
      ImageView dot = (ImageView) getChildAt(i);
      dot.setImageResource(normalDotRes);
    }
    // 然后设置选中的DOT为选中状态
    if (index < 0) {
      // With no children the earlier step yields -1; clamped to 0, getChildAt returns null and
      // nothing is selected.
      index = 0;
    }
    ImageView dot = (ImageView) getChildAt(index);
    if (dot != null) {
      dot.setImageResource(selectedDotRes);
    }
  }
}
