/*
 * Creates a group bound to a named fence. initViews hides the real-name option and finishes the
 * screen when there is no intent or the "name" extra is empty. Every server creation passes
 * through the override below, which sets the group's name to the fence name and flag 1024, and
 * always passes true for addUsers to the parent.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.view.View;

import cn.com.dormetra.phonecall.Group;

import unnamed.CommonUtils;
import unnamed.Logger;
import unnamed.StringUtils;

public class GroupCreatingFenceActivity extends GroupCreatingActivity {

    private String fenceName;

    @Override
    public final void initViews() {
        super.initViews();
        checkboxContainer.setVisibility(View.GONE);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        fenceName = intent.getStringExtra("name");
        if (StringUtils.isEmpty(fenceName)) {
            finish();
            return;
        }
        Logger.debug(fenceName);
    }

    @Override
    final void createGroupOnServer(Group group, boolean b, CommonUtils.SimpleCallback callback) {
        group.setName(fenceName);
        group.setFlag(1024, true);
        super.createGroupOnServer(group, true, callback);
    }

}
