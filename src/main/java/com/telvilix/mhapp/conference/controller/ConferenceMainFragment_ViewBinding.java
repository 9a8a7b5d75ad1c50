/*
 * Each lookup throws if the view is missing or has the wrong type. unbind clears both fields,
 * removes the click listener and clears target, so a second unbind throws.
 */
package com.telvilix.mhapp.conference.controller;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.ui.layout.MyGridView;

import com.telvilix.mhapp.R;

/**
 * Binds ConferenceMainFragment's tips grid and online count. fragment_container has no field and only
 * forwards debounced clicks to onClick.
 */
public class ConferenceMainFragment_ViewBinding<T extends ConferenceMainFragment> implements Unbinder {
    protected T target;

    private View viewGoBack;

    public ConferenceMainFragment_ViewBinding(final T target, View source) {
        this.target = target;

        // mTipsView is typed as MyGridView, so the cast fails if the layout uses another class for
        // this id.
        target.mTipsView = Utils.findRequiredViewAsType(source, R.id.tvConfTipsList, "field 'mTipsView'", MyGridView.class);
        target.tvConfOnlineNum = Utils.findRequiredViewAsType(source, R.id.tvConfOnlineNum, "field 'tvConfOnlineNum'", TextView.class);
        viewGoBack = Utils.findRequiredView(source, R.id.fragment_container, "method 'onClick'");
        viewGoBack.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTipsView = null;
        target.tvConfOnlineNum = null;

        // The listener is removed so the view no longer calls into the fragment after unbind.
        viewGoBack.setOnClickListener(null);
        viewGoBack = null;

        this.target = null;
    }
}
