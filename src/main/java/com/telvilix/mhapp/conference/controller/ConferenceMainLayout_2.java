/*
 * Two-member page of the conference screen. It inflates fragment_conference_main_2 and gives its
 * two member views to the base class. It asks MEDIUM stream priority for every view it is asked
 * about and hides the info item from the member menu after the base class has prepared it.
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

public class ConferenceMainLayout_2 extends BaseConferenceFragment {
    public static ConferenceMainLayout_2 newInstance(ConferenceMainFragment conferenceFragment) {
        ConferenceMainLayout_2 fragment = new ConferenceMainLayout_2();
        // The parent fragment is kept in a field, not in the arguments; the Bundle stays empty.
        fragment.conferenceFragment = conferenceFragment;

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }
    @BindViews({
            R.id.member1,
            R.id.member2,
    })
    MHMemberView[] memberViews = new MHMemberView[2];

    @Override
    final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_conference_main_2, container, false);
    }

    @Override
    final void onViewCreated(View view) {
        // Indexes 0 and 1 match the two ids listed in @BindViews.
        memberViews[0].setFocusable(true);
        memberViews[1].setFocusable(true);
    }

    @Override
    final MHMemberView[] getMemberViews() {
        return memberViews;
    }

    @Override
    final StreamQuality.Priority getLevelFor(MHMemberView view) {
        // Returns MEDIUM for every view, so no cell is given a higher stream priority.
        return StreamQuality.Priority.MEDIUM;
    }

    @Override
    public final void onPrepareMemberMenu(MHMemberView memberView, ConfMember target, Menu menu) {
        // The base class prepares the menu first, so control_info ends up hidden whatever it set.
        super.onPrepareMemberMenu(memberView, target, menu);
        menu.findItem(R.id.control_info).setVisible(false);
    }

}
