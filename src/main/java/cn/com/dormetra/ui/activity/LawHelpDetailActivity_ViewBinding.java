/*
 * Binds the views of the law-help detail layout into the fields of a LawHelpDetailActivity and
 * later releases them. The constructor looks up each of fifteen views by id inside the given root
 * view and assigns it to the matching field on the target. unbind clears those same fields and the
 * stored target, so it may run only once after construction.
 */
package cn.com.dormetra.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import cn.com.dormetra.R;

/**
 * The type parameter lets the same binding fill the fields of LawHelpDetailActivity or of any
 * subclass of it.
 */
public class LawHelpDetailActivity_ViewBinding<T extends LawHelpDetailActivity> implements Unbinder {
  protected T target;

  /**
   * Each lookup uses ButterKnife's required-view helper, so a missing id fails at once, and the
   * quoted field name identifies which field could not be bound.
   */
  public LawHelpDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvPersonName = Utils.findRequiredViewAsType(source, R.id.tv_person_name, "field 'tvPersonName'", TextView.class);
    target.historyRecordIcon = Utils.findRequiredViewAsType(source, R.id.history_record_icon, "field 'historyRecordIcon'", ImageView.class);
    target.tvPersonPosition = Utils.findRequiredViewAsType(source, R.id.tv_person_position, "field 'tvPersonPosition'", TextView.class);
    target.tvPersonAddress = Utils.findRequiredViewAsType(source, R.id.tv_person_address, "field 'tvPersonAddress'", TextView.class);
    target.tvLawHelpConpletedNum = Utils.findRequiredViewAsType(source, R.id.tv_law_help_completed_num, "field 'tvLawHelpConpletedNum'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvApplicantPersonName = Utils.findRequiredViewAsType(source, R.id.tv_applicant_person_name, "field 'tvApplicantPersonName'", TextView.class);
    target.tvApplicantSex = Utils.findRequiredViewAsType(source, R.id.tv_applicant_sex, "field 'tvApplicantSex'", TextView.class);
    target.tvApplicantPersonAddress = Utils.findRequiredViewAsType(source, R.id.tv_applicant_person_address, "field 'tvApplicantPersonAddress'", TextView.class);
    target.tvAgentPersonName = Utils.findRequiredViewAsType(source, R.id.tv_agent_person_name, "field 'tvAgentPersonName'", TextView.class);
    target.tvAgentSex = Utils.findRequiredViewAsType(source, R.id.tv_agent_sex, "field 'tvAgentSex'", TextView.class);
    target.tvAgentPersonAddress = Utils.findRequiredViewAsType(source, R.id.tv_agent_person_address, "field 'tvAgentPersonAddress'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvLawHelpEndingContent = Utils.findRequiredViewAsType(source, R.id.tv_law_help_ending_content, "field 'tvLawHelpEndingContent'", TextView.class);
    target.rlLawHelpRecall =Utils.findRequiredViewAsType(source,R.id.rl_law_help_recall,"field 'rlLawHelpRecall'",RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // Reading the target into a local first lets the null check below detect a second unbind call.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every bound field drops the activity's references to the views, so the activity no
    // longer keeps the view tree reachable after unbinding.
    target.tvPersonName = null;
    target.historyRecordIcon = null;
    target.tvPersonPosition = null;
    target.tvPersonAddress = null;
    target.tvLawHelpConpletedNum = null;
    target.tvPhone = null;
    target.tvApplicantPersonName = null;
    target.tvApplicantSex = null;
    target.tvApplicantPersonAddress = null;
    target.tvAgentPersonName = null;
    target.tvAgentSex = null;
    target.tvAgentPersonAddress = null;
    target.tvTime = null;
    target.tvLawHelpEndingContent = null;
    target.rlLawHelpRecall=null;

    // Clearing the target is what makes any later unbind throw the IllegalStateException above.
    this.target = null;
  }
}
