/*
 * Binds and clears the views of AdvisoryDetatilActivity by resource id. The constructor looks up
 * each of the twelve views in source and writes it into the matching target field, failing when a
 * view is missing or has another type. unbind sets those same fields back to null and drops the
 * target, so a second unbind throws.
 */
package cn.com.dormetra.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.R;

public class AdvisoryDetatilActivity_ViewBinding<T extends AdvisoryDetatilActivity> implements Unbinder {
  /**
   * The activity being bound; null after unbind, which is how unbind detects a repeated call.
   */
  protected T target;

  public AdvisoryDetatilActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field name goes into the error message when the view is not found or is not an
    // ImageView.
    target.recordIcon = Utils.findRequiredViewAsType(source, R.id.record_icon, "field 'recordIcon'", ImageView.class);
    target.rlAdvisoryRecall = Utils.findRequiredViewAsType(source, R.id.rl_advisory_recall, "field 'rlAdvisoryRecall'", RelativeLayout.class);
    target.personName = Utils.findRequiredViewAsType(source, R.id.person_name, "field 'personName'", TextView.class);
    target.personPosition = Utils.findRequiredViewAsType(source, R.id.person_position, "field 'personPosition'", TextView.class);
    target.personAddress = Utils.findRequiredViewAsType(source, R.id.person_address, "field 'personAddress'", TextView.class);
    target.advisoryConpletedNum = Utils.findRequiredViewAsType(source, R.id.advisory_conpleted_num, "field 'advisoryConpletedNum'", TextView.class);
    target.personPhone = Utils.findRequiredViewAsType(source, R.id.person_phone, "field 'personPhone'", TextView.class);
    target.personTime = Utils.findRequiredViewAsType(source, R.id.person_time, "field 'personTime'", TextView.class);
    target.askPersonName = Utils.findRequiredViewAsType(source, R.id.ask_person_name, "field 'askPersonName'", TextView.class);
    target.askPersonSex = Utils.findRequiredViewAsType(source, R.id.ask_person_sex, "field 'askPersonSex'", TextView.class);
    target.askPersonAddress = Utils.findRequiredViewAsType(source, R.id.ask_person_address, "field 'askPersonAddress'", TextView.class);
    target.askEndingContent = Utils.findRequiredViewAsType(source, R.id.ask_ending_content, "field 'askEndingContent'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails fast instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields drops the activity's references into the view tree.
    target.recordIcon = null;
    target.rlAdvisoryRecall = null;
    target.personName = null;
    target.personPosition = null;
    target.personAddress = null;
    target.advisoryConpletedNum = null;
    target.personPhone = null;
    target.personTime = null;
    target.askPersonName = null;
    target.askPersonSex = null;
    target.askPersonAddress = null;
    target.askEndingContent = null;

    this.target = null;
  }
}
