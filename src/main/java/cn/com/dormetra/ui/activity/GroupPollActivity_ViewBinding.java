/*
 * Connects GroupPollActivity to its layout: the constructor finds the list view by id in the given
 * root and stores it in the activity's field, failing if it is absent or not a ListView. unbind
 * clears that field and the target, and a second call throws.
 */
package cn.com.dormetra.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GroupPollActivity_ViewBinding<T extends GroupPollActivity> implements Unbinder {
  protected T target;

  public GroupPollActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.groupPollListView = Utils.findRequiredViewAsType(source, R.id.group_poll_list_view, "field 'groupPollListView'", ListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.groupPollListView = null;

    this.target = null;
  }
}
