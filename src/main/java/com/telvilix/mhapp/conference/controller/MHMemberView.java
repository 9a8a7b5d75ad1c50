/*
 * A conference member tile: a FrameLayout that inflates item_member, binds its children with
 * ButterKnife and shows one member's name, chairman badge, avatar, lock, mute and floor-request
 * icons, inviting animation, video-state text and a lazily inflated video surface. setConfMember
 * gets a ConferenceUserState controller from ConferenceProvider, registers a main-thread listener
 * on it and binds it to the member, conference and current priority level. Each model change, and
 * each attach to a window, runs refreshContactInfo, which rebuilds every indicator from that
 * model. The video-state label shows the highest-priority MemberStatus gathered in a TreeSet, and
 * dispatchDraw outlines the top container in a colour and width that depend on selection.
 */
package com.telvilix.mhapp.conference.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.phonecall.Contact;

import com.telvilix.mhsdk.conf.ConfMember;
import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.MHAppSurfaceView;
import com.telvilix.mhsdk.conf.StreamQuality;
import com.telvilix.mhsdk.conf.VideoConfig;

import java.util.Iterator;
import java.util.TreeSet;

import junit.framework.Assert;

import unnamed.AppContext;
import unnamed.BatchReceiver;
import unnamed.CommonUtils;
import unnamed.ConferenceProvider;
import unnamed.ConferenceUserState;
import unnamed.DisplayUtils;
import unnamed.Logger;
import unnamed.MapChangeInfo;
import unnamed.Registrar;
import unnamed.ThreadMode2;
import unnamed.ThreadUtils;

public class MHMemberView extends FrameLayout {

    /**
     * Border width in pixels used while selected; unselected tiles use padding as the width
     * instead.
     */
    private static int selectedStrokeWidth = DisplayUtils.dipToPx(0.5f);
    /**
     * Shared by every tile, so dispatchDraw sets its colour and width on every draw rather than
     * relying on values left by another tile.
     */
    protected static final Paint strokePaint = new Paint();

    static {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
    }

    /**
     * Stream priority this tile asks for: passed to bindSession, used to decide whether HD is
     * needed, and PPT forces the video surface on. Starts at LOW.
     */
    private StreamQuality.Priority level=StreamQuality.Priority.LOW;

    /**
     * Stays null until getSurfaceView inflates the stub.
     */
    MHAppSurfaceView surfaceView;
    @BindView(R.id.stub_surfaceView)
    ViewStub stub_surfaceView;
    @BindView(R.id.layout_top_container)
    FrameLayout layoutTopContainer;

    @BindView(R.id.avatar)
    ImageView avatarView;
    @BindView(R.id.chairman)
    TextView chairmanView;
    @BindView(R.id.name)
    TextView nameView;
    @BindView(R.id.lock_indicator)
    protected ImageView lockIndicator;

    @BindView(R.id.invite_hint_container)
    ViewGroup invitingContainer;
    @BindView(R.id.invite_hint_dots)
    ImageView invitingDots;
    @BindView(R.id.tv_member_item_video_state)
    TextView tv_VideoState;
    /** 视频是否关闭 */
    @BindView(R.id.iv_video_off_indicator)
    ImageView ivVideoOffIndicator;
    @BindView(R.id.iv_apply_floor_container)
    protected View ivApplyFloorContainer;
    @BindView(R.id.iv_apply_floor)
    protected ImageView applyFloorView;
    //底部容器
    @BindView(R.id.layout_bottom_info_container)
    protected ViewGroup layoutBottomInfoContainer;
    //静音图标
    @BindView(R.id.iv_conf_mute)
    protected ImageView ivConfMute;
    @BindView(R.id.iv_muted_mic)
    protected ImageView ivMutedMic;
    /**
     * Controller for the member currently shown; null means no member, and every update method
     * then hides its indicator.
     */
    protected ConferenceUserState memberModel;

    protected int padding;
    /**
     * When true and no member is bound, updateAvatar shows the default contact icon instead of
     * clearing the avatar.
     */
    private boolean placeholderAvatar;

    /**
     * Registered on memberModel for main-thread delivery; every map change re-runs the whole
     * refresh, while clears are ignored.
     */
    BatchReceiver<ConferenceUserState> modelListener = new BatchReceiver<ConferenceUserState>() {
        @Override
        public void onMapChanged(Registrar registrar, MapChangeInfo changeInfo) {
            refreshContactInfo();
        }

        @Override
        public void onCleared() {

        }
    };

