/*
 * Connects MxRemotePTZActivity to its layout. It puts the ControlPanel into the activity's field
 * and attaches a debouncing click listener to each of the four buttons, and every listener
 * forwards to the activity's single onClick. References to the buttons are kept only so unbind can
 * detach those listeners. The constructor must run before any click can reach the activity. unbind
 * may run once; a second call throws.
 */
package cn.com.dormetra.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.ui.ControlPanel;

public class MxRemotePTZActivity_ViewBinding<T extends MxRemotePTZActivity> implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks the bindings as already
   * cleared.
   */
  protected T target;

  private View viewRemote;

  private View viewSendKeyRepeat;

  private View viewToSet;

  private View viewSetRemote;

  public MxRemotePTZActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // ButterKnife's required lookups throw at bind time if an id is missing from the layout,
    // instead of failing later on a null view.
    target.mKeyDirectionGroupPTZ = Utils.findRequiredViewAsType(source, R.id.key_direction_group_ptz, "field 'mKeyDirectionGroupPTZ'", ControlPanel.class);
    view = Utils.findRequiredView(source, R.id.btnRemote, "method 'onClick'");
    viewRemote = view;
    // The debouncing listener drops rapid repeated clicks before they reach onClick, so a burst of
    // taps sends fewer key payloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSendKeyRepeat, "method 'onClick'");
    viewSendKeyRepeat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnToSet, "method 'onClick'");
    viewToSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSetRemote, "method 'onClick'");
    viewSetRemote = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails loudly instead of touching
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mKeyDirectionGroupPTZ = null;

    // Removing each listener stops the buttons from holding the activity through the anonymous
    // listeners after unbind.
    viewRemote.setOnClickListener(null);
    viewRemote = null;
    viewSendKeyRepeat.setOnClickListener(null);
    viewSendKeyRepeat = null;
    viewToSet.setOnClickListener(null);
    viewToSet = null;
    viewSetRemote.setOnClickListener(null);
    viewSetRemote = null;

    this.target = null;
  }
}
