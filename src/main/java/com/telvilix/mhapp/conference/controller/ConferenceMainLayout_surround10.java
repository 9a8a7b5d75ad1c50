/*
 * Ten-tile surround layout: create passes the main fragment and the ten-tile layout to the base
 * setup, and bindMemberViews runs the base binding and then points the shared memberViews at
 * views10, so base logic works on these ten tiles.
 */
package com.telvilix.mhapp.conference.controller;

import butterknife.BindViews;

import com.telvilix.mhapp.R;

public class ConferenceMainLayout_surround10 extends ConferenceSurroundLayout {
    @BindViews({R.id.member0, R.id.member1, R.id.member2,
            R.id.member3, R.id.member4, R.id.member5,
            R.id.member6, R.id.member7, R.id.member8, R.id.member9})
    MHMemberView[] views10 = new MHMemberView[10];

    public static ConferenceMainLayout_surround10 create(ConferenceMainFragment fragment) {
        return (ConferenceMainLayout_surround10) new ConferenceMainLayout_surround10().setup(fragment, R.layout.conference_main_layout_surround10);
    }

    @Override
    final void bindMemberViews() {
        super.bindMemberViews();
        memberViews = views10;
    }
}
