/*
 * Span that draws an emoji drawable size pixels high, width scaled to keep its aspect ratio,
 * centred in a line lineHeight pixels high. getDrawable loads the resource once and keeps it in a
 * strong field; draw reaches it through a weak reference refreshed from getDrawable. A drawable
 * that fails to load leaves the span drawing nothing.
 */
package cn.com.dormetra.phonecall.im.YTX;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

class EmojiSpan extends DynamicDrawableSpan {
  private final Context context;

  private int width;
  private int height;

  private Drawable drawable;
  private WeakReference<Drawable> drawableRef;

  private final int resourceId;
  private final int size;
  private final int lineHeight;
  private int verticalOffset;

  public EmojiSpan(Context context, int resourceId, int size, int lineHeight) {
    super(ALIGN_BASELINE);
    this.context = context;
    this.resourceId = resourceId;
    this.size = size;

    width = height = size;
    this.lineHeight = lineHeight;
  }

  @Override public Drawable getDrawable() {
    if (drawable == null) {
      try {
        drawable = context.getResources().getDrawable(resourceId);
        height = size;

        // Keeps the aspect ratio: size 40 with an intrinsic 64 by 32 image gives width 80; an
        // intrinsic height of 0 throws ArithmeticException, which the catch turns into a null
        // drawable.
        width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        // Centres the image inside the line: lineHeight 60 and height 40 give an offset of 10, so
        // the bounds run from 10 to 50.
        verticalOffset = (lineHeight - height) / 2;

        drawable.setBounds(0, verticalOffset, width, verticalOffset + height);
      } catch (Exception e) {
        drawable = null;
      }
    }
    return drawable;
  }

  @Override public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
      int y, int bottom, Paint paint) {
    // getDrawable returns the strongly held field, so the weak reference stays valid while that
    // field holds the drawable.
    if (drawableRef == null || drawableRef.get() == null) {
      drawableRef = new WeakReference<Drawable>(getDrawable());
    }
    Drawable d = drawableRef.get();
    if (d == null) {
      return;
    }

    canvas.save();
    int transY = bottom - d.getBounds().bottom;
    if (mVerticalAlignment == ALIGN_BASELINE) {
      // make the emoji vertical center
      transY = (bottom - top) / 2 + top - (d.getBounds().bottom - d.getBounds().top) / 2 - verticalOffset;
    }

    canvas.translate(x, transY);
    d.draw(canvas);
    canvas.restore();
  }
}
