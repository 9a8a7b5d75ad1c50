/*
 * Binds the views of the translucent control screen to fields of a MxControlTranslucentActivity
 * and routes their clicks to its single onClick method, following ButterKnife's Unbinder pattern.
 * The constructor looks up each view in the given source hierarchy, casts most of them to CheckBox
 * and stores them on the target. For each view that needs it, the constructor attaches a
 * debouncing click listener that forwards to target.onClick and keeps its own View reference so
 * unbind can later detach that listener. unbind clears the target's fields, detaches the listeners
 * and then drops the target, and it can succeed only once per binding.
 */
package cn.com.dormetra.ui.activity;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * The type parameter lets the same binding serve MxControlTranslucentActivity or a subclass, since
 * it only touches fields and onClick declared on that class.
 */
public class MxControlTranslucentActivity_ViewBinding<T extends MxControlTranslucentActivity> implements Unbinder {
    /**
     * Holds the activity until unbind sets it to null; a null value is what marks the binding as
     * already cleared.
     */
    protected T target;
    /**
     * These View references are kept only for views that received a click listener, so unbind can
     * call setOnClickListener(null) on them. Views bound without a listener
     * (btnCcControlGroupPoll, flControlLocalBox) have no entry here.
     */
    private View viewClose;
    private View viewBtnCcEnableVideo;
    private View viewBtnCcChairControl;
    private View viewBtnCcApplyFloor;
    private View viewBtnCallNotInConf;
    /**
     * Holds the view found under btn_set_layout_new, not a view with a confirm id.
     */
    private View viewBtnConfirm;
    private View viewBtnSetLayout;
    private View viewBtnCcControlMap;
    private View viewBtnControlLocalBox;
    private View viewBtnControlAllBox;
    private View viewBtnRemoteControlMic;
    private View viewBtnRemoteControlMap;
    private View viewBtnRemoteControlEnableVideo;
    private View viewBtnRemoteControlNetStatus;
    private View viewBtnRemoteControlPoll;
    private View viewBtnRemoteControlPosition;
    private View viewBtnRemoteControl;
    private View viewBtnRemoteControlVideo;
    private View viewBtnRemoteControlLiveVideo;

