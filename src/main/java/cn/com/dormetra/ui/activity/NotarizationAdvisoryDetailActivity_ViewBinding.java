/*
 * Copies the views of a NotarizationAdvisoryDetailActivity into its fields and clears them again
 * later. The constructor looks up each view id in the given source view, checks its type, and
 * assigns it to the matching field on the target. unbind() nulls every one of those fields and
 * drops the target. It can run only once per binding; a second call throws.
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
 * Holds the bound activity until unbind() runs; a null target is what marks the bindings as
 * cleared.
 */
public class NotarizationAdvisoryDetailActivity_ViewBinding<T extends NotarizationAdvisoryDetailActivity> implements Unbinder {
  protected T target;

  /**
   * Every lookup is required, so a layout missing any of these ids fails here with the quoted
   * field description instead of leaving a null field.
   */
  public NotarizationAdvisoryDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.recordIcon = Utils.findRequiredViewAsType(source, R.id.record_icon, "field 'recordIcon'", ImageView.class);
    target.rlAdvisoryRecall = Utils.findRequiredViewAsType(source, R.id.rl_advisory_recall, "field 'rlAdvisoryRecall'", RelativeLayout.class);
    target.personName = Utils.findRequiredViewAsType(source, R.id.person_name, "field 'personName'", TextView.class);
    target.personPosition = Utils.findRequiredViewAsType(source, R.id.person_position, "field 'personPosition'", TextView.class);
    target.personAddress = Utils.findRequiredViewAsType(source, R.id.person_address, "field 'personAddress'", TextView.class);
    // The field name and the view id differ here; the field is filled from person_completed_num.
    target.advisoryConpletedNum = Utils.findRequiredViewAsType(source, R.id.person_completed_num, "field 'advisoryConpletedNum'", TextView.class);
    target.personPhone = Utils.findRequiredViewAsType(source, R.id.person_phone, "field 'personPhone'", TextView.class);
    target.personTime = Utils.findRequiredViewAsType(source, R.id.person_time, "field 'personTime'", TextView.class);
    target.askPersonName = Utils.findRequiredViewAsType(source, R.id.ask_person_name, "field 'askPersonName'", TextView.class);
    target.askPersonSex = Utils.findRequiredViewAsType(source, R.id.ask_person_sex, "field 'askPersonSex'", TextView.class);
    target.askPersonAddress = Utils.findRequiredViewAsType(source, R.id.ask_person_address, "field 'askPersonAddress'", TextView.class);
    target.askEndingContent = Utils.findRequiredViewAsType(source, R.id.ask_ending_content, "field 'askEndingContent'", TextView.class);
  }

  /**
   * Nulls exactly the fields the constructor filled, so views are not held past the end of the
   * binding.
   */
  @Override public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeated call fails instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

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