    /**
     * The layout must be inflated before ButterKnife.bind so the bound ids exist, and initView
     * runs after binding because setupPadding uses layoutTopContainer.
     */
    public MHMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(getContext());

        ButterKnife.bind(this);

        initView();
        setKeepScreenOn(true);

    }

    /**
     * 布局
     */
    protected void initLayout(Context context){
        LayoutInflater.from(context).inflate(R.layout.item_member, this);
    }
    protected void initView(){
        setupPadding();
    }
    /**
     * The tag is stored only when it differs; getDebugTag prints it together with the bound member
     * in log lines.
     */
    public void setLogTag(String tag) {
        if (!CommonUtils.isEqual(tag, (String) getTag(R.id.TAG_LOG_TAG))) {
            setTag(R.id.TAG_LOG_TAG, tag);
        }
    }
    private String getDebugTag(){
        return String.format("%s(%s)",getTag(R.id.TAG_LOG_TAG),getMember());
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshing on attach picks up any member state that changed while the view was detached.
        postRefresh();
    }

    protected void setupPadding() {
        // One pixel of padding leaves room for the unselected border, which dispatchDraw draws
        // with this same width.
        padding = 1;
        layoutTopContainer .setPadding(padding,padding,padding,padding);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The border is drawn after the children so that it sits on top of the video surface.
        super.dispatchDraw(canvas);
        Rect rc = getContainerRect();
        strokePaint.setColor(isSelected()?
                getResources().getColor(android.R.color.holo_orange_dark):
                Color.parseColor("#dddddd"));
        // Example: unselected, container 100x80 at (0,0), width 1: the rect is inset to
        // (1,1,99,79) and stroked in #dddddd.
        final int strokeWidth = isSelected() ? selectedStrokeWidth : padding;
        // A stroke width of 0 makes Paint draw a hairline, so nothing is drawn in that case.
        if (strokeWidth != 0) {
            strokePaint.setStrokeWidth(strokeWidth);
            rc.inset(strokeWidth, strokeWidth);
            canvas.drawRect(rc, strokePaint);
        }
    }

    /**
     * Container size shifted by its left and top gives its bounds in this view's coordinates.
     */
    protected Rect getContainerRect() {
        View container = layoutTopContainer;
        Rect rc = new Rect(0, 0, container.getWidth(), container.getHeight());
        rc.offset(container.getLeft(), container.getTop());
        return rc;
    }

    /**
     * Only stores the value; it reaches the model at the next setConfMember, which rebinds when
     * the model's getParticipant() differs from level.
     */
    public void setLevel(StreamQuality.Priority level) {
        this.level = level;
    }

    public final StreamQuality.Priority getLevel(){
        return level;
    }

    /**
     * A null member or conference detaches the listener, drops the model and refreshes to clear
     * the tile; with no model already bound it does nothing.
     */
    public void setConfMember(ConfMember member,Conference conference) {
        if(member==null || conference==null){
            if (memberModel != null) {
                memberModel.unregister(modelListener);
                memberModel = null;
                postRefresh();
            }
            return;
        }
        // A new controller is created when none exists, when the member differs by identity, or
        // when the model's getParticipant() differs from level; otherwise the existing model is
        // kept and only a refresh runs.
        if (memberModel == null || (memberModel.getCall() != member || memberModel.getParticipant() != level)) {
            if (memberModel != null) {
                // The old model is unregistered first so its changes no longer redraw this tile.
                memberModel.unregister(modelListener);
            }
            ConferenceProvider.getInstance();
            //创建成员的状态model，也是一个成员监听对象
            memberModel = ConferenceProvider.createController();
            memberModel.register(modelListener, ThreadMode2.MAIN,100);

            memberModel.bindSession(member,conference,level);

            Logger.debug("setConfMember：member=", member, ",level=", level,",conf=", conference);

        }
        // Reached on every non-null path, including the one where the model is reused.
        postRefresh();
    }
    public final ConfMember getMember(){
        return memberModel!=null?memberModel.getCall():null;
    }

    /**
     * Expects exactly one child, the inflated item_member root, and the Assert fails otherwise;
     * both GONE and INVISIBLE hide that child as GONE.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // 同步唯一子视图的显示状态
        Assert.assertTrue(getChildCount() == 1);
        View childView = getChildAt(0);
        if (visibility == GONE || visibility == INVISIBLE) {
            childView.setVisibility(GONE);
        } else{
            childView.setVisibility(VISIBLE);
        }
    }

    /**
     * The first call inflates the stub and nulls the reference, so the stub is inflated at most
     * once and later calls return the cached surface.
     */
    public final MHAppSurfaceView getSurfaceView() {
        if (stub_surfaceView != null) {
            stub_surfaceView.inflate();
            stub_surfaceView = null;
            surfaceView = (MHAppSurfaceView) findViewById(R.id.surface_view);
        }
        return surfaceView;
    }

    /**
     * 设置视频是否显示
     *
     * @param show true:显示视频; false:不显示视频
     */
    protected final void showSurfaceView(boolean show) {
        Logger.debug(getDebugTag(), "||showSurfaceView=", show);
        // Hiding before the surface exists is skipped, so the stub is never inflated just to hide
        // it; showing always inflates it if needed.
        if (surfaceView == null && !show) {
            Logger.debug("showSurfaceView has not initialed yet");
        } else {
            getSurfaceView().setVisibility(show ? VISIBLE : GONE);
            // The avatar becomes INVISIBLE rather than GONE while video shows, so it keeps its
            // layout space.
            avatarView.setVisibility(show ? INVISIBLE : VISIBLE);
        }
    }

    /**
     * 显示邀请动画
     */
    private void showInvitingAnimation(boolean show) {
        // Acts only when the requested state differs from the container's current visibility, so
        // repeated refreshes don't restart the animation.
        if (show != (invitingContainer.getVisibility() == VISIBLE)) {
            Logger.debug("showInvitingAnimation:", getDebugTag(), show);
            if (show) {
                invitingContainer.setVisibility(VISIBLE);
                // Each start loads the animation drawable from resources and starts it; stopping
                // halts whatever AnimationDrawable is on the dots.
                AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.inviting_animation_2);
                invitingDots.setImageDrawable(drawable);
                drawable.start();
            } else {
                Drawable d = invitingDots.getDrawable();
                if (d != null && d instanceof AnimationDrawable) {
                    ((AnimationDrawable) d).stop();
                }
                invitingContainer.setVisibility(GONE);
            }
        }
    }

    /**
     * 在主线程刷新
     */
    private void postRefresh() {
        // Refresh can be requested from any thread, but the view updates run on the main thread.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                refreshContactInfo();
            }
        });
    }
    /**
     * 刷新成员状态
     */
    protected void refreshContactInfo() {
        // Each indicator is derived independently from memberModel, and a null model hides all of
        // them while updateAvatar decides the avatar.
        Logger.debug("refreshContactInfo： ",getDebugTag(),"|————:" ,"model=", memberModel);
        //主持人
        if (memberModel != null) {
            boolean chairman = memberModel.getRole() == ConferenceUserState.ConferenceRole.ChairMan;
            if(chairman){
                chairmanView.setVisibility(VISIBLE);
            }else{
                chairmanView.setVisibility(GONE);
            }
        } else {
            chairmanView.setVisibility(GONE);
        }
        //名字
        if (memberModel != null) {
            String name = memberModel.getDisplayName();
            nameView.setText(name);
            nameView.setVisibility(VISIBLE);
        } else {
            nameView.setVisibility(GONE);
        }
        updateAvatar();
        updateLockIndicator();
        //静音图标，是否是静音
        if (memberModel != null) {
            ivMutedMic.setVisibility(memberModel.isMicMuted() ? VISIBLE : GONE);
        } else {
            ivMutedMic.setVisibility(GONE);
        }
        updateMuteIcon();
        // 申请状态图标
        boolean applyFloor = memberModel != null && memberModel.isApplyFloor();
        if (applyFloor) {
            applyFloorView.setVisibility(View.VISIBLE);
        } else {
            applyFloorView.setVisibility(View.GONE);
        }
        updateVideoState();
        //等待动画
        if (memberModel != null) {
            // The dots animate only while the call status is INVITING.
            boolean showInviting = memberModel.getCallStatus() ==  ConfMember.MemberStatus.INVITING;
            showInvitingAnimation(showInviting);
        } else {
            showInvitingAnimation(false);
        }
        updateVideoOffIndicator();

        updateVideoSurface();
    }

    /**
     * Video shows when the stream is RUNNING, the member is IN_CONF and isVideoOk holds; PPT level
     * shows it in every case, even with no model. Example: level HIGH with the stream LOADING
     * keeps the surface hidden and the avatar visible.
     */
    protected void updateVideoSurface() {
        // 是否显示视频
        boolean showSurface = memberModel != null
                && memberModel.getStreamStatus() == ConferenceUserState.ConferenceRunState.RUNNING
                && memberModel.getCallStatus() == ConfMember.MemberStatus.IN_CONF
                // 只有有视频能力或是共享人员，才显示视频
                && (memberModel.isVideoOk());
        if (level == StreamQuality.Priority.PPT) {
            showSurfaceView(true);
        } else {
            showSurfaceView(showSurface);
        }
    }

    protected final void setPlaceholderAvatar(boolean enable) {
        placeholderAvatar = enable;
    }

    /**
     * The contact is looked up by the member's session id; with no contact found the avatar image
     * is cleared.
     */
    protected void updateAvatar() {
        if (placeholderAvatar && memberModel == null) {
            avatarView.setImageResource(R.drawable.contact_default_icon);
        } else {
            ConfMember member = memberModel != null ? memberModel.getCall():null;
            Contact contact = member != null ? Contact.findById(member.getSessionId()) : null;
            if (contact == null) {
                avatarView.setImageBitmap(null);
            }else
                contact.showAvatar(true, avatarView);
        }
    }

    /**
     * 设置显示成员的锁定状态
     */
    protected void updateLockIndicator() {
        if(memberModel!=null){
            lockIndicator.setVisibility(memberModel.isLocked()?VISIBLE:GONE);
        }else{
            lockIndicator.setVisibility(GONE);

        }
    }

    /**
     * 设置显示成员的静音状态
     */
    protected void updateMuteIcon() {
        if(memberModel!=null){
            // Muted, talking and silent each get their own icon; any other speak status hides the
            // icon.
            switch (memberModel.getSpeakStatus()) {
                case IS_MUTED :
                    ivConfMute.setImageResource(R.drawable.voloff);
                    ivConfMute.setVisibility(View.VISIBLE);
                    break;

                case IS_TALKING:
                    ivConfMute.setImageResource(R.drawable.volon);
                    ivConfMute.setVisibility(View.VISIBLE);
                    break;

                case IS_SILENT:
                    ivConfMute.setImageResource(R.drawable.volalone);
                    ivConfMute.setVisibility(View.VISIBLE);
                    break;
                default:
                    ivConfMute.setVisibility(GONE);
                    break;
            }
        }else{
            ivConfMute.setVisibility(GONE);
        }
    }

    /**
     * 根据成员状态判定视频是否显示
     */
    protected void updateVideoOffIndicator() {
        // The video-off icon appears only for an in-conference member whose video is turned off.
        if (memberModel != null && memberModel.getCallStatus() == ConfMember.MemberStatus.IN_CONF) {
            ivVideoOffIndicator.setVisibility(memberModel.isVideoTurnedOn() ? GONE : VISIBLE);
        } else {
            ivVideoOffIndicator.setVisibility(GONE);
        }
    }

    /**
     * 根据成员状态判定视频在没显示时应显示的文字信息
     */
    protected void updateVideoState() {
        // Every applicable status is collected into statusSet, conflicts are removed, and the
        // first element, the lowest code, decides the text. Example: a member not in the
        // conference (1) with no camera (4) gives {1,4}, so NOT_IN_CONF is chosen.
        ConferenceUserState localModel=memberModel;
        if(localModel==null){
            tv_VideoState.setVisibility(View.GONE);
            return;
        }
        // The set is reused, so it is cleared so that no status from the previous refresh lingers.
        statusSet.clear();

        //成员状态信息
        if (localModel != null) {
            if (localModel.getStreamStatus() == ConferenceUserState.ConferenceRunState.LOADING) {
                statusSet.add(STATUS_LOADING);
            }
            //网络
            if (localModel.isLocalNetBad()) {
                statusSet.add(STATUS_NET_BAD_LOCAL);
            }
            // HD is needed for HIGH or PPT; QCIF or CIF counts as SD. Either an HD need met with
            // SD video, or a high remote loss rate, marks the quality as bad.
            boolean needHD = level == StreamQuality.Priority.HIGH || level == StreamQuality.Priority.PPT;
            boolean isSD = localModel.getVideoSize() == VideoConfig.VideoResolution.QCIF ||
                    localModel.getVideoSize() == VideoConfig.VideoResolution.CIF;
            boolean isRibbon = localModel.isRemoteLoserateHigh();
            if ((needHD && isSD) || isRibbon) {
                statusSet.add(STATUS_VIDEO_QUALITY_BAD);
            }
            // Video turned on but not usable counts as missing video ability, except at PPT level.
            if (!localModel.isVideoOk() && localModel.isVideoTurnedOn() && level!=StreamQuality.Priority.PPT) {
                statusSet.add(STATUS_NO_VIDEO_ABILITY);
            }
            if (localModel.getCallStatus()!=ConfMember.MemberStatus.IN_CONF) {
                statusSet.add(STATUS_NOT_IN_CONF);
            }
            if (!localModel.isCameraExists()) {
                statusSet.add(STATUS_NO_CAMERA);
            }
            if(!localModel.isVideoTurnedOn()) {
                statusSet.add(STATUS_VIDEO_TURNED_OFF);
            }
            ConfMember member = localModel.getCall();
            // The local member always adds the control status, code 2.
            if (member != null && member.isSelf()) {
                statusSet.add(STATUS_IN_CONTROL_MODEL);
            }
        }
        removeConflictingStatuses();
        MemberStatus status = null;
        // Iteration over the TreeSet starts at the smallest code, so the first item is the highest
        // priority.
        for (MemberStatus item : statusSet) {
            status = item;
            break;
        }
        Logger.debug(getDebugTag(),"||" ,statusSet, "||", status);
        if (status != null) {
            // With the member's camera on, the text stays empty; otherwise the call status picks a
            // reason: no answer, busy, rejected, unreachable, abnormal leave, hung up, left the
            // group, left normally, or accepting only administrator calls.
            if (status == STATUS_NOT_IN_CONF) {
                String s = "";
                if(memberModel.getCall().isCameraOn()){
                    s = "";
                } else {
                    ConfMember.MemberStatus memberStatus = memberModel.getCallStatus();
                    if (memberStatus != null) {
                        switch(memberStatus){
                            case NOT_IN_CONF_NO_ANSWER:
                                s = "用户无应答";
                                break;
                            case NOT_IN_CONF_BUSY:
                                s = "用户忙";
                                break;
                            case NOT_IN_CONF_REJECT:
                                s = "用户已拒接";
                                break;
                            case NOT_IN_CONF_UNREACHABLE:
                                s = "用户关机或网络不通";
                                break;
                            case NOT_IN_CONF_ABNORMAL_CLEARING:
                                s = "用户异常离会";
                                break;
                            case NOT_IN_CONF_KICK_FROM_CONFER:
                                s = "用户被挂断";
                                break;
                            case NOT_IN_CONF_KICK_FROM_GROUP:
                                s = "用户已离开会议群";
                                break;
                            case NOT_IN_CONF_NORMAL:
                                s = "用户已离会";
                                break;
                            case NOT_IN_CONF_IN_DEVICE_CONTROL:
                                s = "仅接受管理员呼叫";
                                break;
                            default:
                                s = "";
                                break;
                        }
                        Logger.debug(getDebugTag(), s);
                    }
                }
                // Empty text falls through to hide the label; lower-priority statuses are not
                // tried.
                if (!s.equals("")) {
                    tv_VideoState.setText(s);
                    tv_VideoState.setBackgroundColor(dimBackgroundColor);
                    tv_VideoState.setVisibility(VISIBLE);
                    return;
                }
            }else if (status == STATUS_NET_BAD_LOCAL) {
                // When the network is reported OK, the method returns without changing the label's
                // current text or visibility; the quality branch below behaves the same way.
                if (!AppContext.isNetworkOk()) {
                    tv_VideoState.setText("本地网络极差");
                    tv_VideoState.setBackgroundColor(warningBackgroundColor);
                    tv_VideoState.setVisibility(VISIBLE);
                }
                return;
            } else if (status == STATUS_IN_CONTROL_MODEL) {
                tv_VideoState.setText("控制终端");
                tv_VideoState.setBackgroundColor(dimBackgroundColor);
                tv_VideoState.setVisibility(VISIBLE);
                return;
            }else if(status==STATUS_NO_CAMERA){
                // The text depends on the member's isCameraOn: on says you haven't opened your
                // camera, off says the other side hasn't.
                if(memberModel.getCall().isCameraOn()) {
                    tv_VideoState.setText("您未打开摄像头");
                } else {
                    tv_VideoState.setText("对方未打开摄像头");
                }
                tv_VideoState.setBackgroundColor(warningBackgroundColor);
                tv_VideoState.setVisibility(VISIBLE);
                return;
            }else if(status==STATUS_NO_VIDEO_ABILITY){
                tv_VideoState.setText("视频已关闭");
                tv_VideoState.setBackgroundColor(warningBackgroundColor);
                tv_VideoState.setVisibility(VISIBLE);
                return;
            }else if (status == STATUS_LOADING) {
                tv_VideoState.setText("正在加载...");
                tv_VideoState.setBackgroundColor(dimBackgroundColor);
                tv_VideoState.setVisibility(VISIBLE);
                return;
            }else if (status == STATUS_VIDEO_QUALITY_BAD) {
                if (!AppContext.isNetworkOk()) {
                    tv_VideoState.setText("网络极差");
                    tv_VideoState.setBackgroundColor(warningBackgroundColor);
                    tv_VideoState.setVisibility(VISIBLE);
                }
                return;
            }
        }
        // Reached when no status was collected, when the chosen status has no branch, or when the
        // not-in-conference text was empty.
        tv_VideoState.setVisibility(GONE);
    }

    // 复用的状态集合，按优先级排序
    protected TreeSet<MemberStatus> statusSet = new TreeSet<>();
    // 状态优先级，值越小，优先级越高
    protected static final MemberStatus STATUS_NET_BAD_LOCAL = new MemberStatus(0, "Status_NetBadLocal");
    protected static final MemberStatus STATUS_NOT_IN_CONF = new MemberStatus(1, "Status_Not_In_Conf");
    protected static final MemberStatus STATUS_IN_CONTROL_MODEL=new MemberStatus(2,"Status_IN_CONTROL_MODEL");
    /**
     * No branch in updateVideoState handles this status, so when it ranks first the label is
     * hidden.
     */
    protected static final MemberStatus STATUS_VIDEO_TURNED_OFF=new MemberStatus(3,"STATUS_VIDEO_TURNED_OFF");
    protected static final MemberStatus STATUS_NO_CAMERA = new MemberStatus(4, "STATUS_NO_CAMERA");
    protected static final MemberStatus STATUS_NO_VIDEO_ABILITY=new MemberStatus(5,"STATUS_NO_VIDEO_ABILITY");
    protected static final MemberStatus STATUS_LOADING = new MemberStatus(6, "STATUS_LOADING");
    protected static final MemberStatus STATUS_VIDEO_QUALITY_BAD = new MemberStatus(7, "STATUS_VIDEO_QUALITY_BAD");

    /**
     * A bad local network removes both STATUS_NET_BAD_LOCAL and STATUS_VIDEO_QUALITY_BAD, so
     * neither can be chosen when the local network is bad.
     */
    protected void removeConflictingStatuses(){
        if(statusSet.contains(STATUS_NET_BAD_LOCAL)){
            statusSet.remove(STATUS_NET_BAD_LOCAL);
            statusSet.remove(STATUS_VIDEO_QUALITY_BAD);
        }
    }

    /**
     * Dim background for neutral states such as loading or control; the warning background is used
     * for network, camera and video problems.
     */
    protected static final int dimBackgroundColor = Color.parseColor("#80000000");
    protected static final int warningBackgroundColor = Color.parseColor("#A6ff7800");

    /**
     * Ordered only by code, with the difference clamped to -1, 0 or 1; equal codes compare equal,
     * so a TreeSet keeps just one. The label is used only by toString for logging.
     */
    static final class MemberStatus implements Comparable {

        private int code;
        private String label;

        @Override
        public final int compareTo(Object another) {
            MemberStatus target = (MemberStatus) another;
            int result = this.code - target.code;
            return result > 0 ? 1 : result == 0 ? 0 : -1;
        }

        MemberStatus(int code, String label) {
            this.code = code;
            this.label = label;
        }

        @Override
        public final String toString() {
            return label;
        }
    }

}
