/*
 * Six-tile surround layout: create hands the main fragment and the six-tile layout to the base
 * setup, and bindMemberViews calls the base binding before pointing the shared memberViews at
 * views6, the tiles the base class then drives.
 */
package com.telvilix.mhapp.conference.controller;

import butterknife.BindViews;

import com.telvilix.mhapp.R;

public class ConferenceMainLayout_surround6 extends ConferenceSurroundLayout {

    @BindViews({R.id.member0, R.id.member1, R.id.member2,
            R.id.member3, R.id.member4, R.id.member5})
    MHMemberView[] views6 = new MHMemberView[6];

    public static ConferenceMainLayout_surround6 create(ConferenceMainFragment fragment) {
        return (ConferenceMainLayout_surround6) new ConferenceMainLayout_surround6().setup(fragment, R.layout.conference_main_layout_surround6);
    }

    @Override
    final void bindMemberViews() {
        super.bindMemberViews();
        memberViews = views6;
    }
}
