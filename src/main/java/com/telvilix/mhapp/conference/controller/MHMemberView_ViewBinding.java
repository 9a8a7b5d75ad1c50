/*
 * Fills MHMemberView's bound fields from a view tree and clears them again. The constructor looks
 * up each id under source, casts it to the field's type and assigns it to the target.
 * findRequiredViewAsType and findRequiredView throw when a view is missing, so the layout must
 * contain every one of these ids. unbind nulls the same fields and drops the target, and a second
 * unbind throws IllegalStateException.
 */
package com.telvilix.mhapp.conference.controller;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MHMemberView_ViewBinding<T extends MHMemberView> implements Unbinder {
  protected T target;

  public MHMemberView_ViewBinding(T target, View source) {
    this.target = target;

    // surfaceView is not bound here; it exists only after getSurfaceView inflates this stub.
    target.stub_surfaceView = Utils.findRequiredViewAsType(source, R.id.stub_surfaceView, "field 'stub_surfaceView'", ViewStub.class);
    target.layoutTopContainer = Utils.findRequiredViewAsType(source, R.id.layout_top_container, "field 'layoutTopContainer'", FrameLayout.class);
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarView'", ImageView.class);
    target.chairmanView = Utils.findRequiredViewAsType(source, R.id.chairman, "field 'chairmanView'", TextView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
    target.lockIndicator = Utils.findRequiredViewAsType(source, R.id.lock_indicator, "field 'lockIndicator'", ImageView.class);
    target.invitingContainer = Utils.findRequiredViewAsType(source, R.id.invite_hint_container, "field 'invitingContainer'", ViewGroup.class);
    target.invitingDots = Utils.findRequiredViewAsType(source, R.id.invite_hint_dots, "field 'invitingDots'", ImageView.class);
    target.tv_VideoState = Utils.findRequiredViewAsType(source, R.id.tv_member_item_video_state, "field 'tv_VideoState'", TextView.class);
    target.ivVideoOffIndicator = Utils.findRequiredViewAsType(source, R.id.iv_video_off_indicator, "field 'ivVideoOffIndicator'", ImageView.class);
    // The field is declared as a plain View, so no cast is needed.
    target.ivApplyFloorContainer = Utils.findRequiredView(source, R.id.iv_apply_floor_container, "field 'ivApplyFloorContainer'");
    target.applyFloorView = Utils.findRequiredViewAsType(source, R.id.iv_apply_floor, "field 'applyFloorView'", ImageView.class);
    target.layoutBottomInfoContainer = Utils.findRequiredViewAsType(source, R.id.layout_bottom_info_container, "field 'layoutBottomInfoContainer'", ViewGroup.class);
    target.ivConfMute = Utils.findRequiredViewAsType(source, R.id.iv_conf_mute, "field 'ivConfMute'", ImageView.class);
    target.ivMutedMic = Utils.findRequiredViewAsType(source, R.id.iv_muted_mic, "field 'ivMutedMic'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target is nulled at the end of unbind, so this check makes a repeated unbind fail
    // instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.stub_surfaceView = null;
    target.layoutTopContainer = null;
    target.avatarView = null;
    target.chairmanView = null;
    target.nameView = null;
    target.lockIndicator = null;
    target.invitingContainer = null;
    target.invitingDots = null;
    target.tv_VideoState = null;
    target.ivVideoOffIndicator = null;
    target.ivApplyFloorContainer = null;
    target.applyFloorView = null;
    target.layoutBottomInfoContainer = null;
    target.ivConfMute = null;
    target.ivMutedMic = null;

    this.target = null;
  }
}
