/*
 * Binds MxRemoteActivity's direction-key panel and PTZ layout to its fields and connects nine
 * buttons to its onClick, following ButterKnife's Unbinder pattern. The constructor looks up each
 * id in source, casting the two fields to their declared types, and keeps a View reference for
 * each button so the listener can be detached later. unbind clears both fields, detaches every
 * listener and drops the target; a second call throws.
 */
package cn.com.dormetra.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.phonecall.ui.ControlPanel;

public class MxRemoteActivity_ViewBinding<T extends MxRemoteActivity> implements Unbinder {
    protected T target;
    /**
     * Each button here has only a click handler and no activity field, so this View reference is
     * the only way unbind can reach it.
     */
    private View viewKeyUp;
    private View viewKeyDown;
    private View viewKeyOk;
    private View viewPtzMode;
    private View viewKeyLeft;
    private View viewKeyRight;
    private View viewKeyDialpad;
    private View viewKeyMenu;
    private View viewSetPtzActivity;

    public MxRemoteActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws IllegalStateException when the id is missing or the view
        // is not a ControlPanel, so the layout must supply one under this id.
        target.mKeyDirectionGroup = Utils.findRequiredViewAsType(source, R.id.keydirection_layout, "field 'mKeyDirectionGroup'", ControlPanel.class);
        target.layoutSetPTZ = Utils.findRequiredViewAsType(source, R.id.layout_set_ptz, "field 'layoutSetPTZ'", LinearLayout.class);
        // A missing button id makes findRequiredView throw, leaving only the bindings made before
        // it in place.
        view = Utils.findRequiredView(source, R.id.key_up, "method 'onClick'");
        viewKeyUp = view;
        // The listener captures the final target parameter, and debouncing ignores repeat taps
        // until a posted re-enable runs, so a fast double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.key_down, "method 'onClick'");
        viewKeyDown = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.key_ok, "method 'onClick'");
        viewKeyOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ptz_mode, "method 'onClick'");
        viewPtzMode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.key_left, "method 'onClick'");
        viewKeyLeft = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.key_right, "method 'onClick'");
        viewKeyRight = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.key_dialpad, "method 'onClick'");
        viewKeyDialpad = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.key_menu, "method 'onClick'");
        viewKeyMenu = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.set_ptz_activity, "method 'onClick'");
        viewSetPtzActivity = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind fails here before any view is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Activity code running after unbind sees these fields as null.
        target.mKeyDirectionGroup = null;
        target.layoutSetPTZ = null;

        // Removing each listener cuts the path from the view back to the activity through the
        // captured target.
        viewKeyUp.setOnClickListener(null);
        viewKeyUp = null;
        viewKeyDown.setOnClickListener(null);
        viewKeyDown = null;
        viewKeyOk.setOnClickListener(null);
        viewKeyOk = null;
        viewPtzMode.setOnClickListener(null);
        viewPtzMode = null;
        viewKeyLeft.setOnClickListener(null);
        viewKeyLeft = null;
        viewKeyRight.setOnClickListener(null);
        viewKeyRight = null;
        viewKeyDialpad.setOnClickListener(null);
        viewKeyDialpad = null;
        viewKeyMenu.setOnClickListener(null);
        viewKeyMenu = null;
        viewSetPtzActivity.setOnClickListener(null);
        viewSetPtzActivity = null;

        // Cleared last so a repeated call trips the null check.
        this.target = null;
    }
}
