/*
 * A small member tile. It inflates a horizontal layout and its top container stub, then in
 * initView points the base class's mute, mic, video-state and lock fields at this layout's views,
 * each starting hidden. Its container rectangle is the bounds of theShowArea measured within this
 * view, not the whole tile.
 */
package com.telvilix.mhapp.conference.controller;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.telvilix.mhapp.R;

import unnamed.ViewUtils;

public class MHMemberSmallScreenView extends MHMemberView {

    @BindView(R.id.theShowArea)
    View theShowArea;

    public MHMemberSmallScreenView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected final void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mh_conference_membersmall_horizontal_view, this);
        // The stub is inflated here so that its views exist when initView looks them up.
        ViewStub stub = (ViewStub) findViewById(R.id.layoutTopContainerStub);
        stub.inflate();
    }

    @Override
    protected final void initView() {
        super.initView();

        // Each base-layout view is hidden before its field moves to this layout's view, so no
        // stale indicator stays on screen.
        if (ivConfMute != null) {
            ivConfMute.setVisibility(GONE);
        }
        ivConfMute = ((ImageView) findViewById(R.id.ivConfMute));
        ivConfMute.setVisibility(View.GONE);

        if (ivMutedMic != null) {
            ivMutedMic.setVisibility(GONE);
        }
        ivMutedMic = ((ImageView) findViewById(R.id.ivMutedMic));
        ivMutedMic.setVisibility(View.GONE);

        if (tv_VideoState != null) {
            tv_VideoState.setVisibility(GONE);
        }
        tv_VideoState = ((TextView) findViewById(R.id.tvVideoState));
        tv_VideoState.setVisibility(View.GONE);

        if (lockIndicator != null) {
            lockIndicator.setVisibility(GONE);
        }
        lockIndicator = ((ImageView) findViewById(R.id.ivLock));
        lockIndicator.setVisibility(View.GONE);

        // theShowArea is looked up directly here as well as through the @BindView binding.
        theShowArea = findViewById(R.id.theShowArea);

        if (applyFloorView != null) {
            // applyFloorView keeps its field and only gets the small hand icon.
            applyFloorView.setImageResource(R.mipmap.small_hands);
        }
    }


    @Override
    protected final Rect getContainerRect() {
        return ViewUtils.getRectInAncestor(this, theShowArea, false);
    }

}
