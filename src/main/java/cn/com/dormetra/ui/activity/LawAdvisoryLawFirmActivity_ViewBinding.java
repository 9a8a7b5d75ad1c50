/*
 * ButterKnife binder for the law firm screen. The constructor looks up each view by id in the
 * given source and assigns it to the matching activity field, and unbind() sets those fields back
 * to null. Only the @BindView fields are covered; the popup views are found with findViewById in
 * initView.
 */
package cn.com.dormetra.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.R;

public class LawAdvisoryLawFirmActivity_ViewBinding<T extends LawAdvisoryLawFirmActivity> implements Unbinder {
  protected T target;

  public LawAdvisoryLawFirmActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required: if a view is missing or has the wrong class, ButterKnife throws and
    // names the field from the description string.
    target.rlAdvisoryCall = Utils.findRequiredViewAsType(source, R.id.rl_advisory_call, "field 'rlAdvisoryCall'", RelativeLayout.class);
    target.tvLawfirmName = Utils.findRequiredViewAsType(source, R.id.tv_lawfirm_name, "field 'tvLawfirmName'", TextView.class);
    target.tvLawfirmNumber = Utils.findRequiredViewAsType(source, R.id.tv_lawfirm_number, "field 'tvLawfirmNumber'", TextView.class);
    target.textLawfirmPhone = Utils.findRequiredViewAsType(source, R.id.text_lawfirm_phone, "field 'textLawfirmPhone'", TextView.class);
    target.tvLawfirmAddress = Utils.findRequiredViewAsType(source, R.id.tv_lawfirm_address, "field 'tvLawfirmAddress'", TextView.class);
    target.tvLawfirmDirector = Utils.findRequiredViewAsType(source, R.id.tv_lawfirm_director, "field 'tvLawfirmDirector'", TextView.class);
    target.tvLawfirmEstablishTime = Utils.findRequiredViewAsType(source, R.id.tv_lawfirm_establish_time, "field 'tvLawfirmEstablishTime'", TextView.class);
    target.lawyerListView = Utils.findRequiredViewAsType(source, R.id.lv_lawyer_list, "field 'lawyerListView'", ListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind() throws, because the first one clears target at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rlAdvisoryCall = null;
    target.tvLawfirmName = null;
    target.tvLawfirmNumber = null;
    target.textLawfirmPhone = null;
    target.tvLawfirmAddress = null;
    target.tvLawfirmDirector = null;
    target.tvLawfirmEstablishTime = null;
    target.lawyerListView = null;

    this.target = null;
  }
}
