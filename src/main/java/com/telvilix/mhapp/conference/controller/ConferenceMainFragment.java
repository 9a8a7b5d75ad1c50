/*
 * Drives the main conference screen: it hosts one child layout fragment, chosen from the
 * conference's mode or member count, orders participants onto that layout's member views, and
 * subscribes the streams those views show. A ConferenceFloorManager computes member order, and
 * sortAndLoad writes it to the ConferenceManager session. loadStreams then reads the session's
 * speakers, pairs each with a view and a StreamQuality level, and hands the session the resulting
 * subscription set. EventBus subscribers react to participant, floor, sharing and message events
 * by resorting, reloading streams, switching layout or appending tips, and most of them check
 * visibility first. Bursts of status sorts are coalesced by a 300 ms timer guarded by sortLock,
 * and onCreateView must run before any layout switch.
 */
package com.telvilix.mhapp.conference.controller;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.entity.ConfTips;
import cn.com.dormetra.ui.layout.MyGridView;

import com.telvilix.mhsdk.conf.ConfMember;
import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.StreamQuality;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CallFlagPair;
import unnamed.CommonUtils;
import unnamed.ConferenceFloorManager;
import unnamed.ConferenceManager;
import unnamed.ConferenceSession;
import unnamed.ConferenceSessionRegistry;
import unnamed.ConfTipsAdapter;
import unnamed.ContextMenuDialog;
import unnamed.Group;
import unnamed.Logger;
import unnamed.RemoteControl;
import unnamed.RemoteControlPool;
import unnamed.ServiceHolder;
import unnamed.AppContext;
import unnamed.SortAction;
import unnamed.ThreadUtils;
import unnamed.ViewUtils;

/**
 * 会议界面
 */
public class ConferenceMainFragment extends BaseConferenceFragment2 {


    /**
     * Kept from onCreateView so switchLayout can build each new layout fragment's root view later;
     * null until onCreateView has run.
     */
    LayoutInflater inflater;

    /**
     * Parent passed to ensureRootView together with inflater whenever a layout fragment is
     * created.
     */
    ViewGroup container;

    /**
     * Grid of tips; tipsAdapter is handed this same tips list again after every append.
     */
    @BindView(R.id.tvConfTipsList)
    MyGridView mTipsView;

    /**
     * Shows the speaker/member count only while updateOnlineCount's conditions hold, otherwise
     * GONE.
     */
    @BindView(R.id.tvConfOnlineNum)
    TextView tvConfOnlineNum;
    private ConfTipsAdapter tipsAdapter;
    private List<ConfTips> tips = new ArrayList<>();

    /**
     * Session looked up by the id in the arguments; it holds the current layout mode,
     * participants, speakers and subscribed streams. setupViews and onPaused allow it to be null.
     */
    ConferenceManager screen;

    /**
     * Issues member actions (speaking, seat lock, call, remove, audio output) and reports whether
     * any member is being controlled; several handlers act on that even while hidden.
     */
    private RemoteControl memberOperator;

    /**
     * Created in setupViews only when a session with a conference exists; onShown and onDestroy
     * check it for null, while the sort paths assume it exists.
     */
    private ConferenceFloorManager sorter;

    /**
     * Current child layout fragment; null until the first switchLayout, and getMemberViews returns
     * an empty array meanwhile.
     */
    private BaseConferenceFragment layout;

    Conference conference;

    /**
     * Set by the pinForBig item when the member is selected and the tapped view isn't showing PPT;
     * buildStreamItems reads it for the first speaker and then clears it.
     */
    boolean swapBigSmall = false;

    /**
     * When true, resolveLayoutMode returns PIP and posts a RoleEvent on every call.
     */
    boolean pipMode = false;

    /**
     * Sticky once a switchLayout call passes fixedLayout true; afterwards needsLayoutChange
     * returns false for this fragment instance.
     */
    private boolean layoutFixed = false;

    /**
     * Wall-clock time of the last click that posted a MuteEvent; clicks that post RoleEvent leave
     * it unchanged.
     */
    private long lastClickTime = 0;


