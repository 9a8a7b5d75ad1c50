/*
 * Shows a control panel for one running conference, picked by the "conferenceId" extra of the
 * Intent that starts it. onCreate uses that id to fetch a RemoteControl from RemoteControlPool and
 * a session from ConferenceSessionRegistry. It then sets each button's checked state, text and
 * visibility from the Conference and its local member. One click handler either sends a command
 * through the RemoteControl, opens another activity, or sets a result Intent whose "resultType"
 * extra (1 local box, 2 all boxes, 3 layout) tells the caller what was chosen. Two ActionMenu
 * listeners handle the poll interval and layout choices, and an EventBus subscriber closes the
 * panel when its conference disconnects.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.ConfProtocol;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.phonecall.CallDetail;

import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.ConfMember;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActionMenu;
import unnamed.ViewUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import unnamed.ConferenceManager;
import unnamed.RemoteControl;
import unnamed.RemoteControlPool;
import unnamed.ConferenceSession;
import unnamed.ConferenceSessionRegistry;
import unnamed.JsonHelper;

public class MxControlTranslucentActivity extends Activity {
    /**
     * Conference read from conferenceController in onCreate. The button setup, the chair and
     * apply-floor branches and the disconnect check all read it.
     */
    private Conference conferenceInfo;
    /**
     * Every command this panel sends goes through this RemoteControl, fetched from
     * RemoteControlPool with conferenceId as the key.
     */
    private RemoteControl conferenceController;
    /**
     * Session for the same conferenceId. Its current state holds the poll refresh interval:
     * onCreate reads it to check the group-poll box, and switchIntervalListener writes it.
     */
    private ConferenceManager switchController;
    /**
     * Comes from the starting Intent. It is the key for both lookups in onCreate and is passed on
     * to NetworkInfoActivity.
     */
    String conferenceId;
    @BindView(R.id.btn_remote_controlled_count)
    CheckBox btnRemoteControl;
    @BindView(R.id.btn_remote_control_mic)
    CheckBox btnRemoteControlMic;
    @BindView(R.id.btn_remote_control_map)
    CheckBox btnRemoteControlMap;
    @BindView(R.id.btn_remote_control_enable_video)
    CheckBox btnRemoteControlEnableVideo;
    @BindView(R.id.btn_remote_control_net_status)
    CheckBox btnRemoteControlNetStatus;
    @BindView(R.id.btn_remote_control_poll)
    CheckBox btnRemoteControlPoll;
    @BindView(R.id.btn_remote_control_position)
    CheckBox btnRemoteControlPosition;

    @BindView(R.id.btn_remote_control_video)
    CheckBox btnRemoteControlVideo;
    @BindView(R.id.btn_remote_control_live)
    CheckBox btnRemoteControlLiveVideo;

    @BindView(R.id.btn_cc_enable_video)
    CheckBox btnCcEnableVideo;
    @BindView(R.id.btn_cc_chair_control)
    CheckBox btnCcChairControl;
    @BindView(R.id.btn_cc_apply_floor)
    CheckBox btnCcApplyFloor;
    @BindView(R.id.btn_call_not_in_conf)
    CheckBox btnCallNotInConf;
    @BindView(R.id.btn_cc_control_map)
    CheckBox btnCcControlMap;
    @BindView(R.id.btn_cc_control_group_poll)
    CheckBox btnCcControlGroupPoll;
    @BindView(R.id.btn_set_layout)
    CheckBox btnSetLayout;
    @BindView(R.id.btn_control_local_box)
    CheckBox btnControlLocalBox;
    @BindView(R.id.btn_control_all_box)
    CheckBox btnControlAllBox;
    /**
     * Container that is shown or hidden together with btnControlLocalBox, depending on whether the
     * controller has a controlled member.
     */
    @BindView(R.id.fl_control_local_box)
    View flControlLocalBox;

    /**
     * For each poll entry of the conference owner's group, builds a list of numbers and sends a
     * poll list: the entry's own interval when checked, interval 0 when unchecked. After that it
     * sets the locked flag, updates the text and closes the panel.
     */
    CompoundButton.OnCheckedChangeListener groupPollListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // If no group matches the owner id, nothing is sent. The code still reaches the lock
            // update and finish below.
            Group group = Group.findGroupById(conferenceController.getConference().getOwnerId());
            if (group != null) {
                List<CallDetail> pollCallDetails = group.getPolls();
                if (pollCallDetails != null && pollCallDetails.size() > 0) {
                    for (CallDetail callDetail : pollCallDetails
                            ) {
                        // The list is rebuilt for each entry. A missing or empty lookup key leaves
                        // it empty, and the empty list is still sent.
                        List<Long> numbers = new ArrayList<>();
                        if(!TextUtils.isEmpty(callDetail.getLookupKey())) {
                            JsonArray paramList = JsonHelper.parseArray(callDetail.getLookupKey());
                            if( paramList != null && paramList.size() > 0 ) {
                                for (JsonElement item : paramList) {
                                    // toString gives the element's JSON text, so the array
                                    // [1001,1002] adds 1001 and 1002. An element whose text is not
                                    // a plain integer makes Long.valueOf throw
                                    // NumberFormatException.
                                    numbers.add(Long.valueOf(item.toString()));
                                }
                            }
                        }

                        if (isChecked) {
                            // The entry's date is the first argument, its direction is decoded as
                            // the layout mode and its duration as the refresh interval. Each entry
                            // sends and shows a toast, so a group with three poll entries shows
                            // three toasts.
                            conferenceController.sendPollList(callDetail.getDate(), Conference.LayoutMode.fromValue(callDetail.getDirection()), Conference.RefreshInterval.fromValue(callDetail.getDuration()), numbers);
                            ViewUtils.showToast("分组轮播成功");
                        } else {
                            //关闭轮播也需要重新分配轮播
                            conferenceController.sendPollList(callDetail.getDate(), Conference.LayoutMode.fromValue(callDetail.getDirection()), Conference.RefreshInterval.fromValue(0), numbers);
                            ViewUtils.showToast("关闭轮播成功");
                        }
                    }
                }
            }
            // Runs whether or not any poll list was sent, so the locked flag always follows the
            // box.
            conferenceInfo.setLocked(isChecked);
            btnCcControlGroupPoll.setText(btnCcControlGroupPoll.isChecked() ? "关闭轮播" : "分组轮播");
            // The panel closes after every toggle of the poll box.
            finish();
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_multi_remote_control);

        conferenceId = getIntent().getStringExtra("conferenceId");
        // Registered before the early-return check below. onDestroy still runs after finish() and
        // unregisters it.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);

        // Both lookups use the same conferenceId key, so the controller and the session describe
        // the same conference.
        conferenceController = RemoteControlPool.get(conferenceId);
        switchController = ConferenceSessionRegistry.getInstance().getSession(conferenceId);

        conferenceInfo = conferenceController.getConference();

        // A missing id extra or a controller with no conference closes the activity before any
        // view is set up.
        if (conferenceId == null || conferenceInfo == null) {
            finish();
            return;
        }

        // Hidden for live conferences and for anyone who is not chairman. For example, the
        // chairman of a conference that is not live sees it.
        btnCcChairControl.setVisibility( conferenceInfo.isLive() ||! conferenceInfo.isSelfChairman() ? View.GONE : View.VISIBLE);
        btnCcChairControl.setChecked(conferenceInfo.isChairControl());
        // Checked whenever the session interval is anything other than TYPE_NO. groupPollListener
        // is only attached at the end of onCreate, so this setChecked sends nothing.
        btnCcControlGroupPoll.setChecked(switchController.getCurrentState() != Conference.RefreshInterval.TYPE_NO);
        btnCcChairControl.setText(btnCcChairControl.isChecked() ? "自由发言" : "控制发言");

        // 判断 本端 是否开启摄像头
        ConfMember conferenceInfoMySelf = conferenceInfo.getLocalMember();
        // Checked only when a local member exists, has video and has it switched on.
        btnCcEnableVideo.setChecked(conferenceInfoMySelf != null && conferenceInfoMySelf.hasVideo() && conferenceInfoMySelf.isVideoOn());
        btnCcEnableVideo.setText(btnCcEnableVideo.isChecked() ? "关闭视频" : "打开视频");

        // 开启了控制发言  且 本端不在麦上
        ViewUtils.setVisible(btnCcApplyFloor, conferenceInfoMySelf != null && conferenceInfo.isChairControl() &&! conferenceInfo.isSelfChairman() && conferenceInfoMySelf.isMuted() );
        // 举手了
        btnCcApplyFloor.setChecked(conferenceInfoMySelf != null && conferenceInfoMySelf.isHandRaised());
        btnCcApplyFloor.setText(btnCcApplyFloor.isChecked() ? "取消申请" : "申请发言");
        ViewUtils.setVisible(btnCallNotInConf, ( ! conferenceInfo.isLive() && conferenceInfo.isSelfChairman() ));   //呼叫全员的权限和全员控制通知的权限一样

        // When a member is being controlled, the local-box button is shown checked and the all-box
        // button is disabled. Otherwise both local-box views are hidden.
        if (conferenceController.getControlledMember() != null){
            flControlLocalBox.setVisibility(View.VISIBLE);
            btnControlLocalBox.setVisibility(View.VISIBLE);
            btnControlLocalBox.setChecked(true);
            btnControlLocalBox.setText(R.string.remote_control);
            btnControlAllBox.setEnabled(false);
        }else {
            btnControlLocalBox.setVisibility(View.GONE);
            flControlLocalBox.setVisibility(View.GONE);
        }
        // Runs after the block above and sets enabled explicitly in both branches. So when
        // controlling all, the local-box button ends up disabled even if it was just shown.
        if ( conferenceController.isControllingAll() ){
            btnControlAllBox.setChecked(true);
            btnControlAllBox.setText(R.string.remote_control);
            btnControlLocalBox.setEnabled(false);
        }else {
            btnControlAllBox.setChecked(false);
            btnControlAllBox.setText(R.string.remote_control_all);
            btnControlLocalBox.setEnabled(true);
        }

        //分组轮播权限
        btnCcControlGroupPoll.setText(btnCcControlGroupPoll.isChecked() ? "关闭轮播" : "分组轮播");
        // Attached last so that none of the setChecked calls above fire the send logic.
        btnCcControlGroupPoll.setOnCheckedChangeListener(groupPollListener);
    }

    @OnClick( { R.id.btn_cc_control_map, R.id.btn_remote_controlled_count, R.id.btn_remote_control_mic, R.id.btn_remote_control_map, R.id.btn_remote_control_enable_video, R.id.btn_remote_control_net_status, R.id.btn_remote_control_poll, R.id.btn_remote_control_position, R.id.btn_remote_control_video, R.id.btn_remote_control_live, R.id.btn_cc_enable_video, R.id.btn_cc_chair_control, R.id.btn_cc_apply_floor, R.id.btn_call_not_in_conf, R.id.btn_set_layout_new, R.id.btn_dismiss, R.id.btn_control_local_box, R.id.btn_control_all_box, R.id.btn_set_layout } )
    public void onClick( View view ) {
        // The panel closes by default. Branches that send a local control command clear this flag
        // to stay open. Branches that return skip the check entirely and keep the panel open.
        boolean needDismiss = true;
        switch (view.getId())
        {
            // 地图控制
            case R.id.btn_remote_control_map:
                conferenceController.sendLocalControl(ConfProtocol.Command.SHOW_MAP);
                needDismiss = false;
                break;
            // 设置网络状态
            case R.id.btn_remote_control_net_status:
                conferenceController.sendLocalControl(ConfProtocol.Command.NETWORK_STATUS);
                needDismiss = false;
                break;
            // 远程镜头控制
            case R.id.btn_remote_controlled_count:
                // The remote activity opens only when a member is being controlled. The panel
                // closes either way.
                if (conferenceController.getControlledMember() != null) {
                    Intent intent = new Intent(this, MxRemoteActivity.class);
                    intent.putExtra("contact_id", conferenceController.getControlledMember().getContactId());
                    intent.putExtra("scaned_box",false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            // 会议录制
            case R.id.btn_remote_control_video:
                conferenceController.sendLocalControl(ConfProtocol.Command.CONF_RECORD);
                needDismiss = false;
                break;
            // 开启或关闭视频直播
            case R.id.btn_remote_control_live:
                conferenceController.sendLocalControl(ConfProtocol.Command.CONF_LIVE);
                needDismiss = false;
                break;
            // 静音或者开启麦克风
            case R.id.btn_remote_control_mic:
                conferenceController.sendLocalControl(ConfProtocol.Command.MUTE_MIC);
                needDismiss = false;
                break;
            // 开启/关闭摄像头
            case R.id.btn_remote_control_enable_video:
                conferenceController.sendLocalControl(ConfProtocol.Command.ENABLE_VIDEO);
                needDismiss = false;
                break;
            // Opens the PTZ screen for the controlled member's contact id, then the panel closes.
            case R.id.btn_remote_control_position: {
                //远程ptz
                Intent intent =new Intent(this,MxRemotePTZActivity.class);
                intent.putExtra("contact_id",conferenceController.getControlledMember().getContactId());
                startActivity(intent);
                break;
            }
            //远程分组轮播
            case  R.id.btn_remote_control_poll:
                // Returns without finishing so the menu can be used. switchIntervalListener
                // handles the choice.
                ActionMenu actionMenu = new ActionMenu(this, R.style.run_poll_selecter_base);
                actionMenu.setItemListener(switchIntervalListener);
                actionMenu.show();
                return;
            case R.id.btn_cc_enable_video : {
                // CheckBox toggles itself before the click listener runs, so this holds the new
                // state.
                boolean enable = btnCcEnableVideo.isChecked();
                conferenceController.setSpeakRight(enable);
                break;
            }

            case R.id.btn_cc_chair_control:
                // Only the chairman sends muteAll with the box's new state. For anyone else the
                // panel just closes.
                if( conferenceInfo.isSelfChairman() ) {
                    conferenceController.muteAll(btnCcChairControl.isChecked());
                }
                break;

            // Checked with the hand already raised, or while not muted, shows a toast. Checked
            // while muted sends setConfMuted(true). Unchecked sends setConfMuted(false) only if
            // the hand is raised. With no local member nothing is sent.
            case R.id.btn_cc_apply_floor: {
                boolean isChecked = btnCcApplyFloor.isChecked();
                ConfMember member = conferenceInfo.getLocalMember();
                if(null != member) {
                    if(isChecked) {
                        if(member.isHandRaised()) {
                            ViewUtils.showToast("已申请发言，待主席同意");
                        } else if( ! member.isMuted() ) {
                            ViewUtils.showToast("您未被静音，可直接发言，无需申请");
                        } else {
                            conferenceController.setConfMuted(true);
                        }
                    } else {
                        if(member.isHandRaised()) {
                            conferenceController.setConfMuted(false);
                        }
                    }
                }

                break;
            }

            case R.id.btn_call_not_in_conf:
                conferenceController.callAll();
                break;

            case R.id.btn_set_layout :
                // Returns so the panel stays open under the menu. videoModeListener sets the
                // result and finishes.
                ActionMenu menu = new ActionMenu(this, R.style.run_video_mode_selecter_base);
                menu.setItemListener(videoModeListener);
                menu.setTitle("请选择视频模式");
                menu.show();
                return;
            // 地图围栏
            case R.id.btn_cc_control_map:
                // Passes the conference title as "cid", the owner id as "gid" and type 2. Returns
                // without finishing, so the panel stays open beneath the map.
                Intent fenceIntent = new Intent(this, FenceMapActivity.class);
                fenceIntent.putExtra("cid", conferenceController.getConference().getTitle());
                fenceIntent.putExtra("gid", conferenceController.getConference().getOwnerId());
                fenceIntent.putExtra("type", 2);
                startActivity(fenceIntent);
                return;
            // Result type 1. isControl reads the box after its toggle, and hiding the button does
            // not change the checked state.
            case R.id.btn_control_local_box:    //控制本盒
                btnControlLocalBox.setVisibility(View.GONE);
                Intent intent2 = new Intent();
                intent2.putExtra("resultType",1);
                intent2.putExtra("isControl",btnControlLocalBox.isChecked());
                setResult(RESULT_OK,intent2);
                break;
            // Result type 2, with the all-box toggled state as isControl.
            case R.id.btn_control_all_box: {    //控制会场
                Intent intent3  = new Intent();
                intent3.putExtra("resultType",2);
                intent3.putExtra("isControl",btnControlAllBox.isChecked());
                setResult(RESULT_OK,intent3);
                break;
            }
            // Passes on screen_type (default 3) and detail_currentPage (default 0) from the Intent
            // that opened this panel.
            case R.id.btn_set_layout_new: {
                Intent intent  = getIntent();
                Intent intent3  = new Intent();
                intent3.setClass(this,NetworkInfoActivity.class);
                intent3.putExtra("screen_type",intent.getIntExtra("screen_type",3));
                intent3.putExtra("conferenceId",conferenceId);
                intent3.putExtra("detail_currentPage",intent.getIntExtra("detail_currentPage",0));
                startActivity(intent3);
                break;
            }
            // Sets no result or command; needDismiss is still true, so the panel just closes.
            case R.id.btn_dismiss:
                break;
            default:
                needDismiss = true;
                break;
        }

        if( needDismiss ) {
            finish();
        }
    }

    /**
     * Maps the chosen menu item to a refresh interval stored in the session. It does not call
     * finish, so the panel stays open after a choice.
     */
    ActionMenu.ItemListener switchIntervalListener = new ActionMenu.ItemListener() {

        @Override
        public void onItemSelected( MenuItem item, Object data ) {
            switch( item.getItemId() ) {

                case R.id.item_switch_interval_none:
                    switchController.setCurrentState(Conference.RefreshInterval.TYPE_NO);
                    break;

                case R.id.item_switch_interval_10s:
                    switchController.setCurrentState(Conference.RefreshInterval.TYPE_10S);
                    break;

                case R.id.item_switch_interval_30s:
                    switchController.setCurrentState(Conference.RefreshInterval.TYPE_30S);
                    break;

                case R.id.item_switch_interval_60s:
                    switchController.setCurrentState(Conference.RefreshInterval.TYPE_60S);
                    break;

                case R.id.item_switch_interval_180s:
                    switchController.setCurrentState(Conference.RefreshInterval.TYPE_180S);
                    break;

            }

            // Called after every selection, including items that match no case and leave the state
            // unchanged.
            conferenceController.syncConfState();

        }

    };

    /**
     * Each item returns resultType 3 with the layout's integer value. An item that matches no case
     * sets no result, so the caller gets whatever result was set before, or RESULT_CANCELED if
     * none was set.
     */
    ActionMenu.ItemListener videoModeListener = new ActionMenu.ItemListener() {

        @Override
        public void onItemSelected(MenuItem item, Object data) {
            switch (item.getItemId()) {

                case R.id.item_video_mode_patch: {
                    Intent intent =new Intent();
                    intent.putExtra("resultType",3);
                    intent.putExtra("layout",Conference.LayoutMode.PIP.getValue());
                    setResult(RESULT_OK,intent);
                    break;
                }

                case R.id.item_video_mode_2: {
                    Intent intent =new Intent();
                    intent.putExtra("resultType",3);
                    intent.putExtra("layout",Conference.LayoutMode.TILE_2.getValue());
                    setResult(RESULT_OK,intent);
                    break;
                }

                case R.id.item_video_mode_3: {
                    Intent intent =new Intent();
                    intent.putExtra("resultType",3);
                    intent.putExtra("layout",Conference.LayoutMode.TILE_3.getValue());
                    setResult(RESULT_OK,intent);
                    break;
                }

                case R.id.item_video_mode_2x2: {
                    Intent intent =new Intent();
                    intent.putExtra("resultType",3);
                    intent.putExtra("layout",Conference.LayoutMode.GRID_2X2.getValue());
                    setResult(RESULT_OK,intent);
                    break;
                }

                case R.id.item_video_mode_2p6: {
                    Intent intent =new Intent();
                    intent.putExtra("resultType",3);
                    intent.putExtra("layout",Conference.LayoutMode.SURROUND_6.getValue());
                    setResult(RESULT_OK,intent);
                    break;
                }

                case R.id.item_video_mode_2p8: {
                    Intent intent =new Intent();
                    intent.putExtra("resultType",3);
                    intent.putExtra("layout",Conference.LayoutMode.SURROUND_8.getValue());
                    setResult(RESULT_OK,intent);
                    break;
                }

                case R.id.item_video_mode_3x3: {
                    Intent intent =new Intent();
                    intent.putExtra("resultType",3);
                    intent.putExtra("layout",Conference.LayoutMode.GRID_3X3.getValue());
                    setResult(RESULT_OK,intent);
                    break;
                }

                case R.id.item_video_mode_2p10: {
                    Intent intent =new Intent();
                    intent.putExtra("resultType",3);
                    intent.putExtra("layout",Conference.LayoutMode.SURROUND_10.getValue());
                    setResult(RESULT_OK,intent);
                    break;
                }

                case R.id.item_video_mode_4x4: {
                    Intent intent =new Intent();
                    intent.putExtra("resultType",3);
                    intent.putExtra("layout",Conference.LayoutMode.GRID_4X4.getValue());
                    setResult(RESULT_OK,intent);
                    break;
                }
            }

            // The panel closes after any layout selection.
            finish();
        }

    };

    /**
     * Delivered on the main thread, so finish() runs on the UI thread. The conference title is
     * compared with the event's conference id, so disconnects of other conferences are ignored.
     */
    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onMessageEvent( ConferenceSession.ConferenceDisconnectedEvent event) {
        if( conferenceInfo != null && conferenceInfo.getTitle().equals( event.getConferenceId() ) ) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, including when onCreate finished early.
        EventBus.getDefault().unregister(this);
    }
}
