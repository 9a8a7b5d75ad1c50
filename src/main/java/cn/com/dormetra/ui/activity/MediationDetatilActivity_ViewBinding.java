/*
 * Binds the activity's view fields. The constructor looks up each required view in the given root
 * by resource id and assigns it to its field. unbind clears the same fields, so the activity no
 * longer holds the views. unbind works once; a second call throws because target is already null.
 */
package cn.com.dormetra.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alibaba.mobileim.R;

/**
 * Generic over the activity type, so a subclass of the activity can be bound by this same class.
 */
public class MediationDetatilActivity_ViewBinding<T extends MediationDetatilActivity>
        implements Unbinder
{
    /**
     * The activity whose fields are bound; set to null by unbind, which marks the binding as
     * cleared.
     */
    protected T target;

    /**
     * Every lookup is required. If a view is missing or has another type, findRequiredViewAsType
     * throws, and the quoted field name goes into its message.
     */
    public MediationDetatilActivity_ViewBinding(T target, View view)
    {
        this.target = target;
        target.ivStartVideo = Utils.findRequiredViewAsType(view, 2131558785, "field 'ivStartVideo'", ImageView.class);
        target.ivBack = Utils.findRequiredViewAsType(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        target.tvPersonName = Utils.findRequiredViewAsType(view, 2131558533, "field 'tvPersonName'", TextView.class);
        target.historyRecordIcon = Utils.findRequiredViewAsType(view, 2131558531, "field 'historyRecordIcon'", ImageView.class);
        target.tvPersonPosition = Utils.findRequiredViewAsType(view, 2131558535, "field 'tvPersonPosition'", TextView.class);
        target.tvPersonAddress = Utils.findRequiredViewAsType(view, 2131558536, "field 'tvPersonAddress'", TextView.class);
        target.tvMediationConpletedNum = Utils.findRequiredViewAsType(view, 2131558815, "field 'tvMediationConpletedNum'", TextView.class);
        target.tvPhone = Utils.findRequiredViewAsType(view, 2131558544, "field 'tvPhone'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(view, 2131558547, "field 'tvTime'", TextView.class);
        target.listViewMediationPerson = Utils.findRequiredViewAsType(view, 2131558822, "field 'listViewMediationPerson'", ListView.class);
        target.tvMediationEndingContent = Utils.findRequiredViewAsType(view, 2131558826, "field 'tvMediationEndingContent'", TextView.class);
    }

    @Override
    public void unbind()
    {
        T target = this.target;
        // A null target means unbind already ran, so a repeated call fails at once instead of
        // clearing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.ivStartVideo = null;
        target.ivBack = null;
        target.tvPersonName = null;
        target.historyRecordIcon = null;
        target.tvPersonPosition = null;
        target.tvPersonAddress = null;
        target.tvMediationConpletedNum = null;
        target.tvPhone = null;
        target.tvTime = null;
        target.listViewMediationPerson = null;
        target.tvMediationEndingContent = null;
        // Cleared last, so the check above rejects any later call.
        this.target = null;
    }
}
