/*
 * Wires the two member tiles of an inflated two-slot view into the target fragment's memberViews
 * array and drops that array on unbind. Construction fails if either required id is missing from
 * the source view, and unbind may run only once because it nulls target.
 */
package com.telvilix.mhapp.conference.controller;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvilix.mhapp.R;

/**
 * Fills memberViews of a two-slot layout from member1 and member2, in that order.
 */
public class ConferenceMainLayout_2_ViewBinding<T extends ConferenceMainLayout_2> implements Unbinder {
  protected T target;

  public ConferenceMainLayout_2_ViewBinding(T target, View source) {
    this.target = target;

    target.memberViews = Utils.arrayOf(Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member1, "field 'memberViews'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member2, "field 'memberViews'", MHMemberView.class));
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.memberViews = null;

    this.target = null;
  }
}
