/*
 * A ButterKnife binding assigns the icon and both text views from the source view by id, and
 * unbind nulls them so the fragment no longer holds the old views.
 */
package cn.com.dormetra.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.R;

public class LawApplicationNotAuditedFragment_ViewBinding<T extends LawApplicationNotAuditedFragment> implements Unbinder {
  protected T target;

  public LawApplicationNotAuditedFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or its view has the wrong type, so the layout must
    // contain all three.
    target.iconBook = Utils.findRequiredViewAsType(source, R.id.icon_book, "field 'iconBook'", ImageView.class);
    target.textView1 = Utils.findRequiredViewAsType(source, R.id.text_view_1, "field 'textView1'", TextView.class);
    target.textView2 = Utils.findRequiredViewAsType(source, R.id.text_view_2, "field 'textView2'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Can succeed only once; after that, target is null and the call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iconBook = null;
    target.textView1 = null;
    target.textView2 = null;

    this.target = null;
  }
}
