/*
 * Shows the members of one conference in a paged grid and turns taps on grid cells into a
 * per-member popup menu whose choices go to the remote-control helper or the status service.
 * onCreate resolves the session, the control helper and a watcher from the conferenceId argument.
 * When no session or conference is found, conference stays null and most handlers return early.
 * refreshGrid fills the grid from the session's online participants, and scheduleMemberRefresh
 * posts a task that works out which stream entries the session subscribes to. Page scrolls,
 * onShow, updateMember and the main-thread EventBus handlers all lead into these two methods.
 */
package com.telvilix.mhapp.conference.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.phonecall.ConfProtocol;
import cn.com.dormetra.phonecall.Contact;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.conf.ConfMember;
import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.StreamQuality;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ConferenceManager;
import unnamed.ConferenceSession;
import unnamed.ConferenceSessionRegistry;
import unnamed.ConfWatcher;
import unnamed.Defaults;
import com.google.gson.JsonObject;
import unnamed.Logger;
import unnamed.MemberMenu;
import unnamed.PushChannel;
import unnamed.RemoteControl;
import unnamed.RemoteControlPool;
import unnamed.ServiceHolder;
import unnamed.ViewUtils;

/**
 ***************************************************************************************************
 * 当前会议模块
 **************************************************************************************************/
public class ConferenceDetailFragment extends BaseConferenceFragment2 {
    /**
     * Set only in onCreate, and only when the session already has a conference; null turns off tap
     * handling, grid refreshes and event handling.
     */
    private Conference conference;
    /**
     * Session looked up by conference id in the registry; may be null when no session exists for
     * that id.
     */
    ConferenceManager conferenceManager;
    /**
     * Created only together with conference, so every check of conference != null also means this
     * watcher exists.
     */
    private ConfWatcher syncHelper;
    /**
     * Looked up in RemoteControlPool by the same conference id; every action in menuItemListener
     * is carried out through it.
     */
    private RemoteControl controlHelper;

