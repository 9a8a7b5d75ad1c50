/*
 * Connects the two ImageView fields of LawAdvisoryApplicationActivity to their layout views and
 * later clears them. The constructor looks each view up by id and type, failing when one is
 * missing. unbind nulls both fields and the target, so a second unbind throws
 * IllegalStateException.
 */
package cn.com.dormetra.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LawAdvisoryApplicationActivity_ViewBinding<T extends LawAdvisoryApplicationActivity> implements Unbinder {
    protected T target;

    public LawAdvisoryApplicationActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.ivLawyerList = Utils.findRequiredViewAsType(source, R.id.iv_lawyer_list, "field 'ivLawyerList'", ImageView.class);
        target.iconAdvisoryCall = Utils.findRequiredViewAsType(source, R.id.iv_call_advisory, "field 'iconAdvisoryCall'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ivLawyerList = null;
        target.iconAdvisoryCall = null;

        this.target = null;
    }
}
