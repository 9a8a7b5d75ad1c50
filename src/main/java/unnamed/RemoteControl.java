/*
 * Sends conference control actions for one conference id: muting, inviting, seat locking, speaking
 * flags, removing members and pushing the layout to another member's terminal. The constructor
 * looks up the conference and its session and registers on the default EventBus;
 * RemoteControlPool.release unregisters it. A target is chosen with startControl or
 * startControlAll. syncConfState then reads the layout mode, speakers, locked members, ready flag
 * and refresh state from the session and sends them through the manager to that target. Several
 * actions return early when the session or conference is missing and report refusals through
 * toasts.
 */
package unnamed;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.DeviceInfo;
import cn.com.dormetra.phonecall.LayoutRequest;
import cn.com.dormetra.phonecall.ConfProtocol.Command;
import cn.com.dormetra.phonecall.ConfProtocol.Request;
import com.telvilix.mhsdk.conf.ConfMember;
import com.telvilix.mhsdk.conf.ConfMember.MemberStatus;

public final class RemoteControl {

  /**
   * Version counter for local control requests, starting at the class-load time in milliseconds.
   * Each sendLocalControl uses the current value and then adds one (T, T+1, T+2…). Because it is
   * static, all instances share it.
   */
  private static long startTime = System.currentTimeMillis();
  private ConferenceManager confState;
  private com.telvilix.mhsdk.conf.Conference conference;
  private com.telvilix.mhsdk.conf.ConferenceManager2 confManager;
  private boolean controlling = false;
  private boolean controllingAll = false;
  private Contact selectedMember;

  RemoteControl(String confId) {
    this.confManager = ServiceHolder.getInstance().getSettingsStore();
    conference = confManager.findConference(confId);
    // syncConfState and the member actions return early when this lookup gives null.
    confState = ConferenceSessionRegistry.getInstance().getSessionByConference(conference);
    // Registration lets onMessageEvent receive SessionEvent.
    EventBus.getDefault().register(this);
  }

  /**
   * 全员静音
   */
  public final void muteAll(boolean isMute) {
    // Only failure is handled: the base handling runs first, then a retry toast is shown.
    confManager.setMutedWithCallback(conference, isMute, new RequestCallbacks.ResultCallback() {
      @Override
      public void onFailure(int code, JsonObject result) {
        super.onFailure(code, result);
        ViewUtils.showToast("操作失败，请重试");
      }
    });
  }

  /**
   * 邀请全部与会成员
   */
  public final void callAll() {
    // invited collects every member who is neither in the conference nor has the camera on;
    // userIds holds the subset not already being invited. Example: two such members who are both
    // INVITING give invited size 2 and an empty userIds, so the "calling all" toast is shown and
    // nothing is sent.
    Set<com.telvilix.mhsdk.conf.ConfMember> invited = new HashSet<>();
    Set<Long> userIds = new HashSet<>();
    Set<ConfMember> members = new HashSet<>(conference.getMembers());
    for (ConfMember m : members) {
      if (!m.isInConference() && !m.isCameraOn()) {
        invited.add(m);
        // only pass those not ringing currently
        if (m.getStatus() != com.telvilix.mhsdk.conf.ConfMember.MemberStatus.INVITING) {
          userIds.add(m.getSessionId());
        }
      }
    }

    // check we have members to invite.
    // edge case: all of them are inviting currently
    if (invited.size() == 0) {
      ViewUtils.showToast("成员已全部入会");
      return;
    } else if (userIds.size() == 0) {
      ViewUtils.showToast("正在呼叫全员");
      return;
    }

    // Only the session ids of members who are not already ringing are sent.
    confManager.requestStreams(conference, userIds, new RequestCallbacks.ResultCallback() {

      @Override
      public void onSuccess(JsonObject result) {
        ViewUtils.showToast("呼叫全员成功");
      }

      @Override
      public void onFailure(int errorCode, JsonObject result) {
        ViewUtils.showToast("呼叫失败.." + errorCode);
      }
    });

  }

  public final com.telvilix.mhsdk.conf.Conference getConference() {
    return conference;
  }

  /**
   * 设置本地手机发言权限状态
   */
  public final void setSpeakRight(boolean isSpeak) {
    // Passes no member, then posts ConferenceFlagEvent with the same value so subscribers can
    // update.
    confManager.updateFlags(conference, null, isSpeak);
    EventBus.getDefault().post(new ConferenceSession.ConferenceFlagEvent(isSpeak));
  }

  /**
   * 全局设置会议静音
   */
  public final void setConfMuted(boolean isMute) {
    confManager.setMuted(conference, isMute);
  }

  /**
   * ConfStateImpl.setActive posts SessionEvent only when the ready flag changes. While
   * controlling, the layout is then pushed again on the main thread.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void onMessageEvent(ConferenceManager.SessionEvent e) {
    syncConfState();
  }

  /**
   * 判断是否正在协助某人
   */
  public final boolean isControlling() {
    return controlling;
  }

  /**
   * 判断是否正在协助全员
   */
  public final boolean isControllingAll() {
    return controllingAll;
  }

