/*
 * Offers conference choices for a chat session and returns the chosen one to the caller. onCreate
 * binds the views with ButterKnife, looks up the session from the "sessionid" extra, sets the
 * action bar title, and uses "showUiModel" to pick one of two layouts. A missing session closes
 * the screen with a toast. A click on any of the three option rows puts an "operation_type" code
 * into the launching intent and returns it with RESULT_OK. The options menu is built only for a
 * session without contact info.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Group;

import unnamed.ViewUtils;

/**
 * 会议小秘书
 */

public class ConfSecretaryActivity extends BaseActivity {
    @Override
    public final int getLayoutId() {
        return R.layout.activity_conf_secretary;
    }

    /**
     * Null when the lookup fails; the menu methods check for that before using it.
     */
    ChatSession session;
    // 代表自己点击进入会议
    public static int operationOwnJoin = 2;
    // 代表自己点击发起会议
    public static int operationStart = 3;
    @BindView(R.id.ll_join_conf)
    LinearLayout mJoinConfLayout;
    @BindView(R.id.ll_start_conf)
    LinearLayout mStartConfLayout;
    @BindView(R.id.ll_ownjoin)
    LinearLayout mOwnJoinConfLayout;

    @BindView(R.id.rl_secretary_one)
    RelativeLayout mModelOneLayoutView;

    @BindView(R.id.rl_secretary_two)
    RelativeLayout mModelTwoLayoutView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        // Must run before any @BindView field is used; the fields stay null until this call.
        ButterKnife.bind(this);
        int session_id = -1;
        int showUiModel = -1;
        Intent intent = getIntent();
        if (intent != null) {
            session_id = intent.getIntExtra("sessionid", -1);
            showUiModel = intent.getIntExtra("showUiModel", -1);
        }
        session = ChatSession.findById(session_id);
        if (session != null) {
            if (getActionBar() != null) {
                // An unnamed group is titled with its member count, for example 4 members gives
                // "会议(4)".
                if (TextUtils.isEmpty(session.getGroup().getName())) {
                    getActionBar().setTitle("会议(" + session.getGroup().getMemberCount() + ")");
                } else {
                    getActionBar().setTitle(session.getDisplayName());
                }
            }
            // Values other than 1 or 2, including the -1 default, leave both layouts as inflated.
            switch (showUiModel) {
                case 1:
                    mModelOneLayoutView.setVisibility(View.VISIBLE);
                    mModelTwoLayoutView.setVisibility(View.GONE);
                    break;
                case 2:
                    mModelOneLayoutView.setVisibility(View.GONE);
                    mModelTwoLayoutView.setVisibility(View.VISIBLE);
                    // The own-join row is hidden below 6 members: 5 members hides it, 6 shows it.
                    if (session.getGroup().getMemberCount() < 6){
                        mOwnJoinConfLayout.setVisibility(View.GONE);
                    }
                    break;
            }

        } else {
            ViewUtils.showToast("当前会话为空！！！");
            finish();
        }
    }

    @OnClick({R.id.ll_join_conf, R.id.ll_ownjoin, R.id.ll_start_conf})
    protected void onclick(View view) {
        switch (view.getId()) {
            case R.id.ll_join_conf: {
                // The launching intent is reused as the result, so the caller gets its own extras
                // back along with operation_type.
                Intent intent = getIntent();
                intent.putExtra("operation_type", 1);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            case R.id.ll_ownjoin: {
                Intent intent = getIntent();
                intent.putExtra("operation_type", operationOwnJoin);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            case R.id.ll_start_conf: {
                Intent intent = getIntent();
                intent.putExtra("operation_type", operationStart);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false in the other branch means no menu is shown.
        if (session != null && !session.hasContactInfo()) {
            getMenuInflater().inflate(R.menu.menu_chat_listener, menu);

            menu.findItem(R.id.action_more).setEnabled(false);

            menu.findItem(R.id.action_more).setVisible(session.isGroup() && session.getGroup().isRealName());

            final Group group = session.getGroup();
            if (group != null) {
                menu.findItem(R.id.action_information).setVisible(
                        session.isGroup() && !group.isDismissed() && group.containsSelf());
            }
            // both items end up hidden
            menu.findItem(R.id.action_more).setVisible(false);
            menu.findItem(R.id.action_information).setVisible(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than information, including Home, finishes the screen; the method returns
        // true even when session is null.
        if (session != null) {
            switch (item.getItemId()) {
                case R.id.action_information:
                    // The session name is passed as the "group" extra, and only when it is
                    // non-null.
                    final String name = session.getName();
                    if (name != null) {
                        Intent intent1 = new Intent(ConfSecretaryActivity.this, GroupInfoActivity.class);
                        intent1.putExtra("group", name);
                        startActivity(intent1);
                    }
                    break;
                default:
                    finish();
                    break;
            }
        }
        return true;
    }

}
