/*
 * Connects GroupPollEditActivity to its layout. The constructor looks up each of the ten views by
 * id in the given root view and writes it into the activity's matching field, failing if a view is
 * missing or has another type. unbind sets all those fields and the stored target back to null so
 * the views can be released. A second call throws because the target is already gone.
 */
package cn.com.dormetra.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GroupPollEditActivity_ViewBinding<T extends GroupPollEditActivity> implements Unbinder {
  protected T target;

  /**
   * Fields are assigned directly from this class, so the activity's bound fields must not be
   * private.
   */
  public GroupPollEditActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.rlGroupPoll = Utils.findRequiredViewAsType(source, R.id.rl_group_poll, "field 'rlGroupPoll'", RelativeLayout.class);
    target.rlGroupPollType = Utils.findRequiredViewAsType(source, R.id.rl_group_poll_type, "field 'rlGroupPollType'", RelativeLayout.class);
    target.rlGroupPollTime = Utils.findRequiredViewAsType(source, R.id.rl_group_poll_time, "field 'rlGroupPollTime'", RelativeLayout.class);
    target.rlGroupPollTerminal = Utils.findRequiredViewAsType(source, R.id.rl_group_poll_terminal, "field 'rlGroupPollTerminal'", RelativeLayout.class);
    target.rlGroupPollNum = Utils.findRequiredViewAsType(source, R.id.rl_group_poll_num, "field 'rlGroupPollNum'", RelativeLayout.class);
    target.etGroupPollName = Utils.findRequiredViewAsType(source, R.id.et_group_poll_name, "field 'etGroupPollName'", EditText.class);
    target.tvGroupPollType = Utils.findRequiredViewAsType(source, R.id.tv_group_poll_type, "field 'tvGroupPollType'", TextView.class);
    target.tvGroupPollTime = Utils.findRequiredViewAsType(source, R.id.tv_group_poll_time, "field 'tvGroupPollTime'", TextView.class);
    target.tvGroupPollTerminal = Utils.findRequiredViewAsType(source, R.id.tv_group_poll_terminal, "field 'tvGroupPollTerminal'", TextView.class);
    target.tvGroupPollNum = Utils.findRequiredViewAsType(source, R.id.tv_group_poll_num, "field 'tvGroupPollNum'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, and the exception makes a repeated call visible.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rlGroupPoll = null;
    target.rlGroupPollType = null;
    target.rlGroupPollTime = null;
    target.rlGroupPollTerminal = null;
    target.rlGroupPollNum = null;
    target.etGroupPollName = null;
    target.tvGroupPollType = null;
    target.tvGroupPollTime = null;
    target.tvGroupPollTerminal = null;
    target.tvGroupPollNum = null;

    this.target = null;
  }
}