    /**
     * source is the root searched for every id. Utils.findRequiredView throws
     * IllegalStateException naming the field or method when an id is absent, so a layout missing
     * any of these ids aborts binding at that point, with only the earlier fields set.
     */
    public MxControlTranslucentActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The description string is used only in the exception message if the lookup or the cast
        // fails.
        view = Utils.findRequiredView(source, R.id.btn_cc_enable_video, "field 'btnCcEnableVideo' and method 'onClick'");
        // castView throws IllegalStateException if the found view is not a CheckBox, so every id
        // cast this way must be a CheckBox or subclass in the layout.
        target.btnCcEnableVideo = Utils.castView(view, R.id.btn_cc_enable_video, "field 'btnCcEnableVideo'", CheckBox.class);
        viewBtnCcEnableVideo = view;
        // Every listener captures the constructor's final target parameter rather than reading
        // this.target, so it keeps calling the activity even after unbind clears this.target; that
        // is why unbind detaches each listener itself. DebouncingOnClickListener ignores further
        // clicks on any debounced view until a runnable it posts re-enables them, so a fast double
        // tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All buttons share one handler, and the activity tells them apart by v.getId().
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cc_chair_control, "field 'btnCcChairControl' and method 'onClick'");
        target.btnCcChairControl = Utils.castView(view, R.id.btn_cc_chair_control, "field 'btnCcChairControl'", CheckBox.class);
        viewBtnCcChairControl = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cc_apply_floor, "field 'btnCcApplyFloor' and method 'onClick'");
        target.btnCcApplyFloor = Utils.castView(view, R.id.btn_cc_apply_floor, "field 'btnCcApplyFloor'", CheckBox.class);
        viewBtnCcApplyFloor = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_call_not_in_conf, "field 'btnCallNotInConf' and method 'onClick'");
        target.btnCallNotInConf = Utils.castView(view, R.id.btn_call_not_in_conf, "field 'btnCallNotInConf'", CheckBox.class);
        viewBtnCallNotInConf = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_control_local_box, "field 'btnControlLocalBox' and method 'onClick'");
        target.btnControlLocalBox = Utils.castView(view, R.id.btn_control_local_box, "field 'btnControlLocalBox'", CheckBox.class);
        viewBtnControlLocalBox = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_control_all_box, "field 'btnControlAllBox' and method 'onClick'");
        target.btnControlAllBox = Utils.castView(view, R.id.btn_control_all_box, "field 'btnControlAllBox'", CheckBox.class);
        viewBtnControlAllBox = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_set_layout, "field 'btnSetLayout' and method 'onClick'");
        target.btnSetLayout = Utils.castView(view, R.id.btn_set_layout, "field 'btnSetLayout'", CheckBox.class);
        viewBtnSetLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cc_control_map, "field 'btnCcControlMap' and method 'onClick'");
        target.btnCcControlMap = Utils.castView(view, R.id.btn_cc_control_map, "field 'btnCcControlMap'", CheckBox.class);
        viewBtnCcControlMap = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Bound as a field only, with no click handler, so no View copy is kept and unbind only
        // clears the target field.
        target.btnCcControlGroupPoll = Utils.findRequiredViewAsType(source, R.id.btn_cc_control_group_poll, "field 'btnCcControlGroupPoll'", CheckBox.class);
        // Left as a plain View with no cast, so this id may be any view type.
        target.flControlLocalBox = Utils.findRequiredView(source, R.id.fl_control_local_box, "field 'flControlLocalBox'");
        view = Utils.findRequiredView(source, R.id.btn_remote_control_mic, "field 'btnRemoteControlMic' and method 'onClick'");
        target.btnRemoteControlMic = Utils.castView(view, R.id.btn_remote_control_mic, "field 'btnRemoteControlMic'", CheckBox.class);
        viewBtnRemoteControlMic = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_remote_control_map, "field 'btnRemoteControlMap' and method 'onClick'");
        target.btnRemoteControlMap = Utils.castView(view, R.id.btn_remote_control_map, "field 'btnRemoteControlMap'", CheckBox.class);
        viewBtnRemoteControlMap = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_remote_control_enable_video, "field 'btnRemoteControlEnableVideo' and method 'onClick'");
        target.btnRemoteControlEnableVideo = Utils.castView(view, R.id.btn_remote_control_enable_video, "field 'btnRemoteControlEnableVideo'", CheckBox.class);
        viewBtnRemoteControlEnableVideo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_remote_control_net_status, "field 'btnRemoteControlNetStatus' and method 'onClick'");
        target.btnRemoteControlNetStatus = Utils.castView(view, R.id.btn_remote_control_net_status, "field 'btnRemoteControlNetStatus'", CheckBox.class);
        viewBtnRemoteControlNetStatus = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_remote_control_poll, "field 'btnRemoteControlPoll' and method 'onClick'");
        target.btnRemoteControlPoll = Utils.castView(view, R.id.btn_remote_control_poll, "field 'btnRemoteControlPoll'", CheckBox.class);
        viewBtnRemoteControlPoll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_remote_control_position, "field 'btnRemoteControlPosition' and method 'onClick'");
        target.btnRemoteControlPosition = Utils.castView(view, R.id.btn_remote_control_position, "field 'btnRemoteControlPosition'", CheckBox.class);
        viewBtnRemoteControlPosition = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The field btnRemoteControl is filled from the id btn_remote_controlled_count; the names
        // differ, so search by the id when changing the layout.
        view = Utils.findRequiredView(source, R.id.btn_remote_controlled_count, "field 'btnRemoteControl' and method 'onClick'");
        target.btnRemoteControl = Utils.castView(view, R.id.btn_remote_controlled_count, "field 'btnRemoteControl'", CheckBox.class);
        viewBtnRemoteControl = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_remote_control_video, "field 'btnRemoteControlVideo' and method 'onClick'");
        target.btnRemoteControlVideo = Utils.castView(view, R.id.btn_remote_control_video, "field 'btnRemoteControlVideo'", CheckBox.class);
        viewBtnRemoteControlVideo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Likewise the id btn_remote_control_live backs the field btnRemoteControlLiveVideo.
        view = Utils.findRequiredView(source, R.id.btn_remote_control_live, "field 'btnRemoteControlLiveVideo' and method 'onClick'");
        target.btnRemoteControlLiveVideo = Utils.castView(view, R.id.btn_remote_control_live, "field 'btnRemoteControlLiveVideo'", CheckBox.class);
        viewBtnRemoteControlLiveVideo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // btn_set_layout_new and btn_dismiss only have a click handler. The View fields set here are the
        // only way unbind can reach them to detach the listener.
        view = Utils.findRequiredView(source, R.id.btn_set_layout_new, "method 'onClick'");
        viewBtnConfirm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_dismiss, "method 'onClick'");
        // viewClose holds the btn_dismiss view, which like btn_set_layout_new has no field on the
        // activity.
        viewClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Reading into a local keeps the null check and the field writes on the same reference.
        T target = this.target;
        // A second unbind fails here before touching any view, because the first one left
        // this.target null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling the target's fields lets the activity drop its references to the view tree;
        // activity code that runs after unbind sees these fields as null.
        target.btnCcEnableVideo = null;
        target.btnCcChairControl = null;
        target.btnCcApplyFloor = null;
        target.btnCallNotInConf = null;
        target.btnControlLocalBox = null;
        target.btnControlAllBox = null;
        target.btnSetLayout = null;
        target.btnCcControlMap = null;
        target.btnCcControlGroupPoll = null;
        target.flControlLocalBox = null;
        target.btnRemoteControlMic = null;
        target.btnRemoteControlMap = null;
        target.btnRemoteControlEnableVideo = null;
        target.btnRemoteControlNetStatus = null;
        target.btnRemoteControlPoll = null;
        target.btnRemoteControlPosition = null;
        target.btnRemoteControl = null;
        target.btnRemoteControlVideo = null;
        target.btnRemoteControlLiveVideo = null;

        // Detaching each listener removes the path from the view back to the activity through the
        // captured target. Every View field is non-null here because the constructor only returns
        // after assigning all of them.
        viewBtnCcEnableVideo.setOnClickListener(null);
        viewBtnCcEnableVideo = null;
        viewBtnCcChairControl.setOnClickListener(null);
        viewBtnCcChairControl = null;
        viewBtnCcApplyFloor.setOnClickListener(null);
        viewBtnCcApplyFloor = null;
        viewBtnCallNotInConf.setOnClickListener(null);
        viewBtnCallNotInConf = null;
        viewBtnControlLocalBox.setOnClickListener(null);
        viewBtnControlLocalBox = null;
        viewBtnControlAllBox.setOnClickListener(null);
        viewBtnControlAllBox = null;
        viewBtnSetLayout.setOnClickListener(null);
        viewBtnSetLayout = null;
        viewBtnCcControlMap.setOnClickListener(null);
        viewBtnCcControlMap = null;
        viewBtnRemoteControlMic.setOnClickListener(null);
        viewBtnRemoteControlMic = null;
        viewBtnRemoteControlMap.setOnClickListener(null);
        viewBtnRemoteControlMap = null;
        viewBtnRemoteControlEnableVideo.setOnClickListener(null);
        viewBtnRemoteControlEnableVideo = null;
        viewBtnRemoteControlNetStatus.setOnClickListener(null);
        viewBtnRemoteControlNetStatus = null;
        viewBtnRemoteControlPoll.setOnClickListener(null);
        viewBtnRemoteControlPoll = null;
        viewBtnRemoteControlPosition.setOnClickListener(null);
        viewBtnRemoteControlPosition = null;
        viewBtnRemoteControl.setOnClickListener(null);
        viewBtnRemoteControl = null;
        viewBtnRemoteControlVideo.setOnClickListener(null);
        viewBtnRemoteControlVideo = null;
        viewBtnRemoteControlLiveVideo.setOnClickListener(null);
        viewBtnRemoteControlLiveVideo = null;
        // viewBtnConfirm is the btn_set_layout_new view and viewClose the btn_dismiss view,
        // cleared last as in the constructor.
        viewBtnConfirm.setOnClickListener(null);
        viewBtnConfirm = null;
        viewClose.setOnClickListener(null);
        viewClose = null;

        // Cleared last so a repeated call trips the null check before any other work.
        this.target = null;
    }
}
