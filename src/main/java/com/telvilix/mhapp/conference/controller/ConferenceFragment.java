/*
 * Runs an Android conference call screen: a ViewPager with a main page and a member grid page,
 * plus an overlaid control panel for muting, inviting contacts, leaving or ending the meeting,
 * switching cameras, remote control and full-screen rotation. onCreate builds a ConferenceSession
 * from the "conferenceId" argument and registers for EventBus and the network status broadcast.
 * initViews and bindListeners wire the views, and onResume attaches the pager adapter and selects
 * the main page. Click handlers, activity results and EventBus subscribers share the panel
 * visibility, the current page and the rotation state, and the panel hides itself 5 seconds after
 * its last use. onDestroy undoes the registrations, timers and pooled remote-control state.
 */
package com.telvilix.mhapp.conference.controller;

import com.google.gson.JsonObject;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.ContactSelectActivity;
import cn.com.dormetra.ui.activity.GroupContactsToPickActivity;
import cn.com.dormetra.ui.activity.MxControlTranslucentActivity;
import cn.com.dormetra.ui.fragment.BaseFragment;
import cn.com.dormetra.ui.layout.CallItemDialog;
import cn.com.dormetra.ui.layout.MxConfFrameLayout;

import com.telvilix.mhsdk.conf.ConfMember;
import com.telvilix.mhsdk.conf.Conference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.CallManager;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration;

import unnamed.AnalyticsHelper2;
import unnamed.AppSettings;
import unnamed.AudioRouter;
import unnamed.ConferenceManager;
import unnamed.ConferenceNotifier;
import unnamed.ConferencePagerAdapter;
import unnamed.ConferenceSession;
import unnamed.ContactArrayAdapter;
import unnamed.DialogUtils;
import unnamed.LayoutModes;
import unnamed.LayoutModes.LayoutMode;
import unnamed.Logger;
import unnamed.ProgressHandler;
import unnamed.RemoteControl;
import unnamed.RemoteControlPool;
import unnamed.RequestCallbacks;
import unnamed.ServiceHolder;
import unnamed.ConferenceFloorManager;
import unnamed.ThreadUtils;
import unnamed.ViewUtils;

public class ConferenceFragment extends BaseFragment {
    /**
     * Views injected by ButterKnife.bind in initViews; they are null until then, so code touching
     * them must not run before initViews.
     */
    @BindView(R.id.call_item_control_box)        ViewGroup layoutConfControl;
    @BindView(R.id.chk_minimize_cc_button)       CheckBox  btnExpandCcBtn;
    @BindView(R.id.chk_mute_microphone)          CheckBox  btnCcMuteMic;
    @BindView(R.id.ll_local_control_state)       LinearLayout localControlStatusView;
    @BindView(R.id.tv_control_status)            TextView controlStatusText;
    @BindView(R.id.conf_fragment_container) ViewPager confFragmentPager;
    @BindView(R.id.btn_full_screen)              ImageView btnFullScreen;
    @BindView(R.id.btn_searchContract)           ImageView btnSearchContact;
    @BindView(R.id.view_conf_btn)                ViewGroup layoutLocalControl;
    @BindView(R.id.tv_layout_chair_control_box)  ViewGroup layoutChairControl;
    @BindView(R.id.confId)                       TextView tvShowConfId;
    @BindView(R.id.self_status)                  View     selfStatus;
    @BindView(R.id.iv_page_indicator_left)       ImageView ivPageIndicatorLeft;
    @BindView(R.id.iv_page_indicator_right)      ImageView ivPageIndicatorRight;
    @BindView(R.id.iv_local_camera_muted)        ImageView ivMutedByChairman;
    @BindView(R.id.iv_local_mic_muted)           ImageView ivMutedMic;
    @BindView(R.id.tv_chair_control)             TextView  tvChairControl;
    @BindView(R.id.local_control_select_view)    PercentRelativeLayout localBoxSelectView;
    @BindView(R.id.tv_apply_floor)               TextView  tvApplyFloorNumber;
    @BindView(R.id.iv_apply_floor)               ImageView ivApplyFloor;
    @BindView(R.id.rl_apply_floor)               ViewGroup applyFloorLayout;
    @BindView(R.id.defaultPreviewWindow)         SurfaceView defaultPreviewWindow;
    @BindView(R.id.tv_videoState)                TextView tv_VideoState;

    /**
     * Created once, in the first onResume with a valid session; later resumes reuse it, so the
     * pager keeps its pages.
     */
    private ConferencePagerAdapter pagerAdapter;
    /**
     * Session for the conference named by the "conferenceId" argument; its validity decides in
     * onCreate whether the fragment sets itself up, and onDestroy releases it.
     */
    ConferenceSession       confController;
    /**
     * Page fragments for LayoutMode.MAIN and LayoutMode.GRID, created in initViews and returned by
     * getPageFragment; both stay null until initViews runs.
     */
    ConferenceMainFragment    mainFragment;
    ConferenceDetailFragment detailFragment;


    /**
     * Stores the id of the host activity's MxConfFrameLayout and the conference id under the keys
     * that onCreate reads back through getArguments.
     */
    public static ConferenceFragment newInstance(int viewId, String conferenceId) {
        Bundle bundle = new Bundle();
        bundle.putString("conferenceId", conferenceId);
        bundle.putInt("viewId", viewId);
        ConferenceFragment fragment = new ConferenceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Cached from confController in onCreate and read by the click, activity-result and EventBus
     * handlers.
     */
    Conference conference;

    /**
     * Set only when onCreate registers networkStatusReceiver, so onDestroy unregisters it only
     * then; with an invalid session the receiver is never registered.
     */
    private boolean receiverRegistered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the validity check, so a fragment with an invalid session
        // still receives events until onDestroy unregisters it.
        EventBus.getDefault().register(this);
        final String conferenceId = getArguments().getString("conferenceId");
        confController = new ConferenceSession(conferenceId);
        localControl=RemoteControlPool.get(conferenceId);
        conference = confController.getConference();

        // An invalid session posts ConferenceManager.EventMarker and skips the rest:
        // confFrameLayout stays null, no disconnect listener is attached and no receiver is
        // registered, which bindListeners and onDestroy both check.
        if (!confController.isValid()) {
            Logger.debug();
            EventBus.getDefault().post(new ConferenceManager.EventMarker());
        } else {
            ConferenceNotifier.attachDisconnectListener(confController.getConference());
            int viewId = getArguments().getInt("viewId");
            // The frame belongs to the host activity and is found by the "viewId" argument;
            // bindListeners gives it the bounds listener that drives the rotation handling in
            // layoutListener.
            confFrameLayout = (MxConfFrameLayout) getActivity().findViewById(viewId);
            // In a conference with video, the local remote-control entry starts without speak
            // right; audio-only conferences leave it unchanged.
            if (!conference.isAudioOnly()) {
                localControl.setSpeakRight(false);
            }
            // Subscribes to the app's network status broadcast, which networkStatusReceiver turns
            // into the warning banner.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.com.dormetra.network.status");
            getActivity().registerReceiver(networkStatusReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_conf;
    }

    /**
     * Inflates the same layout that getLayoutId reports, with attachToRoot false so the fragment
     * machinery adds the view to container.
     */
    @Override
    protected final View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_conf, container, false);
    }

