/*
 * Connects the pip fragment's bottom container, small-tile container, strip checkbox and six
 * member tiles to views in the source, and routes checkbox changes to onShowSmallChecked. The
 * constructor fails on any missing id, and unbind nulls each bound field, detaches the checkbox
 * listener and then drops the target, so a second call throws.
 */
package com.telvilix.mhapp.conference.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvilix.mhapp.R;

public class ConferenceMainLayout_pip_ViewBinding<T extends ConferenceMainLayout_pip> implements Unbinder {
  protected T target;

  private View smallIndicatorView;

  public ConferenceMainLayout_pip_ViewBinding(final T target, View source) {
    this.target = target;

    target.layoutBottomContainer = Utils.findRequiredViewAsType(source, R.id.layout_bottom_container, "field 'layoutBottomContainer'", ViewGroup.class);
    target.layoutSmallConfMemberContainer = Utils.findRequiredViewAsType(source, R.id.layout_conf_member_small_members, "field 'layoutSmallConfMemberContainer'", ViewGroup.class);
    View view;
    // Looked up as a plain View first so the same reference can be cast for the field and also
    // kept for the listener.
    view = Utils.findRequiredView(source, R.id.btnShowSmallIndicator, "field 'btnShowSmallIndicator' and method 'onShowSmallChecked'");
    target.btnShowSmallIndicator = Utils.castView(view, R.id.btnShowSmallIndicator, "field 'btnShowSmallIndicator'", CheckBox.class);
    // Held so unbind can remove the listener even though the target's checkbox field is nulled
    // first.
    smallIndicatorView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // Forwards every check change to the fragment, where it reaches updateSmallIndicator.
        target.onShowSmallChecked(button, checked);
      }
    });
    target.memberViews = Utils.arrayOf(Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member0, "field 'memberViews'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member1, "field 'memberViews'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member2, "field 'memberViews'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member3, "field 'memberViews'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member4, "field 'memberViews'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member5, "field 'memberViews'", MHMemberView.class));
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutBottomContainer = null;
    target.layoutSmallConfMemberContainer = null;
    target.btnShowSmallIndicator = null;
    target.memberViews = null;

    ((CompoundButton) smallIndicatorView).setOnCheckedChangeListener(null);
    // Cleared so the binding no longer holds the checkbox after unbind.
    smallIndicatorView = null;

    this.target = null;
  }
}