  public final boolean isControllingAny() {
    return controlling || controllingAll;
  }

  /**
   * 获取当前用户可协助的成员列表
   */
  public final List<ConfMember> getRemoteMembers() {
    // Keeps only isInConference members whose session id matches a contact in DeviceInfo.usedDevices. A
    // member is added once per matching contact.
    Set<ConfMember> allMembers = conference.getMembers();
    List<ConfMember> remoteMembers = new ArrayList<>();
    for (ConfMember member : allMembers) {
      if (member.isInConference()) {
        Set<Contact> devices = DeviceInfo.usedDevices.keySet();
        for (Contact usedDevice : devices) {
          if (usedDevice.getContactId() == member.getSessionId()) {
            remoteMembers.add(member);
          }
        }
      }
    }
    return remoteMembers;
  }

  /**
   * 开始协助某人
   */
  public final void startControl(Contact copy) {
    Logger.debug("remotecontrol: start to control");
    // Sets the target before syncing so the layout is pushed to the new member at once.
    controlling = true;
    selectedMember = copy;
    syncConfState();
  }

  /**
   * 停止协助
   */
  public final void stopControl() {
    // Clears the target without pushing anything; later syncs send nothing unless controllingAll
    // is set.
    controlling = false;
    selectedMember = null;
  }

  /**
   * 获取正在协助的人
   */
  public final Contact getControlledMember() {
    return selectedMember;
  }

  /**
   * 当前主席是否为正在协助的成员
   */
  public final boolean isControllingMember() {
    ConfMember host = conference.getHostMember();
    // Matches the host's session id against the controlled contact id; false when either is
    // missing.
    return null != host && selectedMember != null && (host.getSessionId() == selectedMember.getContactId());
  }

  public final void syncConfState() {
    if (confState == null) {
      return;
    }
    com.telvilix.mhsdk.conf.Conference.LayoutMode mode = confState.getStateListener();
    List<ConfMember> selected = confState.getSpeakers();
    List<ConfMember> participants = confState.getParticipants();
    boolean enabled = confState.isReady();
    com.telvilix.mhsdk.conf.Conference.RefreshInterval refreshInterval = confState.getCurrentState();

    // Controlling all takes precedence: it sends with no target member and a final flag of true.
    // Otherwise the target is looked up by its contact id. With neither flag set, nothing is sent.
    if (controllingAll) {
      confManager.updateLayout(conference, null, mode, enabled, refreshInterval, selected, participants, true);
    } else if (controlling) {
      com.telvilix.mhsdk.conf.ConfMember controlMember = conference.getMemberByLongId(selectedMember.getContactId());
      confManager.updateLayout(conference, controlMember, mode, enabled, refreshInterval, selected, participants, false);
    }
  }

  /**
   * 开始协助全员
   */
  public final void startControlAll() {
    // Only sets the flag; the layout goes out on the next syncConfState call, for example one
    // triggered by a SessionEvent.
    controllingAll = true;
  }

  /**
   * 停止协助全员
   */
  public final void stopControlAll() {
    controllingAll = false;
  }

  // ************************* local ***************************************

  /**
   * 向正在协助的成员发送一条本地控制消息
   **/
  public final void sendLocalControl(Command command) {
    if (selectedMember != null) {
      Request req = new Request();
      // Post-increment gives each request a distinct, rising version from the shared counter.
      req.version = startTime++;
      req.confId = conference.getTitle();
      req.command = command;
      req.extraParams = null;
      // Sent to the selected contact's id, with the request serialized as a JSON tree.
      ServiceHolder.getInstance().getStatusService().sendMessage(PushChannel.MessageType.MX_CONF_CONTROL_LOCAL, selectedMember.getContactId(), (JsonObject) Defaults.gson.toJsonTree(req));
    }
  }

  // ***************************** poll *****************************************

  /**
   * 向指定用户发送分屏信息
   **/
  public final void sendPollList(
      long destUserId, com.telvilix.mhsdk.conf.Conference.LayoutMode mode, com.telvilix.mhsdk.conf.Conference.RefreshInterval confType, List<Long> speakers) {
    // Packages the given layout, refresh state and candidate ids for the conference, identified by
    // its title, and sends them to destUserId.
    LayoutRequest req = new LayoutRequest();
    req.confId = conference.getTitle();
    req.layout = mode;
    req.interval = confType;
    // 待轮询成员列表
    req.candidates = speakers;
    // 发送消息
    ServiceHolder.getInstance().getStatusService().sendMessage(PushChannel.MessageType.MX_CONF_CONTROL_POLL_LIST, destUserId, (JsonObject) Defaults.gson.toJsonTree(req));
  }

  // ************************ call, left , status *****************************

