/*
 * Base for conference layout fragments: the root view is built once through createView, bound with
 * ButterKnife and passed to onViewCreated, and later onCreateView calls return that same view.
 * Each instance registers with the default EventBus when constructed and unregisters in onDestroy.
 * Control-visibility and layout-state events arrive on the main thread through empty handlers that
 * subclasses can override. On attach the fragment hands itself to
 * conferenceFragment.bindLayoutViews, and subclasses supply the member views and a stream priority
 * for each.
 */
package com.telvilix.mhapp.conference.controller;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.telvilix.mhsdk.conf.ConfMember;
import com.telvilix.mhsdk.conf.StreamQuality;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseConferenceFragment extends Fragment {
    ConferenceMainFragment conferenceFragment;

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ensureRootView(inflater, container);
        return rootView;
    }

    final void ensureRootView(LayoutInflater inflater,
                              ViewGroup container) {
        // The null check runs inflation, binding and onViewCreated only once per instance, so
        // repeated onCreateView calls reuse the existing root instead of inflating again.
        if (rootView == null) {
            rootView = createView(inflater, container);
            bindViews();
            onViewCreated(rootView);
        }
    }

    void bindViews() {
        ButterKnife.bind(this, rootView);
    }

    abstract View createView(LayoutInflater inflater, ViewGroup container);

    abstract void onViewCreated(View view);

    /**
     * Registration happens at construction rather than on attach, so events can reach the fragment
     * before it has a view; onDestroy is the only place it unregisters.
     */
    BaseConferenceFragment() {
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceFragment.ControlVisibilityEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceFragment.LayoutState state) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        conferenceFragment.bindLayoutViews(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    abstract MHMemberView[] getMemberViews();

    abstract StreamQuality.Priority getLevelFor(MHMemberView memberView);

    /**
     * By default every view id is accepted.
     */
    boolean accepts(int viewId) {
        return true;
    }

    public void onPrepareMemberMenu(MHMemberView memberView, ConfMember member, Menu menu) {

    }
}
