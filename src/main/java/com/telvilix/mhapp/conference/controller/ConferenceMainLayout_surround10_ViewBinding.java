/*
 * Fills views10 of the ten-tile surround fragment with member0 to member9 of the source, each
 * index matching the id's digit, and clears it on unbind. The fragment copies this array reference
 * into memberViews in bindMemberViews, and unbind does not touch that copy.
 */
package com.telvilix.mhapp.conference.controller;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvilix.mhapp.R;

public class ConferenceMainLayout_surround10_ViewBinding<T extends ConferenceMainLayout_surround10> implements Unbinder {
  protected T target;

  public ConferenceMainLayout_surround10_ViewBinding(T target, View source) {
    this.target = target;

    // Every id is required, so a layout missing any of the ten tiles fails binding instead of
    // leaving a null slot.
    target.views10 = Utils.arrayOf(Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member0, "field 'views10'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member1, "field 'views10'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member2, "field 'views10'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member3, "field 'views10'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member4, "field 'views10'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member5, "field 'views10'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member6, "field 'views10'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member7, "field 'views10'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member8, "field 'views10'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member9, "field 'views10'", MHMemberView.class));
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.views10 = null;

    // Nulled last; a later unbind sees null and throws IllegalStateException.
    this.target = null;
  }
}
