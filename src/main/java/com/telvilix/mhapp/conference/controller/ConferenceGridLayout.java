package com.telvilix.mhapp.conference.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvilix.mhsdk.conf.StreamQuality;

/**
 * Layout of rows x columns equal tiles, built in code.
 */
final class ConferenceGridLayout extends BaseConferenceFragment {
    private int rows;
    private int columns;
    private MHMemberView[] memberViews;

    static ConferenceGridLayout create(ConferenceMainFragment fragment, int rows, int columns) {
        ConferenceGridLayout layout = new ConferenceGridLayout();
        layout.conferenceFragment = fragment;
        layout.rows = rows;
        layout.columns = columns;
        layout.setArguments(new Bundle());
        return layout;
    }

    @Override
    View createView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout grid = new LinearLayout(inflater.getContext());
        grid.setOrientation(LinearLayout.VERTICAL);
        memberViews = new MHMemberView[rows * columns];
        for (int r = 0; r < rows; r++) {
            LinearLayout row = new LinearLayout(inflater.getContext());
            grid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            for (int c = 0; c < columns; c++) {
                MHMemberView memberView = new MHMemberView(inflater.getContext(), null);
                memberViews[r * columns + c] = memberView;
                row.addView(memberView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
        return grid;
    }

    @Override
    void bindViews() {
    }

    @Override
    void onViewCreated(View view) {
        for (MHMemberView memberView : memberViews) {
            memberView.setFocusable(true);
        }
    }

    @Override
    MHMemberView[] getMemberViews() {
        return memberViews;
    }

    @Override
    StreamQuality.Priority getLevelFor(MHMemberView memberView) {
        return rows * columns > 4 ? StreamQuality.Priority.LOW : StreamQuality.Priority.MEDIUM;
    }
}
