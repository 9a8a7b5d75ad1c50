/*
 * A ButterKnife binding assigns the two icon fields from the source view, and unbind clears them
 * once.
 */
package cn.com.dormetra.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.R;

public class LawApplicationAuditedCompleteFragment_ViewBinding<T extends LawApplicationAuditedCompleteFragment> implements Unbinder {
  protected T target;

  public LawApplicationAuditedCompleteFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the view is missing or is not an ImageView.
    target.iconBook = Utils.findRequiredViewAsType(source, R.id.icon_book, "field 'iconBook'", ImageView.class);
    target.iconInitialCall = Utils.findRequiredViewAsType(source, R.id.icon_initial_call, "field 'iconInitialCall'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iconBook = null;
    target.iconInitialCall = null;

    this.target = null;
  }
}
