/*
 * Connects GroupManageActivity's bound view fields to the views of a given layout. The constructor
 * finds each view by id and assigns it to the matching field, and unbind clears every field and
 * the stored target.
 */
package cn.com.dormetra.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.dormetra.R;

public class GroupManageActivity_ViewBinding<T extends GroupManageActivity> implements Unbinder {
  protected T target;

  /**
   * Each lookup uses ButterKnife's required form, which throws if the id is missing or, for typed
   * lookups, if the view has another type. The quoted field names appear in that error.
   */
  public GroupManageActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.switchOpenShareid = Utils.findRequiredViewAsType(source, R.id.switch_openShareid, "field 'switchOpenShareid'", CheckBox.class);
    target.switchOpenConfAuthority = Utils.findRequiredViewAsType(source, R.id.switch_openConfAuthority, "field 'switchOpenConfAuthority'", CheckBox.class);
    target.layoutPendingMenbers = Utils.findRequiredView(source, R.id.layout_pendingMembers, "field 'layoutPendingMenbers'");
    target.layoutTransferOwner = Utils.findRequiredView(source, R.id.layout_transfer_owner, "field 'layoutTransferOwner'");
    target.layoutOpenShareId = Utils.findRequiredView(source, R.id.layout_openShareid, "field 'layoutOpenShareId'");
    target.layoutSetMainClass = Utils.findRequiredView(source, R.id.layout_setMainClass, "field 'layoutSetMainClass'");
    target.layoutSetMainLecture = Utils.findRequiredView(source, R.id.layout_setMainLecture, "field 'layoutSetMainLecture'");
    target.tvMainClass = Utils.findRequiredViewAsType(source, R.id.tv_mainClass, "field 'tvMainClass'", TextView.class);
    target.tvMainLecture = Utils.findRequiredViewAsType(source, R.id.tv_mainLecture, "field 'tvMainLecture'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.switchOpenShareid = null;
    target.switchOpenConfAuthority = null;
    target.layoutPendingMenbers = null;
    target.layoutTransferOwner = null;
    target.layoutOpenShareId = null;
    target.layoutSetMainClass = null;
    target.layoutSetMainLecture = null;
    target.tvMainClass = null;
    target.tvMainLecture = null;

    // Dropping the target ends this binding's hold on the activity.
    this.target = null;
  }
}