  public final void setMemberSpeaking(com.telvilix.mhsdk.conf.ConfMember member, boolean isSpeaking) {
    // Checks run in order. A missing session or conference returns silently. A non-formal member
    // gets a toast from checkNotFormalMember. Under chair control, a non-chairman is refused while
    // the host is in the conference.
    if (confState == null || conference == null) {
      return;
    } else if (checkNotFormalMember()) {
      return;
    }

    com.telvilix.mhsdk.conf.ConfMember host = conference.getHostMember();
    // Counts as present only when getHostMember is non-null and reports isInConference.
    boolean hostPresent = null != host && host.isInConference();
    if (conference.isChairControl() && !conference.isSelfChairman() && hostPresent) {
      ViewUtils.showToast("主席已入会，无法操作");
      return;
    }

    confManager.addMemberWithFlag(conference, member, isSpeaking);
  }

  public final void toggleMemberSpeaking(com.telvilix.mhsdk.conf.ConfMember item, boolean isSelected) {
    // A member who has left gets a toast. Otherwise isSelected is passed as the muted value, so
    // selecting sends a speaking flag of false.
    if (!item.isInConference()) {
      ViewUtils.showToast("用户已离会");
    } else {
      setMemberMuted(item, isSelected);
    }
  }

  /**
   * 设置成员锁定席位状态
   */
  public final void setSeatLock(com.telvilix.mhsdk.conf.ConfMember member, boolean isLock) {
    if (confState == null || conference == null)
      return;

    // updateParticipant refuses a new lock once 16 members are locked, which triggers the toast;
    // unlocking cannot fail.
    if (isLock) {
      // 锁定席位
      if (!confState.updateParticipant(member, true)) {
        ViewUtils.showToast("锁定位已满，请先解锁一位成员");
      }
    } else {
      // 解锁席位
      confState.updateParticipant(member, false);
    }
  }

  public final void callMember(com.telvilix.mhsdk.conf.ConfMember member) {
    if (confState == null || conference == null) {
      return;
    } else if (checkNotFormalMember()) {
      return;
    }

    // A live conference returns without a toast, and a member who is already being invited is not
    // called again.
    if (conference.isLive()) {
      return;
    } else if (member.getStatus() == MemberStatus.INVITING) {
      ViewUtils.showToast("正在呼叫...");
      return;
    }

    confManager.addMember(conference, member);
  }

  public final void removeMember(com.telvilix.mhsdk.conf.ConfMember member) {
    if (confState == null || conference == null) {
      return;
    }

    com.telvilix.mhsdk.conf.ConfMember host = conference.getHostMember();
    boolean hostPresent = null != host && host.isInConference();

    // Unlike setMemberSpeaking, this does not depend on chair control: any non-chairman is refused
    // while the host is in the conference.
    if (!conference.isSelfChairman() && hostPresent) {
      ViewUtils.showToast("主席已入会，无法结束会议");
      return;
    }

    // removeMembers takes a set, so the single member is wrapped in one.
    Set<com.telvilix.mhsdk.conf.ConfMember> members = new HashSet<>();
    members.add(member);
    confManager.removeMembers(conference, members);
  }

  // ********************************* 播音模式、附言 *********************************

  public final void setAudioOutput(boolean isSpeak) {
    // 会议不存在时不做任何操作
    if (confState == null || conference == null) {
      return;
    }

    // The flag is passed unchanged as the mic-muted value.
    AudioRouter.getInstance().setMicMuted(isSpeak);
  }


  /**
   *
   * 检测当前身份为非正式成员，给出提示
   * @return true 已处理不再进行下一步, false 正式成员执行下一步
   */
  private boolean checkNotFormalMember() {
    // Returns false when the session or conference is missing; both callers check for that
    // themselves first.
    if (confState == null || conference == null)
      return false;

    Group streamInfo = conference.getStreamInfo();
    // A private stream group marks the user as non-formal; a null group counts as formal.
    if (streamInfo != null && streamInfo.isPrivate()) {
      ViewUtils.showToast("您不是本群的正式成员，无法进行此操作");
      return true;
    }
    return false;
  }

  // *********************** state/ both(inner) ********************************

  /**
   * 把本地控制权交给成员的终端：推送 mx.remote.allow_to_local_control
   */
  public final void giveControl(com.telvilix.mhsdk.conf.ConfMember member) {
    if (conference == null || member == null) {
      return;
    }
    HashMap<String, String> params = new HashMap<>();
    // The member's session id is used both as the message destination and as the control_box
    // value.
    params.put("conf_id", conference.getTitle());
    params.put("allow", "true");
    params.put("control_box", String.valueOf(member.getSessionId()));
    ServiceHolder.getInstance().getStatusService().sendPayload(PushChannel.MessageType.MX_REMOTE_ALLOW_TO_LOACL_CONTROL, member.getSessionId(), params);
  }

  /**
   * 自动申请发言(true)或录制(false)
   */
  public final void setAutoApply(boolean floor) {
    if (conference != null) {
      // The flag goes straight to setAutoRecord.
      conference.setAutoRecord(floor);
    }
  }

  public final void setMemberMuted(com.telvilix.mhsdk.conf.ConfMember member1, boolean muted) {

    // The flag is inverted: muted true sends a speaking flag of false.
    confManager.addMemberWithFlag(conference, member1, !muted);
  }
}
