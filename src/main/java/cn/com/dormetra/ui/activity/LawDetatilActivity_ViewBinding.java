/*
 * ButterKnife binder for the counseling detail screen. The constructor assigns each bound view
 * from the source to its activity field. unbind() nulls those fields and then clears target, so a
 * second unbind() throws IllegalStateException.
 */
package cn.com.dormetra.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alibaba.mobileim.R;

public class LawDetatilActivity_ViewBinding<T extends LawDetatilActivity> implements Unbinder {
  protected T target;

  public LawDetatilActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Every lookup is required, so construction throws and names the field if a view is missing or
    // has another class.
    target.ivStartVideo = Utils.findRequiredViewAsType(source, cn.com.dormetra.R.id.iv_start_video, "field 'ivStartVideo'", ImageView.class);
    // iv_back resolves through the imported com.alibaba.mobileim R class, matching the activity's
    // @BindView, while the other ids name cn.com.dormetra.R explicitly.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvInducation = Utils.findRequiredViewAsType(source, cn.com.dormetra.R.id.tv_inducation, "field 'tvInducation'", TextView.class);
    target.tvLawPersonName = Utils.findRequiredViewAsType(source, cn.com.dormetra.R.id.tv_law_person_name, "field 'tvLawPersonName'", TextView.class);
    target.tvLawType = Utils.findRequiredViewAsType(source, cn.com.dormetra.R.id.tv_law_type, "field 'tvLawType'", TextView.class);
    target.tvReadTimes = Utils.findRequiredViewAsType(source, cn.com.dormetra.R.id.tv_read_times, "field 'tvReadTimes'", TextView.class);
    target.tvLawEndingContent = Utils.findRequiredViewAsType(source, cn.com.dormetra.R.id.tv_law_ending_content, "field 'tvLawEndingContent'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivStartVideo = null;
    target.ivBack = null;
    target.tvInducation = null;
    target.tvLawPersonName = null;
    target.tvLawType = null;
    target.tvReadTimes = null;
    target.tvLawEndingContent = null;

    this.target = null;
  }
}
