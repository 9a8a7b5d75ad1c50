/*
 * Connects ConferenceFragment's control panel fields and click handlers to views found in a root
 * view. Each clickable view is also kept in a private field so unbind can detach its listener.
 * Clicks pass through ButterKnife's debouncing listener to target.onClick(view), except the local
 * control state view, which calls onClickRemoteControlStatus. unbind works once; after it clears
 * target, a second call throws.
 */
package com.telvilix.mhapp.conference.controller;

import android.support.percent.PercentRelativeLayout;
import android.support.v4.view.ViewPager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telvilix.mhapp.R;

public class ConferenceFragment_ViewBinding<T extends ConferenceFragment> implements Unbinder {
    protected T target;

    /**
     * These private views exist only so unbind can remove their click listeners; the field names
     * do not always match the ids, for example viewCcRecord holds chk_remote_control_box.
     */
    private View viewCcMuteMic;

    private View viewSearchContact;

    private View viewFullScreen;

    private View viewApplyFloor;

    private View viewControlStatus;

    private View viewCcDiscuss;

    private View viewCcRecord;

    private View viewCcHangup;

    private View viewLocalPreviewSwitch;

    public ConferenceFragment_ViewBinding(final T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, and the
        // message names the field.
        target.layoutConfControl = Utils.findRequiredViewAsType(source, R.id.call_item_control_box, "field 'layoutConfControl'", ViewGroup.class);
        target.layoutLocalControl = Utils.findRequiredViewAsType(source, R.id.view_conf_btn, "field 'layoutLocalControl'", ViewGroup.class);
        target.btnExpandCcBtn = Utils.findRequiredViewAsType(source, R.id.chk_minimize_cc_button, "field 'btnExpandCcBtn'", CheckBox.class);
        target.layoutChairControl = Utils.findRequiredViewAsType(source, R.id.tv_layout_chair_control_box, "field 'layoutChairControl'", ViewGroup.class);
        target.tvChairControl = Utils.findRequiredViewAsType(source, R.id.tv_chair_control, "field 'tvChairControl'", TextView.class);
        target.tvShowConfId = Utils.findRequiredViewAsType(source, R.id.confId, "field 'tvShowConfId'", TextView.class);
        // Views that are both a field and a click target are looked up once with findRequiredView
        // and then cast, so one lookup serves both.
        viewCcMuteMic = Utils.findRequiredView(source, R.id.chk_mute_microphone, "field 'btnCcMuteMic' and method 'onClick'");
        target.btnCcMuteMic = Utils.castView(viewCcMuteMic, R.id.chk_mute_microphone, "field 'btnCcMuteMic'", CheckBox.class);
        // The debouncing listener makes quick repeated clicks reach onClick only once.
        viewCcMuteMic.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        viewSearchContact = Utils.findRequiredView(source, R.id.btn_searchContract, "field 'btnSearchContact' and method 'onClick'");
        target.btnSearchContact = Utils.castView(viewSearchContact, R.id.btn_searchContract, "field 'btnSearchContact'", ImageView.class);
        viewSearchContact.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        viewFullScreen = Utils.findRequiredView(source, R.id.btn_full_screen, "field 'btnFullScreen' and method 'onClick'");
        target.btnFullScreen = Utils.castView(viewFullScreen, R.id.btn_full_screen, "field 'btnFullScreen'", ImageView.class);
        viewFullScreen.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // selfStatus is a plain View, so it needs no cast.
        target.selfStatus = Utils.findRequiredView(source, R.id.self_status, "field 'selfStatus'");
        target.ivMutedMic = Utils.findRequiredViewAsType(source, R.id.iv_local_mic_muted, "field 'ivMutedMic'", ImageView.class);
        // ivMutedByChairman is bound to iv_local_camera_muted.
        target.ivMutedByChairman = Utils.findRequiredViewAsType(source, R.id.iv_local_camera_muted, "field 'ivMutedByChairman'", ImageView.class);
        target.ivPageIndicatorLeft = Utils.findRequiredViewAsType(source, R.id.iv_page_indicator_left, "field 'ivPageIndicatorLeft'", ImageView.class);
        target.ivPageIndicatorRight = Utils.findRequiredViewAsType(source, R.id.iv_page_indicator_right, "field 'ivPageIndicatorRight'", ImageView.class);
        viewApplyFloor = Utils.findRequiredView(source, R.id.rl_apply_floor, "field 'applyFloorLayout' and method 'onClick'");
        target.applyFloorLayout = Utils.castView(viewApplyFloor, R.id.rl_apply_floor, "field 'applyFloorLayout'", ViewGroup.class);
        viewApplyFloor.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.ivApplyFloor = Utils.findRequiredViewAsType(source, R.id.iv_apply_floor, "field 'ivApplyFloor'", ImageView.class);
        target.tvApplyFloorNumber = Utils.findRequiredViewAsType(source, R.id.tv_apply_floor, "field 'tvApplyFloorNumber'", TextView.class);
        target.confFragmentPager = Utils.findRequiredViewAsType(source, R.id.conf_fragment_container, "field 'confFragmentPager'", ViewPager.class);
        target.defaultPreviewWindow = Utils.findRequiredViewAsType(source, R.id.defaultPreviewWindow, "field 'defaultPreviewWindow'", SurfaceView.class);
        target.localBoxSelectView = Utils.findRequiredViewAsType(source, R.id.local_control_select_view, "field 'localBoxSelectView'", PercentRelativeLayout.class);
        // This view's click calls onClickRemoteControlStatus with no view argument, unlike the
        // others.
        viewControlStatus = Utils.findRequiredView(source, R.id.ll_local_control_state, "field 'localControlStatusView' and method 'onClickRemoteControlStatus'");
        target.localControlStatusView = Utils.castView(viewControlStatus, R.id.ll_local_control_state, "field 'localControlStatusView'", LinearLayout.class);
        viewControlStatus.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickRemoteControlStatus();
            }
        });
        target.tv_VideoState = Utils.findRequiredViewAsType(source, R.id.tv_videoState, "field 'tv_VideoState'", TextView.class);
        target.controlStatusText = Utils.findRequiredViewAsType(source, R.id.tv_control_status, "field 'controlStatusText'", TextView.class);
        // Add contact, remote control, quit and camera switch have no field; they are wired only to
        // onClick.
        viewCcDiscuss = Utils.findRequiredView(source, R.id.chk_add_contact_to_conf, "method 'onClick'");
        viewCcDiscuss.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // The record field holds the remote control box checkbox, and it goes to the same onClick.
        viewCcRecord = Utils.findRequiredView(source, R.id.chk_remote_control_box, "method 'onClick'");
        viewCcRecord.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        viewCcHangup = Utils.findRequiredView(source, R.id.chk_quit_channel, "method 'onClick'");
        viewCcHangup.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        viewLocalPreviewSwitch = Utils.findRequiredView(source, R.id.btn_switch_camera, "method 'onClick'");
        viewLocalPreviewSwitch.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        // The null check makes a second unbind fail instead of passing silently.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.layoutConfControl = null;
        target.layoutLocalControl = null;
        target.btnExpandCcBtn = null;
        target.layoutChairControl = null;
        target.tvChairControl = null;
        target.tvShowConfId = null;
        target.btnCcMuteMic = null;
        target.btnSearchContact = null;
        target.btnFullScreen = null;
        target.selfStatus = null;
        target.ivMutedMic = null;
        target.ivMutedByChairman = null;
        target.ivPageIndicatorLeft = null;
        target.ivPageIndicatorRight = null;
        target.applyFloorLayout = null;
        target.ivApplyFloor = null;
        target.tvApplyFloorNumber = null;
        target.confFragmentPager = null;
        target.defaultPreviewWindow = null;
        target.localBoxSelectView = null;
        target.localControlStatusView = null;
        target.tv_VideoState = null;
        target.controlStatusText = null;

        // Listeners are removed before the references are dropped so the views stop calling into
        // the fragment after unbind.
        viewCcMuteMic.setOnClickListener(null);
        viewCcMuteMic = null;
        viewSearchContact.setOnClickListener(null);
        viewSearchContact = null;
        viewFullScreen.setOnClickListener(null);
        viewFullScreen = null;
        viewApplyFloor.setOnClickListener(null);
        viewApplyFloor = null;
        viewControlStatus.setOnClickListener(null);
        viewControlStatus = null;
        viewCcDiscuss.setOnClickListener(null);
        viewCcDiscuss = null;
        viewCcRecord.setOnClickListener(null);
        viewCcRecord = null;
        viewCcHangup.setOnClickListener(null);
        viewCcHangup = null;
        viewLocalPreviewSwitch.setOnClickListener(null);
        viewLocalPreviewSwitch = null;

        // target is cleared last, which is what makes a later unbind throw.
        this.target = null;
    }
}