    /**
     * The id is stored under "conferenceId", the key onCreate reads back, so the two strings must
     * stay equal.
     */
    public static ConferenceDetailFragment newInstance(String conferenceId) {
        Bundle arguments = new Bundle();
        arguments.putString("conferenceId", conferenceId);
        ConferenceDetailFragment fragment = new ConferenceDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Filled by ButterKnife in bindViews and cleared by the view binding's unbind, so it is null
     * outside that window.
     */
    @BindView(R.id.conf_grid_view)
    MHMemberGridView gridView;


    /**
     * Time in ms of the last accepted tap; starting at 0 makes the first tap always pass the 200
     * ms check.
     */
    private long lastClickTime = 0;

    private MHMemberGridView.OnItemClickListener memberClickListener = new MHMemberGridView.OnItemClickListener() {
        @Override
        public void onItemClick(final ConfMember member) {
            // 两次点击间隔超过200ms才处理，否则视为快速连击
            if (System.currentTimeMillis() - lastClickTime > 200) {
                // Only accepted taps move this mark, so fast taps are measured from the last
                // accepted one. Taps at 1000 and 1150 ms make the second post RoleEvent, and a
                // third at 1250 is 250 ms after 1000, so it is accepted.
                lastClickTime = System.currentTimeMillis();
                // An accepted tap on a member does something only if the conference exists and is
                // not live, and MuteEvent(false) is posted before the menu or the refresh.
                if (member != null && conference != null && !conference.isLive()) {
                    EventBus.getDefault().post(new ConferenceManager.MuteEvent(false));
                    if (!conference.getMembers().contains(member)) {  //判断会议界面有没有这个人，没有就更新
                        ViewUtils.showToast("此成员已离开会议群。已为您刷新最新会议成员");
                        // The tapped cell shows a member who is no longer listed, so the grid is
                        // rebuilt and the subscriptions are worked out again instead of opening a
                        // menu for that stale member.
                        syncHelper.showMemberList();
                        refreshGrid();
                        scheduleMemberRefresh(null);
                    } else {
                        updateMemberMenu(member);
                    }
                }
                else if (member == null) {
                    // A tap on an empty cell (null member) posts MuteEvent(true) whatever the
                    // conference state is.
                    EventBus.getDefault().post(new ConferenceManager.MuteEvent(true));
                }
            } else {
                // A second tap within 200 ms never opens a menu; it only posts RoleEvent.
                EventBus.getDefault().post(new ConferenceManager.RoleEvent());
            }
        }
    };

    /**
     * Paging brings other cells into view, so the stream subscriptions are worked out again, but
     * only while the fragment is visible and a conference exists.
     */
    private MHMemberGridView.OnPageScrolledListener pageScrollListener = new MHMemberGridView.OnPageScrolledListener() {
        @Override
        public void onPageScrolled() {
            if (visible) {
                if (conference != null) {
                    scheduleMemberRefresh(null);
                }
            }
        }
    };

    /**
     * The member is set as the popup's target and comes back as the payload in menuItemListener.
     * Items are hidden and re-shown by role only when a conference and session exist and the
     * conference is not live; otherwise the menu shows as its resource declares.
     */
    private void updateMemberMenu(ConfMember member) {
        MemberMenu popUpMenu = new MemberMenu(getActivity(), R.style.AppTheme_PopupOverlay);
        popUpMenu.setCallback(menuItemListener);
        popUpMenu.setTitle(member.getDisplayName());
        popUpMenu.setTarget(member);
        if (conference != null && conferenceManager != null && !conference.isLive()) {
            // isSelf holds member.isOnline(); the branch below is chosen by member.isSelf()
            // instead.
            boolean isSelf = member.isOnline();
            // Chooses between the add and delete local box items, so exactly one of the two is
            // shown for another member.
            boolean isInLocalEndpoints = conferenceManager.containsParticipant(member);
            boolean selfChairman = conference.isSelfChairman();
            boolean isMuted = member.isMuted();
            boolean isChairControl = conference.isChairControl();

            // All twelve items below are hidden first, so each branch only turns on what it
            // allows; control_info is never shown again here.
            Menu menu = popUpMenu.getMenu();
            menu.findItem(R.id.control_allow_speak).setVisible(false);
            menu.findItem(R.id.control_ban_speak).setVisible(false);
            menu.findItem(R.id.control_info).setVisible(false);
            menu.findItem(R.id.control_unmute_mic).setVisible(false);
            menu.findItem(R.id.control_mute_mic).setVisible(false);
            menu.findItem(R.id.control_add_local_box).setVisible(false);
            menu.findItem(R.id.control_delete_local_box).setVisible(false);
            menu.findItem(R.id.control_call).setVisible(false);
            menu.findItem(R.id.control_give_control).setVisible(false);
            menu.findItem(R.id.control_auto_apply_record).setVisible(false);
            menu.findItem(R.id.control_auto_apply_floor).setVisible(false);
            menu.findItem(R.id.control_request_control).setVisible(false);

            /**
             * 选中自己
             */
            if (member.isSelf()) {
                // On the user's own entry, unmute is offered only when muted and not under chair
                // control.
                if (isMuted && !isChairControl) {
                    menu.findItem(R.id.control_unmute_mic).setVisible(true);
                }
                if (isChairControl && selfChairman && isSelf) {
                    menu.findItem(R.id.control_allow_speak).setTitle("主席发言");
                    menu.findItem(R.id.control_allow_speak).setVisible(true);
                }

                // The watcher's isConnected() result chooses which auto-apply item shows: true
                // shows the record item, false shows the floor item, never both.
                boolean isChairman = syncHelper.isConnected();
                menu.findItem(R.id.control_auto_apply_record).setVisible(isChairman);
                menu.findItem(R.id.control_auto_apply_floor).setVisible(!isChairman);
            }

            /**
             * 选中其他人
             */
            else {
                // notAllowedOperator is true when the user is chairman or the host is absent or
                // offline. For example, a user who is not chairman with an online host gets false,
                // so control_give_control stays hidden.
                ConfMember host = conference.getHostMember();
                boolean isHostSpeaking = host != null && host.isOnline();
                boolean hostSpeakingOrPaused = !selfChairman && isHostSpeaking;
                boolean notAllowedOperator = !hostSpeakingOrPaused;

                //当前会议的状态决定当前的操作菜单项
                if (isChairControl) {
                    // Under chair control, only a chairman whose isSelf is true sees allow speak,
                    // and ban speak only for a member who is not muted; without chair control,
                    // exactly one of mute or unmute shows, chosen by member.isMuted().
                    if (selfChairman && isSelf) {
                        menu.findItem(R.id.control_allow_speak).setVisible(true);
                        menu.findItem(R.id.control_ban_speak).setVisible(!member.isMuted());
                    }
                } else {
                    if (isSelf) {
                        menu.findItem(R.id.control_mute_mic).setVisible(!member.isMuted());
                        menu.findItem(R.id.control_unmute_mic).setVisible(member.isMuted());
                    }
                }
                // Add and delete local box are exclusive, call is hidden when isSelf is true, and
                // request control always shows for other members.
                menu.findItem(R.id.control_add_local_box).setVisible(!isInLocalEndpoints);
                menu.findItem(R.id.control_delete_local_box).setVisible(isInLocalEndpoints);
                menu.findItem(R.id.control_call).setVisible(!isSelf);
                menu.findItem(R.id.control_give_control).setVisible((isSelf && notAllowedOperator));
                menu.findItem(R.id.control_request_control).setVisible(true);
            }
        }
        // The popup is shown in every case, even when the role-based filtering above was skipped.
        popUpMenu.show();
    }

    /**
     * Membership is checked again because the member may leave between the menu opening and an
     * item being picked; with no conference, a selection does nothing.
     */
    MemberMenu.Callback menuItemListener = new MemberMenu.Callback() {
        @Override
        public void onItemSelected(MenuItem menuItem, Object payload) {
            // The payload is the ConfMember set by setTarget in updateMemberMenu.
            ConfMember member = (ConfMember) payload;
            //判断有没有这个人
            if (conference != null) {
                if (member == null || !conference.getMembers().contains(member)) {
                    ViewUtils.showToast("此成员已离开会议群");
                    return;
                }
                switch (menuItem.getItemId()) {
                    //允许发言
                    case R.id.control_allow_speak:
                        controlHelper.setMemberSpeaking(member, true);
                        break;
                    //禁止发言
                    case R.id.control_ban_speak:
                        controlHelper.setMemberSpeaking(member, false);
                        break;
                    // Add and delete local box both go to setSeatLock, with true and false.
                    case R.id.control_add_local_box:
                        controlHelper.setSeatLock(member, true);
                        break;
                    case R.id.control_delete_local_box:
                        controlHelper.setSeatLock(member, false);
                        break;
                    case R.id.control_mute_mic:
                        controlHelper.setMemberMuted(member, true);
                        break;
                    case R.id.control_unmute_mic:
                        controlHelper.setMemberMuted(member, false);
                        break;
                    // Request control: an owned or boxed contact is taken over at once and
                    // StatusResult is posted with the session id as a string; otherwise a
                    // permission request is sent and must be confirmed on the conference terminal.
                    case R.id.control_request_control:
                        Contact contact = Contact.findById(member.getSessionId());
                        // A null contact counts as false here and falls through to the request
                        // path.
                        if ((contact != null ? contact.isOwnedOrBoxed(true, true) : false)) {
                            controlHelper.startControl(Contact.findById(member.getSessionId()));
                            EventBus.getDefault().post(new ConferenceManager.StatusResult(true, String.valueOf(member.getSessionId())));
                        } else {
                            // This check comes before the null-contact check, so while another
                            // member is controlled the toast shows even for an unknown contact.
                            if (controlHelper.getControlledMember() != null) {
                                ViewUtils.showToast("您需要取消当前控制才能进行操作");
                                return;
                            }
                            if (contact == null) {
                                // An unknown contact ends the action with no message.
                                break;
                            }
                            // The request's version is the current time in ms.
                            long id = System.currentTimeMillis();
                            ConfProtocol.Request message = new ConfProtocol.Request();
                            message.version = id;
                            // confId carries the conference title.
                            message.confId = conference.getTitle();
                            message.command = ConfProtocol.Command.REQUEST_PERSSION;
                            message.extraParams = null;

                            // The request is turned into a JsonObject tree with the shared Gson
                            // and sent as MX_CONF_CONTROL_LOCAL to the contact's id.
                            ServiceHolder.getInstance().getStatusService()
                                    .sendMessage(PushChannel.MessageType.MX_CONF_CONTROL_LOCAL, contact.getContactId(),
                                            (JsonObject) Defaults.gson.toJsonTree(message));
                            ViewUtils.showToast("您需要在会议终端确认才能进行相关操作");
                        }
                        break;
                    case R.id.control_call:
                        controlHelper.callMember(member);
                        break;
                    case R.id.control_give_control:
                        controlHelper.giveControl(member);
                        break;
                    case R.id.control_auto_apply_floor:
                        // The floor item turns auto-apply on and the record item turns it off.
                        controlHelper.setAutoApply(true);
                        break;
                    case R.id.control_auto_apply_record:
                        controlHelper.setAutoApply(false);
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be made through
        // newInstance.
        String confId = getArguments().getString("conferenceId");
        conferenceManager = ConferenceSessionRegistry.getInstance().getSession(confId);
        controlHelper = RemoteControlPool.get(confId);
        // conference and syncHelper are set together and only when the session holds a conference,
        // which every later null check on conference relies on.
        if (conferenceManager != null && conferenceManager.getConference() != null) {
            conference = conferenceManager.getConference();
            syncHelper = new ConfWatcher(conferenceManager);
        }
    }

    /** Members can be searched once a session for the conference exists (see onCreate). */
    public final boolean canSearchMembers() {
        return conference != null && conferenceManager != null;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_layout_conf_detail;
    }

    @Override
    public final void bindViews(View view) {
        // Binding must come first because refreshGrid uses gridView; refreshGrid still returns
        // early while activity is null or finishing.
        ButterKnife.bind(this, view);
        refreshGrid();
    }

    @Override
    public final void initViews(Activity parent, View view) {
        // Needs gridView, so this relies on bindViews having run first.
        gridView.setOnItemClickListener(memberClickListener);
        gridView.setOnPageScrolledListener(pageScrollListener);
    }

    @Override
    final void onShow() {
        super.onShow();
        // syncHelper can be used here because conference is non-null; the watcher refreshes run
        // before the grid rebuild and the subscription pass.
        if (conference != null && activity != null && !activity.isFinishing()) {
            syncHelper.refreshFloorMembers();
            syncHelper.showMemberList();
            refreshGrid();
            scheduleMemberRefresh(null);
        }
    }

    /**
     * The grid type follows the online count: 0 to 4 members use 2x2 and 5 or more use 3x3, so 4
     * gives 2x2 and 5 gives 3x3.
     */
    private void refreshGrid() {
        if (activity == null || activity.isFinishing()) {
            Logger.debug(new Object[]{"Activity not visible"});
            return;
        }
        if (conferenceManager == null || conference == null) {
            return;
        }
        // Copied into a new list so the grid gets its own list, not the session's collection.
        List<ConfMember> members = new ArrayList<>(conferenceManager.getOnlineParticipants());
        int size = members.size();
        gridView.setGridType(size <= 4 ? MHMemberGridView.GridType.Type_2X2 : MHMemberGridView.GridType.Type_3X3);
        gridView.setMembers(conference, members);
    }

    /**
     * Posted to a new Handler on the calling thread's looper, so the work runs after the current
     * message and checks visibility and state again when it runs. A null set asks for a full pass;
     * a set asks for a pass only if one of those members' cells changed.
     */
    private void scheduleMemberRefresh(final Set<ConfMember> members) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Logger.debug(new Object[0]);
                if (!visible || conferenceManager == null || conference == null) {
                    Logger.debug(new Object[]{"invisible"});
                    return;
                }
                boolean dispatch = false;
                if (members != null) {
                    // 检查指定成员的视频状态变化情况
                    for (ConfMember eachMember : members) {
                        // The call is placed before the || so every member is updated even after
                        // dispatch is already true.
                        dispatch = gridView.updateMemberState(eachMember) || dispatch;
                    }
                } else {
                    dispatch = true;
                }

                // 打开视频流
                if (dispatch) {
                    // Only grid entries whose source member is connected are kept; with none, an
                    // empty set is passed on.
                    Set<StreamQuality> activeQuality = new HashSet<>();
                    for (StreamQuality member : gridView.getMemberInfos()) {
                        ConfMember source = member.getSource();
                        if (source != null && conferenceManager.isParticipantConnected(source)) {
                            activeQuality.add(member);
                        }
                    }
                    conferenceManager.setSubscribedItems(activeQuality);
                }
            }
        });
    }


