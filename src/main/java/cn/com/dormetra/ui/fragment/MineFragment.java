/*
 * Backs the "me" tab: it shows the user's nickname, avatar and badge, and turns each row click
 * into an activity launch or an update check. initViews finds the views and fills the nickname.
 * bindListeners attaches the click listeners and registers userChangeListener with Contact, and
 * onDestroy removes it again, so the nickname follows profile changes to Contact.self. onResume
 * refreshes the badge, the avatar and the check row each time the tab is shown. updateBadge lets
 * outside code toggle the badge through the same rule that onResume uses.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.AppUpdater;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.ui.activity.AboutActivity;
import cn.com.dormetra.ui.activity.CheckFeedBackActivity;
import cn.com.dormetra.ui.activity.FeedbackActivity;
import cn.com.dormetra.ui.activity.HistoryRecordActivity;
import cn.com.dormetra.ui.activity.MyDevicesActivity;
import cn.com.dormetra.ui.activity.MyInfoActivity;
import cn.com.dormetra.ui.activity.SettingActivity;
import cn.com.dormetra.ui.layout.RoundImageView;

import unnamed.AppContext;
import unnamed.AppSettings;
import unnamed.NotifyDispatcher;
import unnamed.PreferenceStore;
import unnamed.ViewUtils;

/**
 * 我
 */
public final class MineFragment extends BaseFragment {
    /**
     * Written in initViews and again by userChangeListener whenever Contact.self changes.
     */
    TextView nicknameView;
    /**
     * 头像
     */
    RoundImageView badgeAvatar;
    /**
     * 头像
     */
    RoundImageView avatarView;
    /**
     * 历史会议记录
     */
    LinearLayout historyEntry;

    LinearLayout checkEntry;

