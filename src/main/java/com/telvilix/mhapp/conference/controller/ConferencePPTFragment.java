/*
 * Displays the active speaker's PPT stream in pptView, with a small camera tile for the same
 * speaker that can be toggled. onCreate finds the session from the conferenceId argument, and
 * initViews binds views and fetches the Conference. onReady syncs camera visibility, and onPrepare
 * goes through refreshView to also set subscriptions. While the conference is locked with an
 * active speaker, setSubscribedItems gets the PPT stream plus optionally a LOW camera stream;
 * otherwise it gets null, and event-bus messages re-run this.
 */
package com.telvilix.mhapp.conference.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.ConfMember;
import com.telvilix.mhsdk.conf.StreamQuality;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ConferenceManager;
import unnamed.ConferenceSession;
import unnamed.ConferenceSessionRegistry;
import unnamed.Logger;
import unnamed.ViewUtils;

/**
 * ppt screen sharing view
 */
public class ConferencePPTFragment extends BaseConferenceFragment2 {


    /**
     * Session for the conferenceId argument, or null when the registry has none; every update path
     * returns early or skips its work while it is null.
     */
    private ConferenceManager pptViewModel;
    @BindView(R.id.pptView)
    MHMemberPPTView pptView;
    @BindView(R.id.ivShowPPTDisconnect)
    ViewGroup ivShowNoPPT;

    @BindView(R.id.cameraView)
    MHMemberView cameraView;
    @BindView(R.id.showCameraView)
    ImageView showCameraView;
    @BindView(R.id.hideCameraView)
    ImageView hideCameraView;
    private Conference conference;

    @OnClick({R.id.pptView, R.id.showCameraView, R.id.hideCameraView})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pptView:
                // A tap on the shared screen posts MuteEvent(true) on the default bus, while the
                // two buttons switch camera visibility.
                EventBus.getDefault().post(new ConferenceManager.MuteEvent(true));
                break;
            case R.id.showCameraView:
                updateCameraVisibility(true);
                break;
            case R.id.hideCameraView:
                updateCameraVisibility(false);
                break;
        }
    }

    /**
     * Null until the first updateCameraVisibility, and syncCameraVisibility treats null as
     * visible.
     */
    private Boolean cameraVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        String conferenceId = arguments.getString("conferenceId");
        pptViewModel = ConferenceSessionRegistry.getInstance().getSession(conferenceId);

    }

    @Override
    public final int getLayoutId() {
        return R.layout.conference_ppt_fragment;
    }

    @Override
    public final void initViews(View view) {
        ButterKnife.bind(this, view);
        if (pptViewModel != null) {

            pptView.setLogTag("PPT-0");
            cameraView.setLogTag("PPT-1");
            cameraView.setLevel(StreamQuality.Priority.LOW);
            pptView.setLevel(StreamQuality.Priority.PPT);
            pptView.getSurfaceView().setZOrderMediaOverlay(false);

            conference = pptViewModel.getConference();
            // Starts with the camera hidden; since cameraVisible is still null, this only records
            // false and does not refresh.
            updateCameraVisibility(false);
        }
    }

    private void syncCameraVisibility() {
        if (cameraVisible == null) {
            updateCameraVisibility(true);
        } else {
            updateCameraVisibility(cameraVisible);
        }
    }

    private void updateCameraVisibility(boolean visible) {
        if (conference == null) {
            return;
        }
        ConfMember speaker = conference.getActiveSpeaker();
        Logger.debug(visible, speaker);
        // Sharing counts only when the conference is locked and has an active speaker; otherwise
        // the no-PPT placeholder shows and every camera control is hidden.
        boolean pptSharing = conference.isLocked() && speaker != null;
        ivShowNoPPT.setVisibility(pptSharing ? View.INVISIBLE : View.VISIBLE);
        showCameraView.setVisibility(!visible && pptSharing ? View.VISIBLE : View.INVISIBLE);
        hideCameraView.setVisibility(visible && pptSharing ? View.VISIBLE : View.INVISIBLE);

        cameraView.setVisibility(visible && pptSharing ? View.VISIBLE : View.INVISIBLE);
        // Refreshes only when a known earlier value changes; cameraVisible is updated first so the
        // nested syncCameraVisibility inside refreshView sees no change and does not recurse.
        if (cameraVisible != null && visible != cameraVisible) {
            cameraVisible = visible;
            refreshView();
        }
        cameraVisible = visible;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-prepares on resume only once the fragment is ready.
        if (isReady) {
            onPrepare();
        }
    }

    @Override
    final void onPrepare() {
        super.onPrepare();
        if (hostActivity != null && !hostActivity.isFinishing()) {
            refreshView();
        }
    }

    @Override
    public final void onReady() {
        super.onReady();
        syncCameraVisibility();
    }

    private void refreshView() {
        if (!isViewAttached()) {
            // 视图未准备好
            return;
        }
        syncCameraVisibility();
        if (conference != null && conference.isLocked()) {
            updateMembers();
        } else if (conference != null && pptViewModel != null) {
            pptViewModel.setSubscribedItems(null);
        }
    }

    private void updateMembers() {
        if (pptViewModel == null) {
            return;
        }
        ConfMember speaker = conference.getActiveSpeaker();
        if (conference.isLocked() && speaker != null) {
            cameraView.setVisibility(cameraVisible ? View.VISIBLE : View.INVISIBLE);
            cameraView.setConfMember(speaker, conference);
            pptView.setConfMember(speaker, conference);
            Set<StreamQuality> set = new HashSet<>();
            // The camera stream is requested only if the speaker is connected and the camera tile
            // is visible, so a hidden tile adds no LOW stream.
            if (pptViewModel.isParticipantConnected(speaker) && cameraView.getVisibility() == View.VISIBLE) {
                set.add(new StreamQuality(speaker, StreamQuality.Priority.LOW, cameraView.getSurfaceView()));
            }
            // The PPT stream is always requested for the speaker, so a hidden camera gives a
            // one-element set and a shown camera gives two.
            set.add(new StreamQuality(speaker, StreamQuality.Priority.PPT, pptView.getSurfaceView()));
            pptViewModel.setSubscribedItems(set);
        } else {
            pptViewModel.setSubscribedItems(null);
        }
    }


    /**
     * Resyncs camera controls and drops all subscriptions; unlike refreshView it never subscribes
     * again.
     */
    private void clearMembers() {
        syncCameraVisibility();
        if (conference != null && pptViewModel != null) {
            pptViewModel.setSubscribedItems(null);
        }
    }

    @Override
    public final void onAttach(Activity activity, View view) {


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceSession.ConferenceFlagEvent event) {
        // Flag changes resubscribe directly, without resyncing the camera controls, and only once
        // ready.
        if (isReady) {
            updateMembers();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceSession.PptSharingEvent event) {
        if (isReady) {
            // When sharing is active, announces the speaker by toast, clears subscriptions and
            // rebuilds them through refreshView; otherwise it only clears them.
            if (conference != null && conference.isLocked() && conference.getActiveSpeaker() != null) {

                ViewUtils.showToast(conference.getActiveSpeaker().getDisplayName() + " 已经开始共享屏幕");
                clearMembers();
                refreshView();
            } else {
                clearMembers();
            }
        }
    }
}
