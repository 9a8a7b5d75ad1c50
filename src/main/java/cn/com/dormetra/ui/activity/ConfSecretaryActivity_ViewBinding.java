/*
 * Binds ConfSecretaryActivity's five view fields and sends clicks on its three option rows to its
 * onclick method. The constructor finds each required view in source and casts it. For the
 * clickable rows it also keeps the view and attaches a debouncing listener. unbind clears the
 * fields and listeners and can run only once.
 */
package cn.com.dormetra.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ConfSecretaryActivity_ViewBinding<T extends ConfSecretaryActivity> implements Unbinder {
  protected T target;

  /**
   * The row views are kept so that unbind can remove their listeners.
   */
  private View joinConfView;
  private View startConfView;
  private View ownJoinConfView;

  public ConfSecretaryActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // If the id is absent, findRequiredView fails with an error that includes this description
    // naming the field and method.
    view = Utils.findRequiredView(source, R.id.ll_join_conf, "field 'mJoinConfLayout' and method 'onclick'");
    target.mJoinConfLayout = Utils.castView(view, R.id.ll_join_conf, "field 'mJoinConfLayout'", LinearLayout.class);
    this.joinConfView = view;
    // A DebouncingOnClickListener ignores clicks that follow too quickly, so a rapid double tap
    // calls onclick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onclick(clickedView);
      }
    });

    view = Utils.findRequiredView(source, R.id.ll_start_conf, "field 'mStartConfLayout' and method 'onclick'");
    target.mStartConfLayout = Utils.castView(view, R.id.ll_start_conf, "field 'mStartConfLayout'", LinearLayout.class);
    this.startConfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onclick(clickedView);
      }
    });

    view = Utils.findRequiredView(source, R.id.ll_ownjoin, "field 'mOwnJoinConfLayout' and method 'onclick'");
    target.mOwnJoinConfLayout = Utils.castView(view, R.id.ll_ownjoin, "field 'mOwnJoinConfLayout'", LinearLayout.class);
    this.ownJoinConfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onclick(clickedView);
      }
    });

    // The two layout containers are bound without listeners, so they are not kept for unbind.
    target.mModelOneLayoutView = Utils.findRequiredViewAsType(source, R.id.rl_secretary_one, "field 'mModelOneLayoutView'", RelativeLayout.class);
    target.mModelTwoLayoutView = Utils.findRequiredViewAsType(source, R.id.rl_secretary_two, "field 'mModelTwoLayoutView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mJoinConfLayout = null;
    target.mStartConfLayout = null;
    target.mOwnJoinConfLayout = null;
    target.mModelOneLayoutView = null;
    target.mModelTwoLayoutView = null;

    this.joinConfView.setOnClickListener(null);
    this.joinConfView = null;
    this.startConfView.setOnClickListener(null);
    this.startConfView = null;
    this.ownJoinConfView.setOnClickListener(null);
    this.ownJoinConfView = null;

    this.target = null;
  }
}
