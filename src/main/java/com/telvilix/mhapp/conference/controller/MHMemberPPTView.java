/*
 * A full-screen tile for PPT content. Its surface shows only while the member's stream is RUNNING
 * and the member is IN_CONF, and the mute icon, video-off indicator and avatar are always hidden
 * or cleared.
 */
package com.telvilix.mhapp.conference.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.telvilix.mhsdk.conf.ConfMember;

import unnamed.ConferenceUserState;

public class MHMemberPPTView extends MHMemberFullScreenView {
    public MHMemberPPTView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // In the layout editor the icons are left as they are.
        if (!isInEditMode()) {
            if (ivConfMute != null) {
                ivConfMute.setVisibility(GONE);
            }
            if (ivVideoOffIndicator != null)
                ivVideoOffIndicator.setVisibility(GONE);
        }
    }

    @Override
    protected final void updateVideoSurface() {
        boolean needShow = memberModel != null && memberModel.getStreamStatus() == ConferenceUserState.ConferenceRunState.RUNNING
                && memberModel.getCallStatus() == ConfMember.MemberStatus.IN_CONF;
        showSurfaceView(needShow);
    }


    @Override
    protected final void removeConflictingStatuses() {
        // This replaces the full-screen rule instead of extending it: the no-camera and
        // no-video-ability statuses are dropped, while STATUS_VIDEO_QUALITY_BAD stays in the set.
        statusSet.remove(STATUS_NO_CAMERA);
        statusSet.remove(STATUS_NO_VIDEO_ABILITY);
    }

    @Override
    protected final void updateMuteIcon() {
        if (ivConfMute != null) {
            ivConfMute.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void updateAvatar() {
        avatarView.setImageBitmap(null);
    }

    @Override
    protected final void updateVideoOffIndicator() {
        super.updateVideoOffIndicator();
        // The base logic runs first, then the indicator is hidden whatever it decided.
        ivVideoOffIndicator.setVisibility(View.GONE);
    }
}
