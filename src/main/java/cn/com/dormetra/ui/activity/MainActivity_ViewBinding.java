/*
 * Binds MainActivity's three annotated view fields and its in-call button click to views found
 * inside a source view, and clears them again. The constructor looks up each required view by id,
 * casts the button and routes its debounced clicks to onClickInCallButton. unbind nulls the
 * fields, detaches the click listener and drops the target, so a second unbind throws
 * IllegalStateException.
 */
package cn.com.dormetra.ui.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
    protected T target;

    private View incallBtnView;

    public MainActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.rg_navigation = Utils.findRequiredView(source, R.id.rg_navigation, "field 'rg_navigation'");
        target.incallBar = Utils.findRequiredView(source, R.id.incallBar, "field 'incallBar'");
        View incallBtn = Utils.findRequiredView(source, R.id.incallBtn, "field 'incallBtn' and method 'onClickInCallButton'");
        target.incallBtn = Utils.castView(incallBtn, R.id.incallBtn, "field 'incallBtn'", Button.class);
        // The button is also kept here, so unbind can remove its listener after the target's field
        // has been nulled.
        incallBtnView = incallBtn;
        incallBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickInCallButton(v);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.rg_navigation = null;
        target.incallBar = null;
        target.incallBtn = null;
        incallBtnView.setOnClickListener(null);
        incallBtnView = null;
        this.target = null;
    }
}