    /**
     * 更多操作菜单单击事件回调
     */
    ContextMenuDialog.ItemListener menuItemListener = new ContextMenuDialog.ItemListener() {
        // obj is the MemberMenuTarget set as the dialog tag in onMemberClick, so the case below
        // acts on the view and member the menu was opened for.
        @Override
        public void onItemSelected(MenuItem item, Object obj) {
            final MHMemberView view;
            final ConfMember member;

            {
                final MemberMenuTarget target = (MemberMenuTarget) obj;
                view = target.memberView;
                member = target.member;
            }
            switch (item.getItemId()) {
                case R.id.meetingControlAllowSpeak:
                    memberOperator.toggleMemberSpeaking(member, false);
                    break;
                case R.id.meetingControlForbidSpeak:
                    memberOperator.toggleMemberSpeaking(member, true);
                    break;
                case R.id.pinForBig: {
                    // The swap applies only to a selected member whose tapped view isn't its PPT
                    // tile, so the next buildStreamItems puts the camera entry first.
                    swapBigSmall = screen.isSelected(member)  && view.getLevel() != StreamQuality.Priority.PPT;
                    // A member that has neither joined nor is held by the session falls through to
                    // the failure toast; otherwise the inner break ends the case after resort,
                    // reload and syncConfState.
                    if ((member.isInConference() || screen.containsParticipant(member))) {
                        sortAndLoad(SortAction.SWITCH_BIG_SMALL_SORT, member, false);
                        loadStreams();
                        memberOperator.syncConfState();
                        break;
                    }
                    ViewUtils.showToast("操作失败.当前用户已离会.");
                }
                break;
                case R.id.lockSeat:
                    memberOperator.setSeatLock(member, true);
                    break;
                case R.id.unlockSeat:
                    memberOperator.setSeatLock(member, false);
                    break;
                case R.id.invitePerson:
                    memberOperator.callMember(member);
                    break;
                case R.id.delPerson:
                    memberOperator.removeMember(member);
                    break;
                // imsi_phone sets audio output off and receiver sets it on; onMemberClick shows
                // only the one opposite to the stored setting.
                case R.id.imsi_phone:
                    memberOperator.setAudioOutput(false);
                    break;
                case R.id.receiver:
                    memberOperator.setAudioOutput(true);
                    break;
            }
        }
    };

