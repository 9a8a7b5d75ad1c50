/*
 * Adds the small tile's show area to the base member-view binding as a required view, and clears
 * it on unbind after the base binding has cleared its own fields.
 */
package com.telvilix.mhapp.conference.controller;

import android.view.View;

import butterknife.internal.Utils;

import com.telvilix.mhapp.R;

public class MHMemberSmallScreenView_ViewBinding<T extends MHMemberSmallScreenView> extends MHMemberView_ViewBinding<T> {

  public MHMemberSmallScreenView_ViewBinding(T target, View source) {
    super(target, source);

    target.theShowArea = Utils.findRequiredView(source, R.id.theShowArea, "field 'theShowArea'");
  }

  @Override
  public void unbind() {
    // The target is read before super.unbind(), so this field is cleared on the same target.
    T target = this.target;
    super.unbind();

    target.theShowArea = null;
  }
}
