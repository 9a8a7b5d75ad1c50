/*
 * Binds five views of the PPT fragment's layout into the target fragment's fields and sends clicks
 * on hideCameraView, showCameraView and pptView to the fragment's one onClick. Every lookup is
 * required, so the constructor fails on a missing id and must run after the layout exists. The
 * three clickable views are also kept here so unbind can detach their listeners. Unbind clears the
 * fragment fields, then the listeners, then the target itself, so a second unbind throws.
 */
package com.telvilix.mhapp.conference.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telvilix.mhapp.R;

public class ConferencePPTFragment_ViewBinding<T extends ConferencePPTFragment> implements Unbinder {
  protected T target;

  /**
   * These references exist only so that unbind can remove the click listeners; the fragment's own
   * fields are cleared separately.
   */
  private View hideCameraViewRef;
  private View showCameraViewRef;
  private View pptViewRef;

  public ConferencePPTFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.hideCameraView, "field 'hideCameraView' and method 'onClick'");
    target.hideCameraView = Utils.castView(view, R.id.hideCameraView, "field 'hideCameraView'", ImageView.class);
    hideCameraViewRef = view;
    // The debouncing listener lets a burst of repeated taps reach target.onClick only once;
    // onClick tells the three views apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.showCameraView, "field 'showCameraView' and method 'onClick'");
    target.showCameraView = Utils.castView(view, R.id.showCameraView, "field 'showCameraView'", ImageView.class);
    showCameraViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The view with id ivShowPPTDisconnect fills the field ivShowNoPPT, bound as a ViewGroup and
    // given no click handler.
    target.ivShowNoPPT = Utils.findRequiredViewAsType(source, R.id.ivShowPPTDisconnect, "field 'ivShowNoPPT'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.pptView, "field 'pptView' and method 'onClick'");
    target.pptView = Utils.castView(view, R.id.pptView, "field 'pptView'", MHMemberPPTView.class);
    pptViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.cameraView, "field 'cameraView'", MHMemberView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbind works only once, because the target is set to null at its end and a repeat call stops
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.hideCameraView = null;
    target.showCameraView = null;
    target.ivShowNoPPT = null;
    target.pptView = null;
    target.cameraView = null;

    hideCameraViewRef.setOnClickListener(null);
    hideCameraViewRef = null;
    showCameraViewRef.setOnClickListener(null);
    showCameraViewRef = null;
    pptViewRef.setOnClickListener(null);
    pptViewRef = null;

    this.target = null;
  }
}