    @Override
    public final void initViews(View v) {
        ButterKnife.bind(this, v);
        ServiceHolder.getInstance().getSettingsStore().attachView(defaultPreviewWindow);

        // Keeps pages within two positions of the current one alive, so moving between the main
        // and grid pages does not rebuild their fragments.
        confFragmentPager.setOffscreenPageLimit(2);

        // Raises the control boxes in z-order so they draw over the pager and its page views.
        layoutConfControl.bringToFront();
        layoutLocalControl.bringToFront();

        // The conference title is shown as the id only in test environments; elsewhere the label
        // is removed from the layout.
        if (AnalyticsHelper2.isTestEnvironment()) {
            tvShowConfId.setText(String.format("会议ID:%s", conference.getTitle()));
        } else {
            tvShowConfId.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the space of the remote-control and add-contact
        // buttons, so the rest of the panel does not shift.
        if (!AppSettings.getInstance().conferenceControl.isEnabled()) {
            v.findViewById(R.id.chk_remote_control_box).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.chk_add_contact_to_conf).setVisibility(View.INVISIBLE);
        }

        // Starts hidden, which also calls setLocalMute(false) and posts a ControlVisibilityEvent.
        // detailFragment is still null here and is read only on the visible branch, which false
        // skips.
        setControlsVisible(false);
        refreshApplyFloor();
        mainFragment = ConferenceMainFragment.newInstance(conference.getTitle());
        detailFragment = ConferenceDetailFragment.newInstance(conference.getTitle());
        // containerCallback is dereferenced here, so setContainerCallback must be called before
        // initViews runs; the grid-mode flag is copied once and not updated later.
        mainFragment.pipMode = containerCallback.isGridMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.error("onresume");
        // Here the mute box is only ever checked, never cleared; an unmuted core leaves the box as
        // it was.
        if (LinphoneManager.getLc().isMicMuted()) {
            Logger.error("setmic mute");
            btnCcMuteMic.setChecked(true);
        }

        if (confController.isValid()) {
            refreshApplyFloor();
            // Pages are attached on the first valid resume only. From API 17 the child fragment
            // manager holds the pages, before that the activity's manager does.
            if (pagerAdapter == null) {
                pagerAdapter = new ConferencePagerAdapter(this,
                                                          Build.VERSION
                                                                  .SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getChildFragmentManager() : getFragmentManager());
                confFragmentPager.setAdapter(pagerAdapter);
                setCurrentPage(LayoutMode.MAIN);
                // Called directly so currentPage, the indicators and the page enter hook are set
                // at once; setCurrentPage only posts its change to the main thread.
                pageChangeListener.onPageSelected(0);
            }
            // Covers a resume that arrives before any page has been chosen.
            if (currentPage == null) {
                setCurrentPage(LayoutMode.MAIN);
            }
        }
    }
    /**
     * The mute checkbox mirrors confController.isRunning(), and the chair label shows which of two
     * speaking modes conference.isChairControl() reports.
     */
    private void refreshControlState() {
        btnCcMuteMic.setChecked(confController.isRunning());
        tvChairControl.setText(conference.isChairControl() ? "控制发言" : "自由发言");
    }

    /**
     * A panel that is not bound yet counts as hidden.
     */
    private boolean isControlPanelVisible() {
        return layoutConfControl != null && layoutConfControl.getVisibility() == View.VISIBLE;
    }

    /**
     * Both panels share one visibility, and the session's local mute follows it: showing calls
     * setLocalMute(true), hiding calls setLocalMute(false). Every call ends by restarting the
     * auto-hide timer, which arms only when the panel is now visible.
     */
    public final void setControlsVisible(boolean visible) {
        layoutConfControl.setVisibility(visible ? View.VISIBLE : View.GONE);
        confController.setLocalMute(visible);
        layoutLocalControl.setVisibility(visible ? View.VISIBLE : View.GONE);
        refreshControlState();

        // Syncs the expand toggle through setCheckedSilently with checkedListener, whose own
        // callback would otherwise call this method again.
        ViewUtils.setCheckedSilently(btnExpandCcBtn, visible, checkedListener);

        if (visible) {
            btnCcMuteMic.requestFocus();
            // The search button appears only when the grid page can search members and the
            // conference is not live; when search is allowed but the conference is live, its
            // visibility is left as it was.
            if (detailFragment.canSearchMembers()) {
                if (!conference.isLive()) {
                    btnSearchContact.setVisibility(View.VISIBLE);
                }
            } else {
                btnSearchContact.setVisibility(View.INVISIBLE);
            }
        }

        // Lets other components follow the panel's visibility.
        EventBus.getDefault().post(new ControlVisibilityEvent(visible));
        scheduleAutoHide();
    }

    /**
     * Repeating blink timer for the apply-floor icon; null when no blink is running.
     */
    Timer applyFloorTimer = null;

