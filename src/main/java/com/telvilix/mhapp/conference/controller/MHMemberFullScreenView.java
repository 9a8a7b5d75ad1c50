/*
 * A full-screen member tile built on MHMemberView. It inflates its own layout, then in initView
 * points the base indicator fields (state text, name, mute, mic, lock, chairman) at views in a
 * bottom bar, so every later base-class update draws there. Each refreshContactInfo recomputes a
 * poor-quality icon and a resolution label from the member model. A caller can force an alarm text
 * with setAlarmText, which blocks the base video-state updates until it is cleared with null.
 */
package com.telvilix.mhapp.conference.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.telvilix.mhapp.R;
import cn.com.dormetra.phonecall.Contact;
import com.telvilix.mhsdk.conf.VideoConfig;

import java.util.TreeSet;

import unnamed.Logger;

public class MHMemberFullScreenView extends MHMemberView {
    /**
     * The set is rebuilt on every refreshContactInfo, and BAD_QUALITY_STATE is the only entry ever
     * added to it.
     */
    private TreeSet<MemberStatus> badStates = new TreeSet<>();

    @BindView(R.id.imgRemoteNetBad)
    ImageView imgRemoteNetBad;

    @BindView(R.id.tv_resolution)
    TextView resolutionView;

    // forced alarm text; null means the default video state is shown
    private String alarmText = null;


    /**
     * refreshContactInfo both adds and looks up this one shared instance.
     */
    private static final MemberStatus BAD_QUALITY_STATE = new MemberStatus(0, "RightTop_ShowStatus_Vedio_Quality_Bad");
  

    public MHMemberFullScreenView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }


    @Override
    protected final void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mh_conference_memberfullscreen_view, this);
        // Inflating the stub puts its contents into the hierarchy before initView runs its
        // findViewById lookups.
        ViewStub stub = (ViewStub) findViewById(R.id.layoutBottomInfoContainer);
        stub.inflate();
    }

    @Override
    protected final void initView() {
        super.initView();
        // Each old indicator is hidden before its field is pointed at the bottom-bar view;
        // otherwise the view from the base layout would stay visible with nothing left to update
        // it.
        if (tv_VideoState != null) {
            tv_VideoState.setVisibility(GONE);
        }
        tv_VideoState = (TextView) findViewById(R.id.tvBottomState);


        if (nameView != null) {
            nameView.setVisibility(GONE);
        }
        nameView = ((TextView) findViewById(R.id.tvBottomName));

        if (ivConfMute != null) {
            ivConfMute.setVisibility(GONE);
        }
        ivConfMute = ((ImageView) findViewById(R.id.ivBottomConfMute));

        if (ivMutedMic != null) {
            ivMutedMic.setVisibility(GONE);
        }
        ivMutedMic = ((ImageView) findViewById(R.id.ivBottomMutedMic));

        if (lockIndicator != null) {
            lockIndicator.setVisibility(GONE);
        }
        lockIndicator = ((ImageView) findViewById(R.id.ivBottomLock));

        if (chairmanView != null) {
            chairmanView.setVisibility(GONE);
        }
        chairmanView = (TextView) findViewById(R.id.tvBottomChairman);

        // This line uses ivVideoOffIndicator without a null check, so super.initView must already
        // have set it.
        ivVideoOffIndicator.setImageResource(R.mipmap.block);

        if (layoutBottomInfoContainer != null)
            layoutBottomInfoContainer.setVisibility(GONE);
        if (ivApplyFloorContainer != null)
            ivApplyFloorContainer.setVisibility(GONE);
    }

    @Override
    protected final void setupPadding() {
        // The padding field and the top container's real padding are both zeroed, so the video
        // fills the whole tile.
        padding = 0;
        layoutTopContainer.setPadding(0, 0, 0, 0);
    }

    @Override
    protected final void refreshContactInfo() {
        super.refreshContactInfo();

        badStates.clear();

        if (memberModel != null) {
            // Quality counts as bad at either of the two lowest resolutions, CIF or QCIF, or when
            // the remote loss rate is flagged high; for example, a VGA stream with high loss still
            // shows the icon.
            boolean isQualityBad = memberModel.isRemoteLoserateHigh();
            if (memberModel.getVideoSize() == VideoConfig.VideoResolution.CIF
                    || memberModel.getVideoSize() == VideoConfig.VideoResolution.QCIF
                    || isQualityBad) {
                badStates.add(BAD_QUALITY_STATE);
            }

            Logger.info(badStates);
        }

        // With a null memberModel the set stays empty, so the icon is hidden.
        if (badStates.contains(BAD_QUALITY_STATE)) {
            imgRemoteNetBad.setVisibility(View.VISIBLE);
        } else {
            imgRemoteNetBad.setVisibility(View.GONE);
        }


        // The label shows only when a resolution is known and the video is OK. Otherwise it is
        // made INVISIBLE, which unlike GONE keeps its space in the layout.
        if (memberModel != null && memberModel.getVideoSize() != null && memberModel.isVideoOk()) {
           VideoConfig.VideoResolution res = memberModel.getVideoSize();
            switch (res) {
                case NONE: {
                    resolutionView.setVisibility(View.INVISIBLE);
                    break;
                }
                // QCIF and CIF get the same low-definition label; NONE and any value not listed
                // hide the label.
                case QCIF: {
                    resolutionView.setText("低清");
                    resolutionView.setVisibility(View.VISIBLE);
                    break;
                }
                case CIF: {
                    resolutionView.setText("低清");
                    resolutionView.setVisibility(View.VISIBLE);
                    break;
                }
                case VGA: {
                    resolutionView.setText("标清");
                    resolutionView.setVisibility(View.VISIBLE);
                    break;
                }
                case _720: {
                    resolutionView.setText("高清");
                    resolutionView.setVisibility(View.VISIBLE);
                    break;
                }
                case _1080: {
                    resolutionView.setText("超清");
                    resolutionView.setVisibility(View.VISIBLE);
                    break;
                }
                default: {
                    resolutionView.setVisibility(View.INVISIBLE);
                    break;
                }
            }
        } else {
            resolutionView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void removeConflictingStatuses() {
        // This view shows poor quality with its own imgRemoteNetBad icon, so the matching entry is
        // dropped from the base status set.
        if (statusSet.contains(STATUS_VIDEO_QUALITY_BAD)) {
            statusSet.remove(STATUS_VIDEO_QUALITY_BAD);
        }
    }

    @Override
    protected final void updateLockIndicator() {
        super.updateLockIndicator();
        // The placeholder avatar shows whenever there is no model, no call, or no Contact for the
        // call's session id; only a known contact gets a real avatar.
        setPlaceholderAvatar(!(memberModel != null && memberModel.getCall() != null && Contact.findById(memberModel.getCall().getSessionId()) != null));
    }

    @Override
    protected final void updateVideoState() {
        // While a forced alarm text is set, base updates are skipped so they cannot overwrite it.
        if (alarmText == null) {
            super.updateVideoState();
        }
    }

    public void setAlarmText(String alarmText) {
        // The field is assigned before updateVideoState is called, so when the text is null the
        // guard above lets the default state through.
        this.alarmText = alarmText;
        if (alarmText == null) {
            // hide force specified alarm text, and show default video state
            updateVideoState();
        } else {
            tv_VideoState.setText(alarmText);
            tv_VideoState.setBackgroundColor(warningBackgroundColor);
            tv_VideoState.setVisibility(View.VISIBLE);
        }

    }
}
