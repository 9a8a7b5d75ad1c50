package com.telvilix.mhapp.conference.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.com.dormetra.ui.fragment.BaseFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the pages in the conference pager (the main page, the member grid, the PPT page).
 * BaseFragment builds the view; the pager tells a page when it enters and leaves it. The pages
 * override these hooks under several names, so each is called in turn.
 */
public abstract class BaseConferenceFragment2 extends BaseFragment {
    /** The host activity while attached (the pages read it under both names). */
    Activity activity;
    Activity hostActivity;
    /** True while the pager shows this page (the pages read it under both names). */
    boolean visible;
    boolean isReady;

    /** The pages take conference events through their @Subscribe methods while they exist. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity host) {
        super.onAttach(host);
        activity = hostActivity = host;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = hostActivity = null;
    }

    // BaseFragment's view hook, then the pages' names for it.
    @Override
    public void initViews(View view) {
        setupViews(view);
        bindViews(view);
    }

    public void setupViews(View view) {}

    public void bindViews(View view) {}

    // BaseFragment's listener hook, then the pages' names for it.
    @Override
    public void bindListeners(Activity host, View view) {
        onAttachedToHost(host, view);
        initViews(host, view);
        onAttach(host, view);
    }

    public void onAttachedToHost(Activity host, View view) {}

    public void initViews(Activity host, View view) {}

    public void onAttach(Activity host, View view) {}

    /** The pager turned to this page. */
    public final void onPageEntered() {
        visible = isReady = true;
        onShown();
        onShow();
        onPrepare();
        onReady();
    }

    /** The pager turned away from this page. */
    public final void onPageLeft() {
        visible = isReady = false;
        onPaused();
        onHide();
    }

    void onShown() {}

    void onShow() {}

    void onPrepare() {}

    public void onReady() {}

    void onPaused() {}

    void onHide() {}

    final boolean isViewAttached() {
        return getView() != null;
    }

    final boolean isShowing() {
        return visible && isViewAttached();
    }

    /** Whether the conference control button shows over this page. */
    public boolean shouldShowTiles() {
        return true;
    }

    public final boolean showsControlButton() {
        return shouldShowTiles();
    }
}