    /**
     * 单击菜单外屏幕的回调
     */
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Passes null, as onShown and onPaused do; onMemberClick passes the tapped member just
            // before opening this menu.
            screen.removeParticipant(null);
        }
    };

    /**
     * Stores the id under "conferenceId", the key onCreate reads back to find the session and the
     * remote control.
     */
    public static ConferenceMainFragment newInstance(String conferenceId) {
        Bundle args = new Bundle();
        args.putString("conferenceId", conferenceId);
        ConferenceMainFragment fragmentMain = new ConferenceMainFragment();
        fragmentMain.setArguments(args);
        return fragmentMain;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        final String conferenceId = args.getString("conferenceId");
        // Both lookups use the same id, so screen and memberOperator belong to one conference.
        screen = ConferenceSessionRegistry.getInstance().getSession(conferenceId);
        memberOperator = RemoteControlPool.get(conferenceId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.mh_conference_fragment;
    }

    @Override
    public final void setupViews(View v) {
        // Must come first: mTipsView and tvConfOnlineNum stay null until ButterKnife fills them.
        ButterKnife.bind(this, v);

        tipsAdapter = new ConfTipsAdapter(activity, tips);
        mTipsView.setAdapter(tipsAdapter);

        if(screen != null){
            conference = screen.getConference();
            if (conference != null) {
                sorter = new ConferenceFloorManager(screen);
                Conference.LayoutMode mode = screen.getStateListener();
                if (mode != null) {
                    // The stored mode is cleared because switchLayout builds a layout fragment
                    // only when the requested mode differs from the stored one; left set, this new
                    // fragment would get no layout.
                    screen.setStateListener(null);
                    switchLayout(mode, false, false);
                } else {
                    // Without a stored mode the layout is derived from the member count.
                    switchLayout(resolveLayoutMode(), false, false);
                }
            }
        }
    }

    final void bindLayoutViews(final BaseConferenceFragment layout) {
        Logger.debug(layout);
        // Listeners go on the views of the current layout field; the layout argument is only
        // logged. Every view routes taps to onMemberClick.
        for (MHMemberView view : getMemberViews()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMemberClick(v);
                }
            });
        }
    }

    private int getMemberViewCount() {
        // Used as the capacity handed to the sorter and as the screen-full threshold; 0 before any
        // layout exists.
        return layout == null ? 0 : layout.getMemberViews().length;
    }

    private MHMemberView[] getMemberViews() {
        return layout == null ? new MHMemberView[0] : layout.getMemberViews();
    }

    private void assignLogTags() {
        final MHMemberView[] views = getMemberViews();
        for (int i = 0; i < views.length; i++) {
            // Tags follow view order, e.g. Main-0 for the first view; switchLayout calls this
            // after each new layout.
            views[i].setLogTag("Main-" + i);
        }
    }

    /**
     * 屏幕单击事件:距上次单击超过1秒时发送 MuteEvent,否则发送 RoleEvent
     */
    @OnClick(R.id.fragment_container)
    public void onClick(View v) {
        // Example: a click at T posts MuteEvent and records T; one at T+500 posts RoleEvent
        // without updating the time, so a third at T+1200 is over 1000 ms again and posts
        // MuteEvent.
        if (System.currentTimeMillis() - lastClickTime > 1000) {
            lastClickTime = System.currentTimeMillis();
            EventBus.getDefault().post(new ConferenceManager.MuteEvent(true));
        } else {
            EventBus.getDefault().post(new ConferenceManager.RoleEvent());
        }
    }


    public final void onMemberClick(View v) {
        // In PIP mode a tap on bottom_container acts like a screen tap and only posts a MuteEvent.
        if (screen.getStateListener() == Conference.LayoutMode.PIP && v.getId() == R.id.bottom_container) {
            EventBus.getDefault().post(new ConferenceManager.MuteEvent(true));
        } else {
            final MHMemberView view;
            final MHMemberView[] views;
            view = (MHMemberView) v;
            views = getMemberViews();

            final MHMemberView target = views[CommonUtils.indexOf(views, view)];
            if (target != null) {
                final ConfMember member = target.getMember();
                if (member != null) {
                    // The tapped member is passed to removeParticipant before the pinned check;
                    // dismissing the menu later passes null.
                    screen.removeParticipant(member);
                    // An unpinned member gets a toast and a status resort instead of a menu.
                    if (!screen.isPinned(member)) {
                        ViewUtils.showToast("此成员已离开。已为您刷新最新会议成员");
                        sortAndLoad(SortAction.IN_CONF_STATUS_SORT, member, false);
                        loadStreams();
                    } else {
                        final ContextMenuDialog menuDialog = new ContextMenuDialog(getActivity(), R.style.ScreenOperationMenuTheme);
                        menuDialog.setItemListener(menuItemListener);
                        menuDialog.setOnDismissListener(dismissListener);
                        menuDialog.setTitle(member.getDisplayName());
                        menuDialog.setTag(new MemberMenuTarget(view, member));

                        boolean inConference = member.isInConference();
                        boolean isInConf = screen.containsParticipant(member);
                        boolean selfChairman = conference.isSelfChairman();

                        // 首先重置标志
                        final Menu menu = menuDialog.getMenu();

                        // All nine actions start hidden, so only the rules below and the layout's
                        // onPrepareMemberMenu can show an item.
                        MenuItem volumeManager = menu.findItem(R.id.meetingControlForbidSpeak);
                        volumeManager.setVisible(false);
                        menu.findItem(R.id.meetingControlAllowSpeak).setVisible(false);
                        menu.findItem(R.id.pinForBig).setVisible(false);
                        menu.findItem(R.id.lockSeat).setVisible(false);
                        menu.findItem(R.id.unlockSeat).setVisible(false);
                        menu.findItem(R.id.invitePerson).setVisible(false);
                        menu.findItem(R.id.delPerson).setVisible(false);
                        menu.findItem(R.id.receiver).setVisible(false);
                        menu.findItem(R.id.imsi_phone).setVisible(false);

                        // 禁言恢复说话权限功能
                        if (member.isCameraOn()) {
                            // With the camera on, only forbid-speak can appear here, and only for
                            // a chairman in a chair-controlled conference whose target is in
                            // conference; seat locking is offered only in the camera-off branch.
                            if (conference.isChairControl() && selfChairman && inConference) {
                                volumeManager.setVisible(true);
                            }
                        } else {
                            if (conference.isChairControl() && selfChairman && inConference) {
                                volumeManager.setVisible(true);
                                // Allow-speak additionally needs the member not to be muted.
                                menu.findItem(R.id.meetingControlAllowSpeak).setVisible(!member.isMuted());
                            }
                            // Lock shows when the session doesn't contain the member and unlock
                            // when it does, so exactly one of them shows.
                            menu.findItem(R.id.lockSeat).setVisible(!isInConf);
                            menu.findItem(R.id.unlockSeat).setVisible(isInConf);
                        }
                        // 是否显示大屏
                        if (member.isInConference() || screen.containsParticipant(member)) {
                            // pinForBig uses the same test that onItemSelected repeats before
                            // acting.
                            menu.findItem(R.id.pinForBig).setVisible(true);
                        } else {
                            menu.findItem(R.id.pinForBig).setVisible(false);
                        }

                        // 邀请
                        if (!member.isCameraOn() && !member.isInConference()) {
                            // Invite needs the camera off and the member not in conference.
                            menu.findItem(R.id.invitePerson).setVisible(true);
                        }

                        // 踢人
                        if ((conference.isSelfChairman() || !conference.isChairControl() || memberOperator.isControllingMember())
                                && !member.isCameraOn()
                                && member.isInConference()) {
                            // Removal needs the chairman, a conference without chair control, or
                            // an active member control, and only for a camera-off member still in
                            // conference.
                            menu.findItem(R.id.delPerson).setVisible(true);
                        }

                        // 手机耳机选择
                        if (member.isCameraOn()) {
                            // Offers the output opposite to the stored setting: imsi_phone, which
                            // turns it off, when on; receiver, which turns it on, when off.
                            if (ServiceHolder.getInstance().getSettingsStore().isAudioOutputOn()) {
                                menu.findItem(R.id.imsi_phone).setVisible(true);
                            } else {
                                menu.findItem(R.id.receiver).setVisible(true);
                            }
                        }

                        // The layout runs last and may override any visibility set above.
                        layout.onPrepareMemberMenu(view, member, menu);

                        // The dialog shows only when some item is visible; otherwise the tap ends
                        // with removeParticipant(member) already called.
                        boolean hasItems = false;
                        for (int i = 0; i < menu.size(); i++) {
                            final MenuItem item = menu.getItem(i);
                            if (item != null) {
                                if (item.isVisible())
                                    hasItems = true;
                            }
                        }
                        if (hasItems) {
                            menuDialog.show();
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // visible comes from the base class; onShown runs again on resume only while it is set.
        if (visible) {
            onShown();
        }
    }

    @Override
    final void onShown() {
        super.onShown();

        // Returns early when the host activity is gone or finishing, when this fragment is not
        // showing, or when no sorter was created for the session.
        if (activity == null || activity.isFinishing() || !isShowing() || sorter == null) {
            return;
        }

        sorter.refreshFloorIds();

        // While any member is being controlled the existing order is kept and only the streams are
        // reloaded.
        if (!memberOperator.isControllingAny()) {
            sortAndLoad(SortAction.RELOAD_SORT, null, false);
        }

        loadStreams();
        screen.removeParticipant(null);

        updateOnlineCount();
    }

    @Override
    final void onPaused() {
        super.onPaused();
        if (screen != null) {
            screen.removeParticipant(null);
        }
    }


    private void updateOnlineCount() {
        // The count shows only when the conference isn't live and has stream info; e.g. 3 speakers
        // among 8 members reads "3/8人".
        if (!conference.isLive() && conference.getStreamInfo() != null) {
            tvConfOnlineNum.setVisibility(View.VISIBLE);
            int memberCount = conference.getMemberCount();
            int speakerCount = conference.getSpeakerCount();

            tvConfOnlineNum.setText(speakerCount + "/" + memberCount + "人");
        } else {
            tvConfOnlineNum.setVisibility(View.GONE);
        }
    }

    /**
     * Runs non-status sorts at once and coalesces status sorts: under sortLock each status request
     * sets a pending flag (the latest apply wins), and only a call made while no timer exists
     * schedules a 300 ms task. That task clears sortTimer and the flag under the same lock, then
     * posts at most one status sort and one loadStreams to the main thread. Example: three
     * ParticipantEvents within 300 ms give one sort and one loadStreams. member must be non-null
     * for TAKE_FLOOR_SORT.
     */
    private void scheduleSort(final SortAction action, final ConfMember member, final boolean apply) {
        synchronized (sortLock) {
            long delay = 300;
            SortAction actualAction = action;
            if (action == SortAction.TAKE_FLOOR_SORT) {
                // A muted member taking the floor is treated as a status change, so it is deferred
                // instead of sorted at once.
                if (member.isMuted()) {
                    actualAction = SortAction.IN_CONF_STATUS_SORT;
                }
            }
            if (actualAction != SortAction.IN_CONF_STATUS_SORT) {
                sortAndLoad(actualAction, member, apply);
            }

            if (actualAction == SortAction.IN_CONF_STATUS_SORT) {
                statusSortPending = true;
                statusSortApply = apply;
            }

            // An immediate sort also starts or joins the timer, so its loadStreams arrives with
            // the deferred batch.
            if (sortTimer == null) {
                sortTimer = new Timer("sortAndLayoutStreamTimer");
                sortTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        final boolean sortStatus;
                        final boolean sortApply;
                        synchronized (sortLock) {
                            // Clearing sortTimer under the lock lets the next scheduleSort start a
                            // fresh timer; cancel ends this one-shot Timer's thread.
                            sortTimer.cancel();
                            sortTimer = null;
                            sortStatus = statusSortPending;
                            sortApply = statusSortApply;
                            statusSortPending = false;
                        }

                        // This runs on the timer thread. The sort and loadStreams are posted back
                        // to the main thread.
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (sortStatus) {
                                    sortAndLoad(SortAction.IN_CONF_STATUS_SORT, null, sortApply);
                                }
                                loadStreams();
                            }
                        });
                    }
                }, delay);

            } else {
                Logger.debug("exists, ignore");
            }
        }
    }

    public final void refreshScreenIfChanged() {
        // Unlike sortAndLoad it skips the visibility check and syncConfState; an empty result
        // leaves the session's participants as they are.
        List<ConfMember> sortedParticipants = sorter.sortMembers(SortAction.IN_CONF_STATUS_SORT, null, getMemberViewCount());
        if (sortedParticipants.size() == 0) {
            Logger.debug("未发生变化");
        } else {
            screen.setParticipants(sortedParticipants);
        }
    }

    final void sortAndLoad(SortAction action, ConfMember subject, boolean animate) {
        // Sorting proceeds while visible or while any member is controlled; otherwise nothing
        // changes.
        if (visible || memberOperator.isControllingAny()) {
            List<ConfMember> sortedParticipants
                    = sorter.sortMembers(action, subject, getMemberViewCount());

            // An empty list from the sorter means no change, so the session keeps its participants
            // and no sync follows.
            if (sortedParticipants.size() == 0) {
                Logger.debug("未发生变化");
            } else {
                screen.setParticipants(sortedParticipants);

                // animate only decides whether syncConfState follows a non-empty sort.
                if (animate) {
                    memberOperator.syncConfState();
                }
            }
        } else {
            Logger.debug("invisible");
        }
    }

    /**
     * 记录上一次请求视频的时间
     */
    private long lastRefreshTime = 0l;

    /**
     * Maps the session's pinned speakers onto views by index and hands the session a new
     * subscription set; it does nothing unless visible with a session. buildStreamItems may give a
     * selected speaker two entries, PPT and camera, so entry i goes to view i until entries or
     * views run out, and views without an accepted pinned entry turn INVISIBLE. Copying
     * getSpeakers keeps the removals below off the session's own list.
     */
    final void loadStreams() {
        if (visible && screen != null) {
            // Recorded so a FloorSortEvent can delay a layout switch until two seconds after this
            // load.
            lastRefreshTime = SystemClock.elapsedRealtime();
            List<ConfMember> speakers = new ArrayList<>(screen.getSpeakers());
            Logger.debug(this, speakers);
            Logger.debug("主屏幕");
            List<ConfMember> needRemove = new ArrayList<>();
            for (ConfMember participant : speakers) {
                if (!screen.isPinned(participant)) {
                    Logger.debug("remove:", participant);
                    needRemove.add(participant);
                }
            }

            speakers.removeAll(needRemove);

            long now = SystemClock.elapsedRealtime();
            Set<StreamQuality> items = new HashSet<>();

            final MHMemberView[] views = getMemberViews();

            List<CallFlagPair> streamList = buildStreamItems(speakers);

            for (int viewIndex = 0; viewIndex < views.length; viewIndex++) {
                final MHMemberView memberView = views[viewIndex];
                CallFlagPair streamInfo = null;
                ConfMember call = null;
                // Views beyond the entry count get no member and go invisible.
                if (viewIndex < streamList.size()) {
                    streamInfo = streamList.get(viewIndex);
                    call = streamInfo.getCall();
                }

                // Pinned is checked again, and layout.accepts can refuse an index; layout is
                // non-null here because views is empty without one.
                if (call != null && screen.isPinned(call) && layout.accepts(viewIndex)) {
                    memberView.setVisibility(View.VISIBLE);

                    if (viewIndex == 0) {
                        // Only the member on the first view gets its join time set.
                        screen.setJoinTime(call, now);
                    }

                    StreamQuality.Priority level;
                    // A PPT entry always uses PPT level; other entries take the level the layout
                    // assigns to that view.
                    if (streamInfo.getFlag()) {
                        level = StreamQuality.Priority.PPT;
                    } else {
                        level = layout.getLevelFor(memberView);
                    }

                    memberView.setLevel(level);
                    memberView.setConfMember(call, conference);
                    screen.setLeaveTime(call, now);

                    StreamQuality item = new StreamQuality(
                            call,
                            level,
                            memberView.getSurfaceView()
                    );

                    // Camera streams are added only when the session reports the member connected,
                    // PPT streams only when the member is selected; other shown views stay
                    // unsubscribed.
                    if (screen.isParticipantConnected(call) && level != StreamQuality.Priority.PPT){
                        items.add(item);
                    }else if(screen.isSelected(call) && level == StreamQuality.Priority.PPT){
                        items.add(item);
                    }else{
                        Logger.debug("video unable or Lock");
                    }

                } else {
                    memberView.setVisibility(View.INVISIBLE);
                }
            }

            // Called even when the set is empty, with every stream chosen in this pass.
            screen.setSubscribedItems(items);
        } else {
            Logger.debug("invisible");
        }
    }


    /**
     * Expands ordered members into view entries, a true flag meaning the member's PPT stream. A
     * selected member yields two entries, PPT first, except when it leads the list and
     * swapBigSmall is set, then camera first. Example: [A selected, B] gives A/PPT, A/camera,
     * B/camera, and with the swap A/camera, A/PPT, B/camera. Clearing swapBigSmall afterwards
     * makes a swap last one build.
     */
    private List<CallFlagPair> buildStreamItems(List<ConfMember> orderedMembers) {
        List<CallFlagPair> list = new ArrayList<>();


        for (int i = 0; i < orderedMembers.size(); i++) {
            ConfMember call = orderedMembers.get(i);
            if (i == 0) {
                if (screen.isSelected(call)) {
                    if (swapBigSmall) {
                        list.add(new CallFlagPair(call, false));
                        list.add(new CallFlagPair(call, true));
                    } else {
                        list.add(new CallFlagPair(call, true));
                        list.add(new CallFlagPair(call, false));
                    }
                } else {
                    list.add(new CallFlagPair(call, false));
                }
            } else if (screen.isSelected(call)) {
                list.add(new CallFlagPair(call, true));
                list.add(new CallFlagPair(call, false));
            } else {
                list.add(new CallFlagPair(call, false));
            }
        }

        swapBigSmall = false;

        return list;
    }

    @Override
    public final void onAttachedToHost(Activity host, View rootView) {
    }

    /** Whether ConferenceFragment shows its control panel, as its last ControlVisibilityEvent said. */
    private boolean controlPanelVisible;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceFragment.ControlVisibilityEvent event) {
        controlPanelVisible = event.visible;
    }

    final boolean isControlPanelVisible() {
        return controlPanelVisible;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceFloorManager.ControlledLayoutEvent event) {
        // A controlled layout change uses the conference's own mode, refreshes streams and fixes
        // the layout, which stops later automatic switches.
        switchLayout(conference.getLayoutMode(), true, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceManager.ParticipantEvent event) {
        if (visible || memberOperator.isControllingAny()) {
            ConfMember member = event.getParticipant();
            // Participant changes go through the debounced status sort with apply true, so
            // syncConfState follows the deferred sort.
            scheduleSort(SortAction.IN_CONF_STATUS_SORT, member, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceFloorManager.FloorSortEvent event) {
        if (visible || memberOperator.isControllingAny()) {
            ConfMember subject = event.getMember();

            switch (event.getType()) {
                case IN_CONF_STATUS_SORT: {
                    boolean shouldRefresh = false;
                    // Only join, normal leave, dropout and the two kick statuses lead to a
                    // refresh; any other status does nothing.
                    switch (subject.getStatus()) {
                        case IN_CONF: //正常加入会议
                        case NOT_IN_CONF_NORMAL:// 正常离开会议
                        case NOT_IN_CONF_ABNORMAL_CLEARING:  //掉线
                        case NOT_IN_CONF_KICK_FROM_CONFER: //会议中被踢
                        case NOT_IN_CONF_KICK_FROM_GROUP:    //群控中被踢
                            shouldRefresh = true;
                            break;
                    }

                    if (shouldRefresh) {
                        if (subject.getStatus() == ConfMember.MemberStatus.IN_CONF) {
                            // A joined member that is muted, has no video or camera, isn't the
                            // host and isn't held by the session adds nothing to show; it is
                            // skipped once speakers already fill every view.
                            boolean ignore = subject.isInConference()
                                    && subject.isMuted()
                                    && !subject.isVideoOn()
                                    && !subject.isCameraOn()
                                    && subject != conference.getHostMember()
                                    && !screen.containsParticipant(subject);

                            if (ignore && screen.getSpeakers().size() >= getMemberViewCount()) {
                                Logger.debug("current screen is full");
                                break;
                            }
                        } else if (!screen.getSpeakers().contains(subject)) {
                            Logger.debug("not in current screen");
                            break;
                        }

                        // The switch waits until 2000 ms after the last loadStreams and is
                        // re-checked when it runs; e.g. a load at 10,000 ms and an event at 10,500
                        // ms give a 1,500 ms delay.
                        if (needsLayoutChange()) {
                            long now = SystemClock.elapsedRealtime();
                            ThreadUtils.postToMainDelayed(2000 + lastRefreshTime - now, new Runnable() {
                                @Override
                                public void run() {
                                    if (needsLayoutChange()) {
                                        switchLayout(resolveLayoutMode(), true, false);
                                    }
                                }
                            });
                        }
                        // This resort and reload run whether or not a layout switch was queued.
                        sortAndLoad(SortAction.IN_CONF_STATUS_SORT, subject, false);
                        loadStreams();
                    }
                    break;
                }
                case TAKE_FLOOR_SORT: {
                    // A muted member's floor request causes no sort here.
                    if (subject.isMuted()) {
                        Logger.debug("tmp cancel delaySortAndLoadStream");
                    } else {
                        sortAndLoad(SortAction.TAKE_FLOOR_SORT, subject, false);
                        loadStreams();
                    }
                }
                break;
                case APPLY_FLOOR_SORT:
                    if (subject.isInConference()) {
                        // Apply-floor sorts run at once through scheduleSort, which also queues a
                        // debounced loadStreams.
                        scheduleSort(SortAction.APPLY_FLOOR_SORT, subject, false);
                    }
                    break;
                case VIDEO_STATUS: {
                    // Video changes reload streams without a resort, and only for an in-conference
                    // member currently among the speakers.
                    if (subject.isInConference() && screen.getSpeakers().contains(subject)) {
                        loadStreams();
                    }
                    break;
                }
            }
        }
    }

    final boolean needsLayoutChange() {
        // Calls resolveLayoutMode, which posts a RoleEvent when pipMode is set, so each check has
        // that side effect.
        return !layoutFixed && resolveLayoutMode() != screen.getStateListener();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceSession.PptSharingEvent event) {
        // With the conference locked and an active speaker, a toast names the sharer and two
        // main-thread tasks follow: a reload, and one that re-reads the lock and either resorts
        // and loads or clears the subscription with null.
        if (conference.isLocked() && conference.getActiveSpeaker() != null) {
            ViewUtils.showToast(conference.getActiveSpeaker().getDisplayName() + " 已经开始共享屏幕");
            reloadStreams();

            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (conference != null && conference.isLocked()) {
                        sortAndLoad(SortAction.RELOAD_SORT, null, false);
                        loadStreams();
                    } else if (conference != null) {
                        screen.setSubscribedItems((Set<StreamQuality>)null);
                    }
                }
            });
        } else {
            reloadStreams();
        }

        // The automatic switch is skipped while AppContext reports the layout locked, or once
        // layoutFixed is set.
        if (!AppContext.isLayoutLocked() && needsLayoutChange()) {
            switchLayout(resolveLayoutMode(), true, false);
        }
    }

    private void reloadStreams() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The conference null check is made when the task runs, not when it is posted.
                if (conference != null) {
                    sortAndLoad(SortAction.RELOAD_SORT, null, false);
                    loadStreams();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceSession.MemberIdsEvent event) {
        if (visible) {
            // Each id naming a known member not yet in conference adds one invite tip; unknown ids
            // add nothing.
            for (Long id : event.getMemberIds()) {
                ConfMember member = conference.getMemberByLongId(id);
                if (member != null && !member.isInConference()) {
                    addTip(false, "正在邀请" + member.getDisplayName() + "入会");
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceSession.ConferenceFlagEvent event) {
        if (visible) {
            Logger.debug(event.getFlag());
            if (event.getFlag()) {
                loadStreams();
            } else {
                // A false flag clears the subscription with a null set, as the PptSharingEvent
                // handler also does.
                screen.setSubscribedItems((Set<StreamQuality>)null);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceFloorManager.ConferenceMessageEvent event) {
        if (visible) {
            String message = event.getMessage();
            ConfTips tip = null;
            // Categories other than these three add nothing; MISS_CALL builds its tip inline to
            // prefix the message and mark it as a missed-call tip.
            switch (event.getCategory()) {
                case COMMON:
                    addTip(false, message);
                    break;
                case ALARM:
                    addTip(true, message);
                    break;
                case MISS_CALL:
                    message = "未接来电,来自" + message;
                    tip = new ConfTips(false, message);
                    tip.setIsMissedCallTip(true);
                    tips.add(tip);
                    tipsAdapter.setTips(tips);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceSession.ConferenceRefreshEvent event) {
        if (visible) {
            updateOnlineCount();
        }
    }


    /**
     * 提示语
     *
     * @param isRed 是否为警告提示
     * @param msg   提示语
     */
    private void addTip(boolean isRed, String msg) {
        // Tips are only appended here; the adapter receives the whole list each time.
        ConfTips tip = new ConfTips(isRed, msg);
        tips.add(tip);
        tipsAdapter.setTips(tips);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both guards matter because setupViews may not have created these: tipsAdapter needs
        // setupViews to run, and sorter also needs a session with a conference.
        if (tipsAdapter != null) {
            tipsAdapter.stopCleanup();
        }
        if (sorter != null) {
            sorter.release();
        }
    }

    public final boolean isScreenLocked(){
        // Returns the session's isConnected result; screen must be non-null.
        return screen.isConnected();
    }

    /**
     * Empty marker posted at the end of every switchLayout call, whether or not the layout
     * fragment changed.
     */
    static final class LayoutChangedEvent {
    }

    /**
     * Carried as the menu dialog's tag so menuItemListener knows which view and member the menu
     * was opened for.
     */
    private static final class MemberMenuTarget {
        MHMemberView memberView;
        ConfMember member;

        private MemberMenuTarget(MHMemberView memberView, ConfMember member) {
            this.memberView = memberView;
            this.member = member;
        }
    }

    /**
     * Guards sortTimer and the pending status-sort flags, which the main thread and the timer
     * thread both touch.
     */
    final Object sortLock = new Object();
    Timer sortTimer = null;
    /**
     * Set by scheduleSort for status sorts and read and cleared by the timer task; statusSortApply
     * holds the apply flag of the latest request.
     */
    private boolean statusSortPending = false;
    private boolean statusSortApply = false;

    /**
     * Builds a new layout fragment only when mode differs from the session's stored mode, then
     * always resorts and posts LayoutChangedEvent. The first layout is added and later ones
     * replace it under their class name as tag; commitAllowingStateLoss doesn't throw when called
     * after state was saved. Needs onCreateView's stored inflater and container and a non-null
     * screen.
     */
    final void switchLayout(Conference.LayoutMode mode, boolean shouldRefresh, boolean fixedLayout) {
        Logger.debug(mode, shouldRefresh);

        if (fixedLayout) {
            layoutFixed = true;
        }

        if (screen.getStateListener() != mode) {

            final BaseConferenceFragment targetLayout;

            switch (mode) {
                case PIP:
                    targetLayout = ConferenceMainLayout_pip.create(this, conference);
                    break;
                case GRID_2X2:
                    // Grid modes arrive only as a stored mode or as the conference's layout mode;
                    // resolveLayoutMode never returns them.
                    targetLayout = ConferenceGridLayout.create(this, 2, 2);
                    break;
                case GRID_3X3:
                    targetLayout = ConferenceGridLayout.create(this, 3, 3);
                    break;
                case GRID_4X4:
                    targetLayout = ConferenceGridLayout.create(this, 4, 4);
                    break;
                case TILE_2:
                    targetLayout = ConferenceMainLayout_2.newInstance(this);
                    break;
                case TILE_3:
                    targetLayout = ConferenceMainLayout_3.create(this);
                    break;
                case SURROUND_6:
                    targetLayout = ConferenceMainLayout_surround6.create(this);
                    break;
                case SURROUND_8:
                    targetLayout = ConferenceMainLayout_surround8.create(this);
                    break;
                case SURROUND_10:
                    targetLayout = ConferenceMainLayout_surround10.create(this);
                    break;
                default:
                    // An unhandled mode throws before the session or the layout field changes.
                    throw new UnsupportedOperationException();
            }

            targetLayout.ensureRootView(inflater, container);

            if (layout == null) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.add(R.id.fragment_container, targetLayout);
                ft.commitAllowingStateLoss();
            } else {
                String tag = targetLayout.getClass().getSimpleName();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, targetLayout, tag);
                ft.commitAllowingStateLoss();
            }

            // The session's mode is stored only after the commit, so a later call with the same
            // mode skips rebuilding.
            screen.setStateListener(mode);
            layout = targetLayout;

            assignLogTags();
        }

        SortAction action = SortAction.RELOAD_SORT;

        // A running session sorts with POLL_SORT instead of RELOAD_SORT; animate true means
        // syncConfState follows any change.
        if (screen.isRunning()) {
            action = SortAction.POLL_SORT;
        }

        sortAndLoad(action, null, true);

        if (shouldRefresh) {
            loadStreams();
        }

        EventBus.getDefault().post(new LayoutChangedEvent());
    }

    /**
     * Maps the member count to a mode: 0–2 TILE_2, 3–6 SURROUND_6, 7–8 SURROUND_8, 9–10
     * SURROUND_10, anything else PIP. A zero count falls back to the stream-info group's count.
     * Example: 7 members give SURROUND_8 and 11 give PIP. pipMode short-circuits to PIP and posts
     * a RoleEvent on each call.
     */
    final Conference.LayoutMode resolveLayoutMode() {
        if (pipMode) {
            EventBus.getDefault().post(new ConferenceManager.RoleEvent());
            return Conference.LayoutMode.PIP;
        }

        int participantCount = conference.getMemberCount();
        if (participantCount == 0) {
            Group sub = conference.getStreamInfo();
            participantCount = sub == null ? 0 : sub.getMemberCount();
        }

        switch (participantCount) {
            case 0:
            case 1:
            case 2:
                return Conference.LayoutMode.TILE_2;
            case 3:
            case 4:
            case 5:
            case 6:
                return Conference.LayoutMode.SURROUND_6;
            case 7:
            case 8:
                return Conference.LayoutMode.SURROUND_8;
            case 9:
            case 10:
                return Conference.LayoutMode.SURROUND_10;
            default:
                return Conference.LayoutMode.PIP;
        }

    }

    @Override
    public final boolean shouldShowTiles() {
        // Tiles show when there is no session, and in every mode except PIP.
        return screen == null || screen.getStateListener() != Conference.LayoutMode.PIP;
    }
}
