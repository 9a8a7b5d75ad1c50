/*
 * Adds the two views that only the full-screen tile has, the poor-quality icon and the resolution
 * label, to the base member-view binding, and clears them again on unbind.
 */
package com.telvilix.mhapp.conference.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.telvilix.mhapp.R;

public class MHMemberFullScreenView_ViewBinding<T extends MHMemberFullScreenView> extends MHMemberView_ViewBinding<T> {

  public MHMemberFullScreenView_ViewBinding(T target, View source) {
    super(target, source);

    target.imgRemoteNetBad = Utils.findRequiredViewAsType(source, R.id.imgRemoteNetBad, "field 'imgRemoteNetBad'", ImageView.class);
    target.resolutionView = Utils.findRequiredViewAsType(source, R.id.tv_resolution, "field 'resolutionView'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is read before super.unbind(), so the two fields below are cleared on the same
    // target even if the base binding drops its reference.
    T target = this.target;
    super.unbind();

    target.imgRemoteNetBad = null;
    target.resolutionView = null;
  }
}
