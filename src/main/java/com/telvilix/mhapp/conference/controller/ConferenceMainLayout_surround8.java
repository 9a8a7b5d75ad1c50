/*
 * Eight-tile surround layout: create builds the fragment, hands it to the base setup with the
 * eight-tile layout and casts the result back, and bindMemberViews runs the base binding before
 * pointing the shared memberViews at views8.
 */
package com.telvilix.mhapp.conference.controller;

import butterknife.BindViews;

import com.telvilix.mhapp.R;

public class ConferenceMainLayout_surround8 extends ConferenceSurroundLayout {
    @BindViews({R.id.member0, R.id.member1, R.id.member2,
            R.id.member3, R.id.member4, R.id.member5,
            R.id.member6, R.id.member7})
    MHMemberView[] views8 = new MHMemberView[8];

    public static ConferenceMainLayout_surround8 create(ConferenceMainFragment fragment) {
        ConferenceMainLayout_surround8 instance = new ConferenceMainLayout_surround8();
        return (ConferenceMainLayout_surround8) instance.setup(fragment, R.layout.conference_main_layout_surround8);
    }

    @Override
    final void bindMemberViews() {
        super.bindMemberViews();
        memberViews = views8;
    }
}