    /**
     * Reads the conference stream count: 0 hides the apply-floor badge and stops the blink, and
     * any other count shows the badge with the number and restarts the blink. For a count of 3 the
     * badge reads "3" and the icon toggles once a second, one full blink every 2 seconds.
     */
    private void refreshApplyFloor() {
        int streamCount = confController.getConference().getStreamCount();
        if (streamCount == 0) {
            applyFloorLayout.setVisibility(View.GONE);
            stopApplyFloorTimer();
        } else {
            // The old timer is stopped first, so repeated refreshes never leave two timers
            // toggling the same icon.
            stopApplyFloorTimer();
            ivApplyFloor.setVisibility(View.VISIBLE);
            applyFloorTimer = new Timer();
            applyFloorTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the toggle is handed to post
                    // instead of touching the view there.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            boolean isVisible = ivApplyFloor.getVisibility() == View.VISIBLE;
                            ivApplyFloor.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
                        }
                    });
                }
            }, 1000, 1000);
            applyFloorLayout.setVisibility(View.VISIBLE);
            tvApplyFloorNumber.setText(String.valueOf(streamCount));
        }
    }

    /**
     * Leaves the icon INVISIBLE whatever the last toggle was, and works with no timer running.
     */
    private void stopApplyFloorTimer() {
        ivApplyFloor.setVisibility(View.INVISIBLE);
        if (applyFloorTimer != null) {
            applyFloorTimer.cancel();
            applyFloorTimer = null;
        }
    }

    /**
     * Posted by scheduleAutoHide with a 5-second delay; removed whenever that timer restarts and
     * in onDestroy.
     */
    private Runnable hideControlRunnable = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false);
        }
    };

    /**
     * Every call first removes the pending hide, so the 5000 ms count restarts from the latest
     * interaction; the hide is then re-armed only while the panel is visible and the activity is
     * not finishing.
     */
    private void scheduleAutoHide() {
        ProgressHandler controller = getController();
        if (controller != null) {
            controller.removeCallbacks(hideControlRunnable);
        }
        if (!isControlPanelVisible())
            return;
        if (getActivity().isFinishing())
            return;

        ProgressHandler handler = getController();
        if (handler != null) {
            handler.postDelayed(hideControlRunnable, 5000);
        }
    }

    /**
     * The add-contact, remote-control, quit, mute and camera branches restart the auto-hide timer
     * first. group is the session's speaker group, read once for the whole click.
     */
    @OnClick({
        R.id.chk_mute_microphone, R.id.chk_add_contact_to_conf, R.id.chk_remote_control_box, R.id.chk_quit_channel, R.id.btn_switch_camera,
        R.id.btn_full_screen, R.id.btn_searchContract, R.id.rl_apply_floor
    })
    public void onClick(View v) {
        unnamed.Group group = confController.getSpeakerGroup();
        switch (v.getId()) {
            case R.id.chk_add_contact_to_conf:
                scheduleAutoHide();
                // A private or an open speaker group blocks inviting and only shows a toast; with
                // no speaker group, or any other group, the contact picker opens with request code
                // 0.
                if (group != null && group.isPrivate()) {
                    ViewUtils.showToast("您不是本群的正式成员，无法进行此操作");
                } else if (group != null && group.isOpen()) {
                    ViewUtils.showToast("实名团队不能拉人入会.");
                } else {
                    Intent intent = new Intent(getActivity(), ContactSelectActivity.class);
                    // The array is sized to all members but filled only with those in the speaker
                    // group, then trimmed to the ids actually filled. The same array is sent as
                    // both the preselected and the fixed ids.
                    long[] memberIds = new long[conference.getMemberCount()];
                    int i = 0;
                    unnamed.Group activeGroup = confController.getSpeakerGroup();
                    for (ConfMember member : conference.getMembers()) {
                        // With no speaker group every member counts. With 5 members of which only
                        // ids 7 and 9 are in the group, memberIds is [7, 9] after the trim.
                        if (activeGroup == null || activeGroup.hasMember(member.getSessionId())) {
                            memberIds[i++] = member.getSessionId();
                        }
                    }
                    memberIds = Arrays.copyOf(memberIds, i);
                    intent.putExtra("cn.com.dormetra.selected_contact_ids", memberIds);
                    intent.putExtra("cn.com.dormetra.selected_contact_ids_fixed", memberIds);
                    intent.putExtra("conferenceId", confController.getConference().getTitle());
                    startActivityForResult(intent, 0);
                }
                break;

            // Opens the remote-control screen, whose answer returns as request code 111.
            case R.id.chk_remote_control_box:
                scheduleAutoHide();
                openRemoteControl();
                break;
            case R.id.chk_quit_channel:
                scheduleAutoHide();
                // Without a conference the session leaves directly. A live conference, or one with
                // no speaker group, also leaves without a dialog.
                if (conference == null) {
                    confController.leaveConference();
                    break;
                }
                unnamed.Group activeGroup = confController.getSpeakerGroup();
                if (conference.isLive() || activeGroup == null) {
                    confController.leaveConference();
                } else {
                    boolean isPrivate = activeGroup.isPrivate();
                    ConfMember creator = conference.getHostMember();
                    ConfMember me = conference.getLocalMember();

                    // The end option is offered only when the local member is in the conference,
                    // the group is not private, and the local member is chairman or the creator is
                    // absent. Example: a non-chair member of a non-private group whose creator has
                    // left gets both choices; with the creator present, only the leave
                    // confirmation shows.
                    boolean isConfCreatorReal = creator != null && creator.isInConference();
                    // 主席在会且会议未暂停时不能结束会议
                    boolean dismissConf = me != null && me.isInConference() && !isPrivate && (conference.isSelfChairman() || !isConfCreatorReal);
                    if (dismissConf) {
                        DialogUtils.showTwoButtonDialogAsync(getActivity(),
                                                             "退出会议",
                                                             "您想离开会议还是结束当前会议？",
                                                             "离开会议",
                                                             new DialogInterface.OnClickListener() {
                                                                 @Override
                                                                 public void onClick(DialogInterface dialog,
                                                                                     int which) {
                                                                     confController.leaveConference();
                                                                 }
                                                             },
                                                             "结束会议",
                                                             new DialogInterface.OnClickListener() {
                                                                 @Override
                                                                 public void onClick(DialogInterface dialog,
                                                                                     int which) {
                                                                     // Rechecked when the button is pressed, since the
                                                                     // host may have joined after the dialog opened;
                                                                     // ending is refused while the local member is not
                                                                     // chairman and the host is in the conference.
                                                                     ConfMember host = conference.getHostMember();
                                                                     if (conference != null && !conference.isSelfChairman() && host != null && host.isInConference()) {
                                                                         ViewUtils.showToast("主席已入会，无法结束会议");
                                                                     } else {
                                                                         confController.endConference();
                                                                     }
                                                                 }
                                                             });
                    } else {
                        DialogUtils.showAlertDialogAsyncWithMessage(getActivity(), "退出会议",
                                                                    "您确认要离开当前会议？",
                                                                    new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog,
                                                                                            int which) {
                                                                            confController.leaveConference();
                                                                        }
                                                                    });
                    }
                }
                break;
            case R.id.chk_mute_microphone:
                scheduleAutoHide();
                // isRunning() is read as the current mute state and the mic is set to its
                // opposite; hiding the panel afterwards re-reads isRunning() into the checkbox
                // through refreshControlState.
                boolean isMute = confController.isRunning();
                AudioRouter.getInstance().setMicMuted(!isMute);
                updateMicIcon();
                setControlsVisible(false);
                break;
            case R.id.btn_switch_camera:
                scheduleAutoHide();
                try {
                    LinphoneCore lc = LinphoneManager.getLc();
                    if (lc != null) {
                        int id = lc.getVideoDevice();
                        // Steps to the next camera index and wraps. With two cameras device 1
                        // becomes 0; with none, the modulo by zero throws the ArithmeticException
                        // caught below. updateCall applies the new device to the running call.
                        lc.setVideoDevice((id + 1) % AndroidCameraConfiguration.retrieveCameras().length);
                        CallManager.getInstance().updateCall();
                    }
                } catch (ArithmeticException ae) {
                    Logger.error("Cannot switch camera : no camera");
                }
                break;

            case R.id.btn_full_screen:
                // Both overlays are closed before the rotation starts.
                setControlsVisible(false);
                localBoxSelectView.setVisibility(View.GONE);
                toggleFullScreen();
                break;
            case R.id.rl_apply_floor:
                // Tapping the apply-floor badge moves to the grid page.
                setCurrentPage(LayoutMode.GRID);
                break;
            case R.id.btn_searchContract:
                /** 查询群成员信息 */
                if (!detailFragment.canSearchMembers())
                    return;

                // The group and conference ids are attached only when a speaker group exists; the
                // picked contact returns as request code 1.
                Intent i = new Intent(getActivity(), GroupContactsToPickActivity.class);
                if (group != null) {
                    i.putExtra("groupid", group.getId());
                    i.putExtra("conferenceId", conference.getTitle());
                }
                startActivityForResult(i, 1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for every request code, so data is read only after
        // RESULT_OK.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 0) {
            if (conference != null) {
                // Splits the picks: added keeps only ids with no matching member session id, while
                // addedContacts holds every picked contact. For members {10, 11} and picks {10,
                // 12}, added is {12} and addedContacts holds the contacts for 10 and 12.
                long[] selectedIds = data.getLongArrayExtra("cn.com.dormetra.selected_contact_ids");

                HashSet<Long> added = new HashSet<>();
                HashSet<Contact> addedContacts = new HashSet<>();
                Set<ConfMember> members = conference.getMembers();
                for (long selectedId : selectedIds) {
                    added.add(selectedId);
                    addedContacts.add(Contact.findById(selectedId));
                    for (ConfMember confMember : members) {
                        if (confMember.getSessionId() == selectedId) {
                            added.remove(selectedId);
                            break;
                        }
                    }
                }

                if (added.size() == 0) {
                    showToast("未选择新的会议成员");
                } else if (conference.isLive()) {
                    getController().showProgress("正在添加与会人...");
                    confController.updateMembers(added, new RequestCallbacks.ResultCallback() {
                        @Override
                        public void onSuccess(JsonObject result) {
                            getController().dismissProgressWithMessage("已发送邀请");
                        }
                        @Override
                        public void onFailure(int errorCode, JsonObject result) {
                            getController().dismissProgressWithMessage("添加失败，请重试");
                        }
                    });
                } else {
                    Group group = Group.findGroupById(conference.getOwnerId());
                    if (group != null && !group.isRealName())
                        group.addMembers(addedContacts, null);
                    confController.updateMembers(added, null);
                }
            }
        } else if (requestCode == 1) {
            setControlsVisible(false);
            // The id defaults to 0 when the picker sends none; the member found for it is handed
            // to the grid page.
            long contactId = data.getLongExtra("contact_id", 0);
            ConfMember confMember = conference.getMemberByLongId(contactId);
            detailFragment.updateMember(confMember);
        } else if (requestCode == 111) {
            // This entry is keyed by the conference title, while localControl was keyed by the
            // conferenceId argument. resultType defaults to 1 when missing.
            RemoteControl remoteControl = RemoteControlPool.get(conference.getTitle());
            int resultType = data.getIntExtra("resultType", 1);
            boolean isControl = data.getBooleanExtra("isControl", false);
            if (resultType == 1) {
                // 本地控制远程某路
                if (isControl) {
                    // Starting single-stream control first needs a member choice, made in
                    // showLocalBoxSelect.
                    showLocalBoxSelect();
                } else {
                    remoteControl.stopControl();
                    boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                    if (isLandscape) {
                        localBoxSelectView.setVisibility(View.GONE);
                    }
                    // After stopping, the status bar keeps the all-streams text while localControl
                    // still controls all; otherwise the bar disappears.
                    if (localControl.isControllingAll()) {
                        controlStatusText.setText(R.string.local_control_status_all_text);
                    } else {
                        localControlStatusView.setVisibility(View.GONE);
                    }
                }
            } else if (resultType == 2) {
                // 控制远程
                if (isControl) {
                    remoteControl.startControlAll();
                    localControlStatusView.setVisibility(View.VISIBLE);
                    controlStatusText.setText(R.string.remote_control_status_all_text);
                } else {
                    // After stopping control of all, a remaining single-stream control keeps the
                    // bar with its own text.
                    remoteControl.stopControlAll();
                    if (remoteControl.isControlling()) {
                        controlStatusText.setText(R.string.remote_control_status_one_text);
                    } else {
                        localControlStatusView.setVisibility(View.GONE);
                    }
                }
            } else if (resultType == 3) {
                //切换界面
                int nLayoutMode = data.getIntExtra("layout", Conference.LayoutMode.PIP.getValue());
                // A missing layout value falls back to PIP; switchLayout is applied before the
                // pager returns to the main page that shows it.
                mainFragment.switchLayout(Conference.LayoutMode.fromValue(nLayoutMode), true, true);
                setCurrentPage(LayoutMode.MAIN);
            }
        }
    }

    /**
     * Every key restarts the auto-hide timer. Menu toggles the panel; Back closes the panel first,
     * then leaves forced landscape through toggleFullScreen, and only then falls to the base
     * class. Returning true marks the key as consumed.
     */
    @Override
    public final boolean handleKey(int i, KeyEvent event) {
        boolean result = true;
        Logger.debug(i);
        scheduleAutoHide();
        switch (i) {
            case KeyEvent.KEYCODE_MENU:
                setControlsVisible(!isControlPanelVisible());
                localBoxSelectView.setVisibility(View.GONE);
                break;
            case KeyEvent.KEYCODE_BACK:
                if (isControlPanelVisible()) {
                    setControlsVisible(false);
                    localBoxSelectView.setVisibility(View.GONE);
                } else if (getBaseActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    toggleFullScreen();
                } else {
                    result = super.handleKey(i, event);
                }
                break;
            default:
                result = super.handleKey(i, event);
                break;
        }
        return result;
    }

    private void toggleFullScreen() {
        // Landscape shows the exit icon and portrait the enter icon. portrait stores the target
        // orientation, the opposite of the current one, which layoutListener compares with the
        // frame's position.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            btnFullScreen.setImageResource(R.drawable.btn_vc_exit_fullscreen_ic);
        } else {
            btnFullScreen.setImageResource(R.drawable.btn_vc_fullscreen_ic);
        }

        // pending must be set before refreshOrientation so the bounds listener treats the next
        // layout changes as this rotation. The pager and page views stay hidden until that
        // listener sees the frame settle.
        layoutState.pending = true;
        layoutState.portrait = !isLandscape;
        confFragmentPager.setVisibility(View.GONE);
        // Page fragments whose view is not created yet are skipped.
        for (LayoutMode layoutMode : LayoutModes.values()) {
            BaseConferenceFragment2 fragment = getPageFragment(layoutMode);
            if (fragment.getView() != null) {
                fragment.getView().setVisibility(View.GONE);
            }
        }
        getBaseActivity().refreshOrientation();
    }
    /**
     * Derives one of three states: not in the conference or muted gives NO_SPEAK_RIGHT, otherwise
     * speaking gives SPEAKING and silence HAS_SPEAK_RIGHT. Each state maps to a mic drawable, and
     * on the grid page the icon stays in the layout but INVISIBLE.
     */
    final void updateSpeakRightIcon() {
        ConfMember member = confController.getConference().getLocalMember();
        ConferenceSession.SpeakRight retCode = ConferenceSession.SpeakRight.NO_SPEAK_RIGHT;
        if (member != null && member.isInConference()) {
            if (member.isMuted()) {
                retCode = ConferenceSession.SpeakRight.NO_SPEAK_RIGHT;
            } else {
                retCode = member.isSpeaking() ? ConferenceSession.SpeakRight.SPEAKING : ConferenceSession.SpeakRight.HAS_SPEAK_RIGHT;
            }
        }

        switch (retCode) {
            case NO_SPEAK_RIGHT:
                ivMutedByChairman.setImageResource(R.drawable.xmpp_mic_mute);
                break;
            case HAS_SPEAK_RIGHT:
                ivMutedByChairman.setImageResource(R.drawable.xmpp_mic_off);
                break;
            case SPEAKING:
                ivMutedByChairman.setImageResource(R.drawable.xmpp_mic_loop);
                break;
        }

        if (currentPage != LayoutMode.GRID) {
            ivMutedByChairman.setVisibility(View.VISIBLE);
        } else {
            ivMutedByChairman.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * The application counter picks the banner: 0 removes it, 1 to 3 show the network warning on
     * the member view's warning color, and any other value leaves the banner as it was.
     */
    private BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PhoneCallApplication application = PhoneCallApplication.getInstance();
            switch (application.getCounter()) {
                case 0:
                    tv_VideoState.setVisibility(View.GONE);
                    break;
                case 1:
                case 2:
                case 3:
                    tv_VideoState.setText("网络不可用，请检查网络连接是否正常");
                    tv_VideoState.setBackgroundColor(MHMemberView.warningBackgroundColor);
                    tv_VideoState.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    /**
     * Closes both overlays, then tells the remote-control screen which page is shown (screen_type
     * 2 for main, 3 for grid, 0 otherwise) and, on the grid, which grid page is visible, 0 when
     * there is no scroller. The result arrives as request code 111.
     */
    private void openRemoteControl() {
        setControlsVisible(false);
        localBoxSelectView.setVisibility(View.GONE);
        int screen_type = 0;
        int page_item = 0;
        Intent tent = new Intent(getActivity(), MxControlTranslucentActivity.class);
        // 根据当前页面获取 screen_type
        switch (currentPage) {
            case MAIN:
                screen_type = 2;
                break;
            case GRID:
                screen_type = 3;
                MHMemberGridView confDetailGridView = ((ConferenceDetailFragment) getPageFragment(LayoutMode.GRID)).gridView;
                if (confDetailGridView.pageScroller != null) {
                    page_item = confDetailGridView.pageScroller.getCurrentPage();
                }
                break;
        }
        tent.putExtra("screen_type", screen_type);
        tent.putExtra("conferenceId", confController.getConference().getTitle());
        // 当前第几页
        tent.putExtra("detail_currentPage", page_item);

        startActivityForResult(tent, 111);
    }

    /**
     * Runs through ThreadUtils.runOnMainThread; the mic icon shows only while
     * confController.isRunning() is true and the grid page is not current.
     */
    final void updateMicIcon() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                boolean isMuted = confController.isRunning();
                boolean notGridPage = ConferenceFragment.this.getCurrentPage() != LayoutMode.GRID;
                ivMutedMic.setVisibility(isMuted && notGridPage ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Missing views are reported to the settings store, but wiring continues. The page listener is
     * removed before it is added, so repeated calls leave a single registration. confFrameLayout
     * is null when onCreate found the session invalid, hence its guard.
     */
    @Override
    public final void bindListeners(Activity activity, View view) {
        if (btnExpandCcBtn == null || confFragmentPager == null || confFrameLayout == null) {
            ServiceHolder.getInstance().getSettingsStore().reportMissingViews(conference);
        }
        btnExpandCcBtn.setOnCheckedChangeListener(checkedListener);
        confFragmentPager.removeOnPageChangeListener(pageChangeListener);
        confFragmentPager.addOnPageChangeListener(pageChangeListener);
        confFragmentPager.setOnTouchListener(touchListener);
        if (confFrameLayout != null) {
            confFrameLayout.setOnLayoutListener(layoutListener);
        }
    }

    /**************************** 布局变化处理 *******************************/
    MxConfFrameLayout confFrameLayout;

    /**
     * Mutable record of a pending rotation: toggleFullScreen raises pending and layoutListener
     * clears it, portrait holds the target orientation, and fragment is filled with the current
     * page just before the object itself is posted on EventBus.
     */
    static final class LayoutState {
        private boolean pending = false;
        boolean portrait = false;
        BaseConferenceFragment2 fragment;
    }

    /**
     * One instance for the fragment's life, so subscribers receive the same object on each
     * rotation.
     */
    LayoutState layoutState = new LayoutState();

    /**
     * Acts only while a rotation is pending and the bounds really changed. The frame counts as
     * settled when its top edge is at y 0 for a portrait target, or at a nonzero y for a landscape
     * target. Rotating to landscape with the frame still at y 0 keeps waiting, and the pager stays
     * hidden until a later change.
     */
    ViewUtils.OnBoundsChangeListener layoutListener = new ViewUtils.OnBoundsChangeListener() {
        @Override
        public void onBoundsChanged(boolean layoutChanged, int screenWidth, int screenHeight, int confWidth, int confHeight) {
            if (layoutState.pending) {
                if (layoutChanged) {
                    int[] loc = new int[2];
                    confFrameLayout.getLocationOnScreen(loc);
                    Logger.debug(layoutChanged, screenWidth, screenHeight, confWidth, confHeight, layoutState.portrait, loc[0], loc[1]);
                    if (layoutState.portrait && loc[1] == 0 || !layoutState.portrait && loc[1] != 0) {
                        confFragmentPager.setVisibility(View.VISIBLE);
                        layoutState.fragment = getCurrentFragment();
                        EventBus.getDefault().post(layoutState);
                        layoutState.pending = false;
                    }
                }
            }
        }
    };

    /**
     * Returns false so the pager still handles the swipe. Any drag closes the overlays;
     * touchActive is false during a drag and true again on release or cancel.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (touchActive != true) {
                        touchActive = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    setControlsVisible(false);
                    localBoxSelectView.setVisibility(View.GONE);
                    if (touchActive != false) {
                        touchActive = false;
                    }
                    break;
            }
            return false;
        }
    };
    private boolean                        touchActive     = true;
    /**
     * Routes the expand toggle straight into setControlsVisible.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setControlsVisible(isChecked);
        }
    };
    /**************************** 页面处理  *******************************/

    private LayoutMode                           currentPage      = null;
    /**
     * currentPage is changed only here. The old page's fragment gets onPageLeft before currentPage
     * moves and the new one gets onPageEntered after, so each hook runs on its own page.
     */
    private ViewPager.OnPageChangeListener       pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // do nothing
        }

        @Override
        public void onPageSelected(int position) {
            Logger.debug(position);
            BaseConferenceFragment2 lastFragment = getCurrentFragment();
            if (lastFragment != null) {
                lastFragment.onPageLeft();
            }
            currentPage = LayoutModes.values().get(position);
            BaseConferenceFragment2 fragment = getFragmentAt(position);
            if (fragment != null) {
                fragment.onPageEntered();
            }
            updatePageIndicators(currentPage);
            // On the grid page the self-status pulse stops and the indicator hides. On other pages
            // two 2-second alpha animations, 0.3 to 1.0 and back, start each other when they end,
            // giving an endless 4-second pulse on a hardware layer. Both icons are refreshed in
            // either case.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (getCurrentPage() == LayoutMode.GRID) {
                        selfStatus.clearAnimation();
                        updateSpeakRightIcon();
                        updateMicIcon();
                        selfStatus.setVisibility(View.INVISIBLE);
                    } else {
                        selfStatus.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        selfStatusFadeIn = new AlphaAnimation(0.3f, 1.0f);
                        selfStatusFadeIn.setDuration(2000);
                        selfStatusFadeOut = new AlphaAnimation(1.0f, 0.3f);
                        selfStatusFadeOut.setDuration(2000);
                        selfStatusFadeIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                selfStatus.startAnimation(selfStatusFadeOut);
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        selfStatusFadeOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                selfStatus.startAnimation(selfStatusFadeIn);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        selfStatus.startAnimation(selfStatusFadeIn);
                        selfStatus.setVisibility(View.VISIBLE);
                        updateSpeakRightIcon();
                        updateMicIcon();
                    }
                }
            });
            // The chair control box shows on the main page only.
            ViewUtils.setVisible(layoutChairControl, currentPage == LayoutMode.MAIN);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // do nothing
        }
    };

    /**
     * The left arrow is hidden on MAIN and the right arrow on GRID; any other page shows both.
     */
    final void updatePageIndicators(LayoutMode page) {
        ivPageIndicatorLeft.setVisibility(page == LayoutMode.MAIN ? View.GONE : View.VISIBLE);
        ivPageIndicatorRight.setVisibility(page != LayoutMode.GRID ? View.VISIBLE : View.GONE);
        updateCcButtonVisibility();
    }

    /**
     * Hidden only when a current page exists and reports no control button; with no current page
     * the button shows.
     */
    private void updateCcButtonVisibility() {
        BaseConferenceFragment2 fragment = getCurrentFragment();
        if (fragment != null && !fragment.showsControlButton()) {
            btnExpandCcBtn.setVisibility(View.GONE);
        } else {
            btnExpandCcBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recomputes the expand button after the main page reports a layout change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceMainFragment.LayoutChangedEvent event) {
        updateCcButtonVisibility();
    }

    /**
     * Equals the number of layout modes, the same list whose indexes onPageSelected and
     * setCurrentPage use.
     */
    public static int getPageCount() {
        return LayoutModes.values().size();
    }

    public final LayoutMode getCurrentPage() {
        return currentPage;
    }

    /**
     * Maps MAIN to mainFragment and GRID to detailFragment; a null page or any other mode gives
     * null, and both fragments are null before initViews.
     */
    private BaseConferenceFragment2 getPageFragment(LayoutMode page) {
        BaseConferenceFragment2 fragment = null;
        if (page != null) {
            switch (page) {
                case MAIN:
                    fragment = mainFragment;
                    break;
                case GRID:
                    fragment = detailFragment;
                    break;
            }
        }
        return fragment;
    }

    public final BaseConferenceFragment2 getCurrentFragment() {
        return getPageFragment(currentPage);
    }

    /**
     * Does nothing when the page is null or already current. The pager moves on the main thread,
     * and the status refresh is queued after that move, so onPageSelected has already set
     * currentPage to the new page when it runs.
     */
    public final void setCurrentPage(final LayoutMode page) {
        if (page != currentPage && page != null) {
            Logger.info(page);
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    confFragmentPager.setCurrentItem(LayoutModes.values().indexOf(page));
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getCurrentPage() == LayoutMode.GRID) {
                                selfStatus.clearAnimation();
                                updateSpeakRightIcon();
                                updateMicIcon();
                                selfStatus.setVisibility(View.INVISIBLE);
                            } else {
                                selfStatus.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                                selfStatusFadeIn = new AlphaAnimation(0.3f, 1.0f);
                                selfStatusFadeIn.setDuration(2000);
                                selfStatusFadeOut = new AlphaAnimation(1.0f, 0.3f);
                                selfStatusFadeOut.setDuration(2000);
                                selfStatusFadeIn.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        selfStatus.startAnimation(selfStatusFadeOut);
                                    }
                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                selfStatusFadeOut.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        selfStatus.startAnimation(selfStatusFadeIn);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                                selfStatus.startAnimation(selfStatusFadeIn);
                                selfStatus.setVisibility(View.VISIBLE);
                                updateSpeakRightIcon();
                                updateMicIcon();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The position must be a valid index into LayoutModes.values().
     */
    public final BaseConferenceFragment2 getFragmentAt(int pos) {
        Logger.debug(pos);
        LayoutMode mode = LayoutModes.values().get(pos);
        return getPageFragment(mode);
    }

    /************************************ EventBus *************************************/
    AlphaAnimation selfStatusFadeIn;
    AlphaAnimation selfStatusFadeOut;
    /**
     * Ignored while stopped. On the main page it toggles the panel; on the grid page it toggles
     * only when the event is enabled and otherwise hides it; other pages are left alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceManager.MuteEvent event) {
        Logger.debug();
        if (started) {
            switch (currentPage) {
                case MAIN:
                    setControlsVisible(!isControlPanelVisible());
                    localBoxSelectView.setVisibility(View.GONE);
                    break;
                case GRID:
                    if (event.isEnabled()) {
                        if (!isControlPanelVisible()) {
                            setControlsVisible(true);
                        } else {
                            setControlsVisible(false);
                        }
                    } else {
                        setControlsVisible(false);
                    }
                    break;
            }
        }
    }
    //表示远程控制自己
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceManager.StatusResult event) {
        // On success the message text is resolved to a contact that localControl starts
        // controlling, and the status bar shows the single-stream text. On failure localControl
        // stops controlling all.
        if (event.isSuccess()) {
            localControl.startControl(Contact.findByIdText(event.getMessage()));
            localControlStatusView.setVisibility(View.VISIBLE);
            controlStatusText.setText(R.string.remote_control_status_one_text);
        } else {
            localControl.stopControlAll();
        }
    }

    /**
     * Each role event flips the orientation once, as the full-screen button does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceManager.RoleEvent event) {
        toggleFullScreen();
        return;
    }

    /**
     * Ignored while stopped. With the conference locked and an active speaker, a fragment not on
     * the main page posts a toast naming the presenter and moves to the main page; the presenter
     * is read again inside the runnable since it may change before that runs. Otherwise, when on
     * the main page, it posts the sharing-ended toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceSession.PptSharingEvent event) {
        Logger.debug(conference.getActiveSpeaker());
        if (started) {
            if (conference.isLocked() && conference.getActiveSpeaker() != null) {
                final LayoutMode mainPage = LayoutMode.MAIN;
                if (currentPage != LayoutMode.MAIN) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            ConfMember presenter = confController.getConference().getActiveSpeaker();
                            if (presenter != null) {
                                ViewUtils.showToast(presenter.getDisplayName() + " " + "已开始共享屏幕,为您自动切换");
                            }
                            setCurrentPage(mainPage);
                        }
                    });
                }
            } else if (currentPage == LayoutMode.MAIN) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.showToast("共享屏幕结束");
                        setCurrentPage(LayoutMode.MAIN);
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceSession.ConferenceDisconnectedEvent event) {
        Logger.debug(event.getConferenceId());
        // The local variable shadows the field. EventMarker is posted only when this conference's
        // title matches the disconnected id; other conferences' disconnects are ignored.
        Conference conference = confController.getConference();
        if (conference == null) {
            return;
        }
        String conferenceId = conference.getTitle();
        if (conferenceId.equals(event.getConferenceId())) {
            EventBus.getDefault().post(new ConferenceManager.EventMarker());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceSession.ConferenceRefreshEvent refresh) {
        // While started, a refresh re-syncs the mute box, chair label, speak-right icon,
        // apply-floor badge and mic icon.
        if (started) {
            refreshControlState();
            updateSpeakRightIcon();
            refreshApplyFloor();
            updateMicIcon();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceFloorManager.SpeakingListEvent event) {
        // A change in the speaking list touches only the speak-right icon.
        if (started) {
            updateSpeakRightIcon();
        }
    }

    /** 在当前页面变为非激活状态时,设置为false */
    public boolean started;

    /**
     * started is true between onStart and onStop and gates the MuteEvent, PptSharingEvent, refresh
     * and speaking-list handlers.
     */
    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    /**
     * Portrait picker from showLocalBoxSelect, dismissed in onDestroy if still showing.
     */
    CallItemDialog pickerDialog;

    /**
     * Lists the remote members' contacts, then adds members with the camera off whose contact is a
     * group. Landscape fills the inline list inside localBoxSelectView and portrait opens
     * pickerDialog. Either choice starts single-stream control on the title-keyed entry and shows
     * the status bar, refreshing the main page first when the grid page is current.
     */
    private void showLocalBoxSelect() {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        final RemoteControl remoteControl = RemoteControlPool.get(conference.getTitle());
        List<ConfMember> remoteMembers = remoteControl.getRemoteMembers();
        int number = remoteMembers.size();
        ArrayList<Contact> remoteContacts = new ArrayList<>();
        for (int i = 0; i < number; i++) {
            ConfMember confMember = remoteMembers.get(i);
            remoteContacts.add(Contact.findById(confMember.getSessionId()));
        }
        // 追加摄像头关闭的群组
        for (ConfMember confMember : conference.getMembers()) {
            if (!confMember.isCameraOn()) {
                Contact contact = Contact.findById(confMember.getSessionId());
                if (contact != null && contact.isGroup()) {
                    remoteContacts.add(Contact.findById(confMember.getSessionId()));
                }
            }
        }
        // Both adapters share one list; only the one matching the current orientation is used.
        final ContactArrayAdapter adapter = new ContactArrayAdapter(getActivity(), R.layout.call_item_list_item, remoteContacts);
        ContactArrayAdapter landscapeAdapter = new ContactArrayAdapter(getActivity(),
                                                                       R.layout.call_item_landscape_list_item,
                                                                       remoteContacts);
        if (isLandscape) {
            // 全屏
            final ListView listView = (ListView) localBoxSelectView.findViewById(R.id.lv_contact_tab_item);
            listView.setAdapter(landscapeAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (currentPage == LayoutMode.GRID) {
                        mainFragment.refreshScreenIfChanged();
                    }
                    // The inline list reads the contact from its own item and closes itself after
                    // the choice.
                    Contact contact = (Contact) listView.getItemAtPosition(position);
                    remoteControl.startControl(contact);
                    localControlStatusView.setVisibility(View.VISIBLE);
                    controlStatusText.setText(R.string.remote_control_status_one_text);
                    localBoxSelectView.setVisibility(View.GONE);
                }
            });
            localBoxSelectView.setVisibility(View.VISIBLE);
        } else {
            pickerDialog = new CallItemDialog(getActivity(), adapter,
                                              new CallItemDialog.ItemSelectListener() {
                                                 @Override
                                                 public void onItemSelected(long memberId) {
                                                     if (currentPage == LayoutMode.GRID) {
                                                         mainFragment.refreshScreenIfChanged();
                                                     }
                                                     // The dialog reports a member id, resolved here to a
                                                     // contact again.
                                                     Contact c = Contact.findById(memberId);
                                                     remoteControl.startControl(c);
                                                     localControlStatusView.setVisibility(View.VISIBLE);
                                                     controlStatusText.setText(R.string.remote_control_status_one_text);
                                                 }
                                             });
            // Sizes the dialog to the full display width and 60% of its height; on a 1080 x 1920
            // display that is 1080 x 1152. Without a window the dialog is not shown.
            WindowManager wm = getActivity().getWindowManager();
            Window window = pickerDialog.getWindow();
            Display d = wm.getDefaultDisplay();
            if (window != null) {
                WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值
                Point outSize = new Point();
                d.getSize(outSize);
                p.height = (int) (outSize.y * 0.6);   //高度设置为屏幕的0.6
                p.width = outSize.x;   //宽度与屏幕相同
                window.setAttributes(p);     //设置生效
                pickerDialog.show();
            }
        }
    }

    /**
     * Posted by every setControlsVisible call with the new visibility.
     */
    static final class ControlVisibilityEvent {
        final boolean visible;

        ControlVisibilityEvent(boolean visible) {
            this.visible = visible;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The mic is unmuted unless a conference that has not ended has a current call in
        // StreamsRunning; in every other case setMicMuted(false) runs.
        if (conference == null ||
                conference.isEnded() ||
                LinphoneManager.getLc().getCurrentCall() == null ||
                !(LinphoneManager.getLc().getCurrentCall().getState() == LinphoneCall.State.StreamsRunning)) {
            AudioRouter.getInstance().setMicMuted(false);
        }

        Logger.debug();
        if (pickerDialog != null && pickerDialog.isShowing()) {
            pickerDialog.dismiss();
        }
        if (conference != null) {
            // Releases the pool entry keyed by title; localControl came from the same pool keyed
            // by the conferenceId argument.
            RemoteControlPool.release(conference.getTitle());
        }
        if (receiverRegistered) {
            getActivity().unregisterReceiver(networkStatusReceiver);
            receiverRegistered = false;
        }
        // From here on no subscriber method of this fragment is called.
        EventBus.getDefault().unregister(this);
        confController.release();
        // Cancels the pending auto-hide.
        ProgressHandler controller = getController();
        if (controller != null) {
            controller.removeCallbacks(hideControlRunnable);
        }
        stopApplyFloorTimer();
        // Clears the session's subscribed items by passing null.
        if (confController.getSession() != null) {
            confController.getSession().setSubscribedItems((Set) null);
        }
        // The disconnect listener is detached 2000 ms later, through the conference still held by
        // the released confController.
        ThreadUtils.postToMainDelayed(2000, new Runnable() {
            @Override
            public void run() {
                ConferenceNotifier.detachDisconnectListener(confController.getConference());
            }
        });


    }
    /**
     * Remote-control entry from RemoteControlPool for the conferenceId argument; the StatusResult
     * handler and the code-111 result use it next to the title-keyed entry.
     */
    private RemoteControl localControl;
    /**
     * Tapping the status bar reopens the same remote-control screen as the panel button.
     */
    @OnClick(R.id.ll_local_control_state)
    public void onClickRemoteControlStatus() {
        openRemoteControl();
    }

    /**
     * Set by the host through setContainerCallback and read only in initViews, for
     * mainFragment.pipMode.
     */
    private ContainerCallback containerCallback;

    public final void setContainerCallback(ContainerCallback containerCallback) {
        this.containerCallback = containerCallback;
    }

    /**
     * Lets the host report whether it is in grid mode.
     */
    public interface ContainerCallback {
        boolean isGridMode();
    }
}
