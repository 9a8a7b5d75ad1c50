/*
 * Fills the three-tile fragment's memberViews with the member0, member1 and member2 views of the
 * source, in that order, so index 0 is member0. unbind clears the array and then the target, so a
 * second unbind throws because target is already null.
 */
package com.telvilix.mhapp.conference.controller;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvilix.mhapp.R;

public class ConferenceMainLayout_3_ViewBinding<T extends ConferenceMainLayout_3> implements Unbinder {
  protected T target;

  public ConferenceMainLayout_3_ViewBinding(T target, View source) {
    this.target = target;

    target.memberViews = Utils.arrayOf(Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member0, "field 'memberViews'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member1, "field 'memberViews'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member2, "field 'memberViews'", MHMemberView.class));
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.memberViews = null;

    this.target = null;
  }
}
