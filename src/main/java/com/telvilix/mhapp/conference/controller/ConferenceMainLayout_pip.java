/*
 * Picture-in-picture conference layout with one main tile, memberViews[0], and a strip of five
 * small tiles that a checkbox shows or hides. create stores the main fragment and the Conference,
 * and onViewCreated looks up the session for that Conference, shows the strip and sizes it.
 * Showing or hiding goes through updateSmallIndicator, which toggles the session's active flag and
 * asks the main fragment to reload streams. accepts keeps strip slots closed while the session is
 * not ready, getLevelFor gives them LOW priority, and event-bus messages re-size the strip and
 * follow control-panel visibility.
 */
package com.telvilix.mhapp.conference.controller;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnCheckedChanged;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.StreamQuality;

import junit.framework.Assert;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppContext;
import unnamed.ConferenceManager;
import unnamed.ConferenceSessionRegistry;
import unnamed.DisplayUtils;
import unnamed.Logger;
import unnamed.ViewUtils;

public class ConferenceMainLayout_pip extends BaseConferenceFragment {
    @BindView(R.id.layout_bottom_container)
    ViewGroup layoutBottomContainer;
    @BindView(R.id.layout_conf_member_small_members)
    ViewGroup layoutSmallConfMemberContainer;
    @BindView(R.id.btnShowSmallIndicator)
    CheckBox btnShowSmallIndicator;

    @BindViews({R.id.member0, R.id.member1, R.id.member2,
            R.id.member3, R.id.member4, R.id.member5})
    MHMemberView[] memberViews = new MHMemberView[6];
    /**
     * Session for conference, set in onViewCreated; updateSmallIndicator and accepts dereference
     * it, so neither may run before the view is created.
     */
    private ConferenceManager layoutHelper;
    private Conference conference;

    public static ConferenceMainLayout_pip create(ConferenceMainFragment fragment, Conference conference) {
        ConferenceMainLayout_pip layout = new ConferenceMainLayout_pip();
        layout.conferenceFragment = fragment;
        layout.conference = conference;
        layout.setArguments(new Bundle());
        return layout;
    }

