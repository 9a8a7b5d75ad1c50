/*
 * Three-tile conference layout fragment: create attaches the owning main fragment and an empty
 * arguments bundle, createView inflates the three-member layout, and the base fragment reaches the
 * bound tiles through getMemberViews. Every tile requests MEDIUM stream priority, and member menus
 * lose the mic-request entry.
 */
package com.telvilix.mhapp.conference.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindViews;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.conf.ConfMember;
import com.telvilix.mhsdk.conf.StreamQuality;

public class ConferenceMainLayout_3 extends BaseConferenceFragment {
    @BindViews({R.id.member0, R.id.member1, R.id.member2})
    MHMemberView[] memberViews = new MHMemberView[3];

    public static ConferenceMainLayout_3 create(ConferenceMainFragment fragment) {
        ConferenceMainLayout_3 instance = new ConferenceMainLayout_3();
        instance.conferenceFragment = fragment;
        instance.setArguments(new Bundle());
        return instance;
    }

    @Override
    final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.conference_main_layout_3, container, false);
    }

    @Override
    final void onViewCreated(View view) {
        // The binding must already have replaced the preallocated array, whose slots start as
        // null, with real views, or these calls would throw.
        memberViews[0].setFocusable(true);
        memberViews[1].setFocusable(true);
        memberViews[2].setFocusable(true);
    }

    @Override
    final MHMemberView[] getMemberViews() {
        return memberViews;
    }

    @Override
    final StreamQuality.Priority getLevelFor(MHMemberView view) {
        return StreamQuality.Priority.MEDIUM;
    }

    @Override
    public final void onPrepareMemberMenu(MHMemberView view, ConfMember member, Menu menu) {
        super.onPrepareMemberMenu(view, member, menu);
        // Runs after super so that hiding is the last change made to this item; the menu must
        // contain action_requestmic, since findItem returns null otherwise.
        menu.findItem(R.id.action_requestmic).setVisible(false);
    }
}
