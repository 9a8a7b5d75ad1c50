/*
 * Fills views8 of the eight-tile surround fragment with member0 to member7 of the source, in id
 * order, and releases it on unbind. unbind needs a live target and throws once the bindings are
 * cleared.
 */
package com.telvilix.mhapp.conference.controller;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvilix.mhapp.R;

public class ConferenceMainLayout_surround8_ViewBinding<T extends ConferenceMainLayout_surround8> implements Unbinder {
  protected T target;

  public ConferenceMainLayout_surround8_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required, so binding stops with an exception at the first of the eight ids
    // absent from the source.
    target.views8 = Utils.arrayOf(Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member0, "field 'views8'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member1, "field 'views8'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member2, "field 'views8'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member3, "field 'views8'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member4, "field 'views8'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member5, "field 'views8'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member6, "field 'views8'", MHMemberView.class), Utils.<MHMemberView>findRequiredViewAsType(source, R.id.member7, "field 'views8'", MHMemberView.class));
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // memberViews, assigned from views8 in bindMemberViews, still points at the same array after
    // this.
    target.views8 = null;

    this.target = null;
  }
}
