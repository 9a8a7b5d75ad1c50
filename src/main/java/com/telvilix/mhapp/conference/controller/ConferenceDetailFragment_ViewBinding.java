/*
 * Binds ConferenceDetailFragment.gridView to conf_grid_view in the given root; the lookup throws
 * if the view is missing or of another type. unbind clears the field and the target, so a second
 * unbind throws.
 */
package com.telvilix.mhapp.conference.controller;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvilix.mhapp.R;

public class ConferenceDetailFragment_ViewBinding<T extends ConferenceDetailFragment> implements Unbinder {
  protected T target;

  public ConferenceDetailFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.gridView = Utils.findRequiredViewAsType(source, R.id.conf_grid_view, "field 'gridView'", MHMemberGridView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gridView = null;

    this.target = null;
  }
}
