/*
 * Legal-advice entry screen with two image buttons. One opens the lawyer list; the other opens the
 * chat session of the open system group named 法律咨询. initLayout binds the button fields through
 * ButterKnife, and initListeners relies on those bound fields when it attaches the two click
 * listeners.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import java.util.Collection;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Group;

/**
 * 申请法律咨询界面
 *
 */
public class LawAdvisoryApplicationActivity extends BaseActivity {
    @BindView(R.id.iv_lawyer_list)
    ImageView ivLawyerList;
    @BindView(R.id.iv_call_advisory)
    ImageView iconAdvisoryCall;

    // 打开律师列表页面
    View.OnClickListener openLawyerListListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(LawAdvisoryApplicationActivity.this, LawAdvisoryLayerListActivity.class);
            startActivity(intent);
        }
    };

    // 打开法律咨询会话
    View.OnClickListener openAdvisoryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 根据系统组找到对应的联系人
            Collection<Group> groups = Group.getAllGroups();

            // Takes the first group that is a system group, is open and has exactly the name 法律咨询.
            // The loop breaks at that group even when findByGroup returns null, so a matching
            // group without a session makes the tap do nothing.
            for (Group group : groups) {
                if (group.isSysGroup() && group.isOpen() && group.getName().equals("法律咨询")) {
                    // 打开群聊会话界面
                    ChatSession chatSession = ChatSession.findByGroup(group, false);
                    if (chatSession != null) {
                        Intent intent = new Intent(LawAdvisoryApplicationActivity.this, SessionActivity.class);
                        intent.putExtra("id", chatSession.getId());
                        startActivity(intent);
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_law_advisory_application;
    }

    @Override
    public void initLayout() {
        ButterKnife.bind(this);
        getActionBar().setTitle("法律咨询");
    }

    @Override
    public void initListeners(Activity activity) {
        super.initListeners(activity);
        ivLawyerList.setOnClickListener(openLawyerListListener);
        iconAdvisoryCall.setOnClickListener(openAdvisoryListener);
    }
}
