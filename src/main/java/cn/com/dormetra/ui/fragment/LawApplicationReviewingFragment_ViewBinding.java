/*
 * A ButterKnife binding sets iconBook from the source view, and unbind clears it once.
 */
package cn.com.dormetra.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.R;

public class LawApplicationReviewingFragment_ViewBinding<T extends LawApplicationReviewingFragment> implements Unbinder {
  protected T target;

  public LawApplicationReviewingFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.iconBook = Utils.findRequiredViewAsType(source, R.id.icon_book, "field 'iconBook'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iconBook = null;

    this.target = null;
  }
}
