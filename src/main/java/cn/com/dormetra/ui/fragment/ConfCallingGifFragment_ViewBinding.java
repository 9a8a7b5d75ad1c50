/*
 * A ButterKnife binding finds the fragment's views by id in the source view, assigns its fields,
 * and attaches debounced click listeners that call onClickMuteMic and onClickHangup. unbind
 * reverses this, and it can run only once per binding.
 */
package cn.com.dormetra.ui.fragment;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.R;

public class ConfCallingGifFragment_ViewBinding<T extends ConfCallingGifFragment> implements Unbinder {
  protected T target;

  /**
   * The clicked views are kept so unbind can detach their listeners.
   */
  private View muteMicView;

  private View hangupView;

  public ConfCallingGifFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no view with this id.
    target.layoutConfControlButtonsContainer = Utils.findRequiredView(source, R.id.layout_conf_control_buttons_container, "field 'layoutConfControlButtonsContainer'");
    view = Utils.findRequiredView(source, R.id.btn_cc_mute_mic, "field 'btnCcMuteMic' and method 'onClickMuteMic'");
    target.btnCcMuteMic = Utils.castView(view, R.id.btn_cc_mute_mic, "field 'btnCcMuteMic'", CheckBox.class);
    muteMicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMuteMic();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cc_hangup, "method 'onClickHangup'");
    hangupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickHangup();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call to unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutConfControlButtonsContainer = null;
    target.btnCcMuteMic = null;

    muteMicView.setOnClickListener(null);
    muteMicView = null;
    hangupView.setOnClickListener(null);
    hangupView = null;

    this.target = null;
  }
}
