package unnamed;

import android.content.Context;

import cn.com.dormetra.phonecall.Group;

import java.util.ArrayList;

/**
 * The groups the user has saved to the contacts.
 */
public final class GroupListAdapter extends BaseContactAdapter<Group> {

    public GroupListAdapter(Context context) {
        super(context);
    }

    @Override
    public void loadData() {
        items = new ArrayList<Group>(Group.getSavedGroups());
    }
}