    @Override
    final void onHide() {
        super.onHide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // syncHelper exists only when conference is set, so the watcher is unregistered only then.
        if (conference != null) {
            syncHelper.unregister();
        }
    }

    /**
     * Rebuilds the grid and, for a non-null target, selects, scrolls to and focuses it; the
     * subscription pass always follows.
     */
    public final void updateMember(ConfMember target) {
        Logger.debug(new Object[0]);
        syncHelper.showMemberList();
        refreshGrid();
        if (target != null) {
            gridView.selectMember(target);
            gridView.scrollToMember(target);
            gridView.requestFocus();
        }
        scheduleMemberRefresh(null);
    }

    /**
     * A true flag starts a subscription pass; a false flag passes null to setSubscribedItems.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onMessageEvent(ConferenceSession.ConferenceFlagEvent event) {
        if (visible && conference != null) {
            if (conferenceManager != null) {
                if (event.getFlag()) {
                    scheduleMemberRefresh(null);
                } else {
                    conferenceManager.setSubscribedItems(null);
                }
            }
        }
    }

    /**
     * Any change to member ids rebuilds the grid and works out the subscriptions again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onMessageEvent(ConferenceSession.MemberIdsEvent event) {
        if (visible && conference != null) {
            refreshGrid();
            scheduleMemberRefresh(null);
        }
    }

    /**
     * The member is removed from the grid directly, without a full rebuild; an id that matches no
     * member is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onMessageEvent(ConfWatcher.MemberLeftEvent event) {
        if (visible && conference != null) {
            ConfMember target = conference.getMemberByLongId(event.getUserId());
            if (target != null) {
                gridView.removeMember(target);
                scheduleMemberRefresh(null);
            }
        }
    }

    /**
     * Only an added member who is online leads to a refresh; removals are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onMessageEvent(ConfWatcher.FloorEvent event) {
        if (visible && conference != null) {
            ConfMember target = conference.getMemberById(event.getMemberId());
            if (target != null && target.isOnline() && event.isAdded()) {
                syncHelper.showMemberList();
                refreshGrid();
                scheduleMemberRefresh(null);
            }
        }
    }

    /**
     * A one-member set means the subscriptions are worked out again only if that member's cell
     * state changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onMessageEvent(ConfWatcher.MemberStatusEvent event) {
        if (visible && conference != null) {
            ConfMember target = conference.getMemberById(event.getMemberId());
            Set<ConfMember> members = new HashSet<>();
            members.add(target);
            scheduleMemberRefresh(members);
        }
    }

}