    @Override
    final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.conference_main_layout_pip, container, false);
    }

    @Override
    final void onViewCreated(View view) {
        layoutHelper = ConferenceSessionRegistry.getInstance().getSessionByConference(conference);
        // Keeps the main tile's surface out of the media-overlay layer so it is not stacked above
        // other video surfaces.
        memberViews[0].getSurfaceView().setZOrderMediaOverlay(false);
        // Starts with the strip shown; this must come after the lookup above because
        // updateSmallIndicator reads layoutHelper.
        updateSmallIndicator(true);
        boolean landscape = AppContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        layoutMembers(landscape);
    }

    @Override
    final MHMemberView[] getMemberViews() {
        return memberViews;
    }

    private void updateSmallIndicator(boolean isShown) {
        Logger.debug(isShown);
        layoutSmallConfMemberContainer.setVisibility(isShown ? View.VISIBLE : View.GONE);
        // The checkbox itself is shown only while the main fragment's control panel is visible,
        // whatever the strip state.
        btnShowSmallIndicator.setVisibility(conferenceFragment.isControlPanelVisible() ? View.VISIBLE : View.GONE);
        // Passes smallIndicatorListener, the listener that calls back into this method, together
        // with the new checked state.
        ViewUtils.setCheckedSilently(btnShowSmallIndicator, isShown, smallIndicatorListener);
        // Sets the small tiles active only when the wanted state differs from layoutHelper.isReady(), then
        // lets the fragment redraw its controls.
        if (isShown != layoutHelper.isReady()) {
            layoutHelper.setActive(isShown);
            conferenceFragment.loadStreams();
        }

    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceFragment.ControlVisibilityEvent event) {
        btnShowSmallIndicator.setVisibility(event.visible ? View.VISIBLE : View.GONE);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceFragment.LayoutState event) {
        layoutMembers(event.portrait);
    }

    @OnCheckedChanged(R.id.btnShowSmallIndicator)
    public void onShowSmallChecked(CompoundButton button, boolean checked) {
        updateSmallIndicator(checked);
    }

    @Override
    final boolean accepts(int participantIndex) {
        // Index 0, the main tile, always defers to super; any higher index is refused while
        // isReady() is false, so accepts(3) then returns false and only accepts(0) reaches super.
        if (participantIndex > 0 && !layoutHelper.isReady()) {
            return false;
        }
        return super.accepts(participantIndex);
    }

    @Override
    final StreamQuality.Priority getLevelFor(MHMemberView view) {
        // Identity comparison: only the main tile gets MEDIUM, and each of the five strip tiles
        // gets LOW.
        return view == memberViews[0] ? StreamQuality.Priority.MEDIUM : StreamQuality.Priority.LOW;
    }

    /**
     * Field initializer, so the listener exists from construction, before onViewCreated first
     * hands it to setCheckedSilently.
     */
    CompoundButton.OnCheckedChangeListener smallIndicatorListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateSmallIndicator(isChecked);
        }
    };

    private void layoutMembers(boolean isPortrait) {

        int interval = DisplayUtils.dipToPx(2.0F);
        Rect screenRect = AppContext.getScreenRect();
        // The strip runs along the screen height when isPortrait is true, otherwise along its
        // width.
        int totalLength = isPortrait ? screenRect.height() : screenRect.width();

        Rect paddingRect = new Rect();
        ViewGroup.LayoutParams rawLayoutParams = layoutBottomContainer.getLayoutParams();
        if (rawLayoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rawLayoutParams;
            paddingRect.left = layoutParams.leftMargin;
            paddingRect.right = layoutParams.rightMargin;
            paddingRect.top = layoutParams.topMargin;
            paddingRect.bottom = layoutParams.bottomMargin;
        } else if (rawLayoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rawLayoutParams;
            paddingRect.left = layoutParams.leftMargin;
            paddingRect.right = layoutParams.rightMargin;
            paddingRect.top = layoutParams.topMargin;
            paddingRect.bottom = layoutParams.bottomMargin;
        } else if (rawLayoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rawLayoutParams;
            paddingRect.left = layoutParams.leftMargin;
            paddingRect.right = layoutParams.rightMargin;
            paddingRect.top = layoutParams.topMargin;
            paddingRect.bottom = layoutParams.bottomMargin;
        } else {
            // Any other LayoutParams type fails here with a junit AssertionFailedError.
            Assert.assertTrue("not support LayoutParams type" + rawLayoutParams.getClass().getSimpleName(), false);
        }
        totalLength = totalLength - paddingRect.left - paddingRect.right;

        // Six views leave five strip tiles and four gaps between them, so four intervals are
        // removed.
        totalLength -= (memberViews.length - 2) * interval;

        int topBottomPadding = DisplayUtils.dipToPx(10.0F);
        // The division is integer before conversion to float, so the remainder is dropped: if
        // dipToPx(2) gives 4 and the screen length is 1920 with no margins, totalLength is 1904
        // and each tile is 380 px wide.
        float memberViewWidth = totalLength / (memberViews.length - 1);
        // A 16:9 frame plus top and bottom padding: with dipToPx(10) at 20, a 380 px width gives
        // 20 + 213.75 + 20, cast to 253 below.
        float memberViewHeight = topBottomPadding + (memberViewWidth) / 16f * 9f + topBottomPadding;
        Logger.debug(totalLength, memberViewWidth, memberViewHeight);
        for (int i = 1; i < memberViews.length; i++) {
            View v = memberViews[i];
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.width = (int) memberViewWidth;
            layoutParams.height = (int) memberViewHeight;
            v.setLayoutParams(layoutParams);
        }
        // Starts at 2 so the first strip tile has no left margin and tiles 2 to 5 supply the four
        // gaps subtracted earlier.
        for (int i = 2; i < memberViews.length; i++) {
            View v = memberViews[i];
            ViewUtils.setMargins(v, interval, 0, 0, 0);
        }
    }
}
