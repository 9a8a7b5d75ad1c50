/*
 * Fills views6 of the six-tile surround fragment with member0 to member5 of the source, in that
 * order, and a missing id makes binding fail. unbind may run once, nulling views6 and then the
 * target.
 */
package com.telvilix.mhapp.conference.controller;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvilix.mhapp.R;

public class ConferenceMainLayout_surround6_ViewBinding<T extends ConferenceMainLayout_surround6> implements Unbinder {
  protected T target;

  public ConferenceMainLayout_surround6_ViewBinding(T target, View source) {
    this.target = target;

    target.views6 = Utils.arrayOf(Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member0, "field 'views6'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member1, "field 'views6'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member2, "field 'views6'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member3, "field 'views6'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member4, "field 'views6'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member5, "field 'views6'", MHMemberView.class));
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only the views6 field is cleared; memberViews, set from it in bindMemberViews, keeps its
    // reference to the same array.
    target.views6 = null;

    this.target = null;
  }
}
