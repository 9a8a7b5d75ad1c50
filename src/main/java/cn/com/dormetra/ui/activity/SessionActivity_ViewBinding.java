/*
 * Binds SessionActivity's views. The constructor finds four required views in source, assigns them
 * to the target's fields, and routes clicks on the incoming-call title to target.onClick. unbind
 * clears those fields and the click listener, and it can run only once: a second call throws
 * IllegalStateException.
 */
package cn.com.dormetra.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.R;

public class SessionActivity_ViewBinding<T extends SessionActivity> implements Unbinder {
    protected T target;

    private View inConfBarView;

    public SessionActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // A required view that is missing makes the lookup throw, and the description string names
        // the field and method in that error.
        view = Utils.findRequiredView(source, R.id.session_incomecall_title, "field 'inConfBar' and method 'onClick'");
        target.inConfBar = Utils.castView(view, R.id.session_incomecall_title, "field 'inConfBar'", Button.class);
        // Kept so unbind can detach the click listener later.
        inConfBarView = view;
        // DebouncingOnClickListener ignores clicks arriving in quick succession before passing one
        // to target.onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.rlCallingText = Utils.findRequiredViewAsType(source, R.id.rl_calling_text, "field 'rlCallingText'", RelativeLayout.class);
        target.btnHangupConf = Utils.findRequiredViewAsType(source, R.id.call_incomecall_confhang, "field 'btnHangupConf'", CheckBox.class);
        target.tvIncall = Utils.findRequiredViewAsType(source, R.id.incall_call, "field 'tvIncall'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target is nulled at the end of unbind, which is how a second call is detected.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.inConfBar = null;
        target.rlCallingText = null;
        target.btnHangupConf = null;
        target.tvIncall = null;

        // Detaching the listener stops the view from holding the target through the click
        // callback.
        inConfBarView.setOnClickListener(null);
        inConfBarView = null;

        this.target = null;
    }
}
