package com.telvilix.mhapp.conference.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvilix.mhsdk.conf.StreamQuality;

/**
 * Layout of one large tile surrounded by small ones. A subclass gives its layout to setup and
 * fills memberViews in bindMemberViews; the first tile is the large one.
 */
abstract class ConferenceSurroundLayout extends BaseConferenceFragment {
    private int layoutId;
    MHMemberView[] memberViews = new MHMemberView[0];

    final ConferenceSurroundLayout setup(ConferenceMainFragment fragment, int layoutId) {
        this.conferenceFragment = fragment;
        this.layoutId = layoutId;
        setArguments(new Bundle());
        return this;
    }

    @Override
    final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    final void bindViews() {
        super.bindViews();
        bindMemberViews();
    }

    void bindMemberViews() {
    }

    @Override
    final void onViewCreated(View view) {
        for (MHMemberView memberView : memberViews) {
            memberView.setFocusable(true);
        }
    }

    @Override
    final MHMemberView[] getMemberViews() {
        return memberViews;
    }

    @Override
    final StreamQuality.Priority getLevelFor(MHMemberView memberView) {
        return memberViews.length > 0 && memberView == memberViews[0] ? StreamQuality.Priority.MEDIUM : StreamQuality.Priority.LOW;
    }
}