    /**
     * Assigned from a raw ChangeListener, so onChanged receives a plain Object. It reacts only
     * when that object is the same instance as Contact.self; changes to any other contact are
     * ignored.
     */
    NotifyDispatcher.ChangeListener<Contact> userChangeListener = new NotifyDispatcher.ChangeListener() {
        @Override
        public void onChanged(Object object, int what, Object[] args) {
            if ((Contact) object == Contact.self) {
                nicknameView.setText(Contact.self.getProfileName());
            }
        }
    };
    /**
     * 跳转至MyInfoActivity.
     *
     * @see cn.com.dormetra.ui.activity.MyInfoActivity
     */
    View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MyInfoActivity.class);
            startActivity(intent);
        }
    };
    /**
     * 跳转至AboutActivity.
     *
     * @see cn.com.dormetra.ui.activity.AboutActivity
     */
    View.OnClickListener aboutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), AboutActivity.class);
            startActivity(intent);
        }
    };
    /**
     * 检查更新
     *
     * @see AppUpdater
     */
    View.OnClickListener checkUpdateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Repeated taps while a check is running only show a toast and return, so a second
            // check is not started over the first.
            if (AppUpdater.isChecking()) {
                ViewUtils.showToast("上次检测尚未完成，请稍等");
                return;
            }
            // Starts the check with the host activity.
            AppUpdater.check(getActivity(), true);
        }
    };
    /**
     * 跳转至SettingActivity.
     *
     * @see cn.com.dormetra.ui.activity.SettingActivity
     */
    View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
        }
    };
    /**
     * 跳转至FeedbackActivity.
     *
     * @see cn.com.dormetra.ui.activity.FeedbackActivity
     */
    View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), FeedbackActivity.class);
            startActivity(intent);
        }
    };
    /**
     * 跳转至FeedbackActivity并使其进入继续反馈页.
     *
     * @see cn.com.dormetra.ui.activity.FeedbackActivity
     */
    View.OnClickListener continueFeedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), FeedbackActivity.class);
            // Same target as feedbackClickListener, but with the "continue" extra set to true.
            intent.putExtra("continue", true);
            startActivity(intent);
        }
    };
    /**
     * 跳转至CheckFeedBackActivity.
     *
     * @see cn.com.dormetra.ui.activity.CheckFeedBackActivity
     */
    View.OnClickListener checkFeedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), CheckFeedBackActivity.class);
            startActivity(intent);
        }
    };
    /**
     * 跳转至MyDevicesActivity.
     *
     * @see cn.com.dormetra.ui.activity.MyDevicesActivity
     */
    View.OnClickListener devicesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MyDevicesActivity.class);
            startActivity(intent);
        }
    };
    /**
     * 跳转至HistoryRecordActivity.
     *
     * @see cn.com.dormetra.ui.activity.HistoryRecordActivity
     */
    View.OnClickListener historyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), HistoryRecordActivity.class);
            startActivity(intent);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initViews(View rootView) {
        // 初始化View
        nicknameView = (TextView) rootView.findViewById(R.id.text1);
        badgeAvatar = (RoundImageView) rootView.findViewById(R.id.badge_avatar);
        nicknameView.setText(Contact.self.getProfileName());
        avatarView = (RoundImageView) rootView.findViewById(R.id.avatar);
        historyEntry = (LinearLayout) rootView.findViewById(R.id.history);
        // The history row is made visible only when history is enabled; otherwise it keeps the
        // visibility set in the layout.
        if (AppContext.isHistoryEnabled()) {
            historyEntry.setVisibility(View.VISIBLE);
        }
        // Visibility and background of the check row are set in onResume, not here.
        checkEntry = (LinearLayout) rootView.findViewById(R.id.check);
    }

    @Override
    public void bindListeners(Activity host, View rootView) {
        rootView.findViewById(R.id.profile).setOnClickListener(profileClickListener);
        rootView.findViewById(R.id.about).setOnClickListener(aboutClickListener);
        rootView.findViewById(R.id.checkupdate).setOnClickListener(checkUpdateListener);
        rootView.findViewById(R.id.setting).setOnClickListener(settingClickListener);
        rootView.findViewById(R.id.feedback).setOnClickListener(feedbackClickListener);
        rootView.findViewById(R.id.continue_feedback).setOnClickListener(continueFeedbackClickListener);
        rootView.findViewById(R.id.feedback_records).setOnClickListener(checkFeedbackClickListener);
        // The devices row gets a click handler only when myDevicesTap is enabled; otherwise taps
        // on it do nothing here.
        if (AppSettings.getInstance().myDevicesTap.isEnabled()) {
            rootView.findViewById(R.id.devices).setOnClickListener(devicesClickListener);
        }
        // The history listener is attached even when initViews left the row hidden.
        rootView.findViewById(R.id.history).setOnClickListener(historyClickListener);
        // Paired with removeListener in onDestroy; both run once per view lifecycle.
        Contact.addListener(userChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Radius 0 when shareTitle is null and 6 otherwise, the same rule that updateBadge applies
        // to its title argument.
        badgeAvatar.setBadgeRadius(PhoneCallApplication.shareTitle == null ? 0.0F : 6.0F);
        // The avatar is reloaded on every resume, so a change made in another screen appears on
        // return.
        Contact.self.showAvatar(true, avatarView);
        if (PreferenceStore.isInternalVersion()) {
            // Internal versions show the check row.
            checkEntry.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the row's space in the layout. Its background is set to the
            // white_text color.
            checkEntry.setVisibility(View.INVISIBLE);
            checkEntry.setBackgroundColor(getActivity().getResources().getColor(R.color.white_text));
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops the listener from writing to nicknameView
        // once the fragment is destroyed.
        Contact.removeListener(userChangeListener);
        super.onDestroy();
    }

    /**
     * 设置气泡显示状态
     *
     * @param title 显示的标题
     */
    public void updateBadge(String title) {
        // Null until initViews has run, so a call that comes earlier does nothing.
        if (badgeAvatar != null) {
            badgeAvatar.setBadgeRadius(title == null ? 0.0F : 6.0F);
        }
    }
}
