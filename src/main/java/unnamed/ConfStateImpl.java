/*
 * Holds the client-side view state of one conference: which members are locked to seats, which
 * fill the main screen, the online member list, the refresh and layout modes, per-member join and
 * leave times, and a ready flag. The locked set, main-screen list, online list, refresh state and
 * enabled flag are static, so every instance shares them. Constructing an instance for a
 * conference that is found resets the locked set and the online list. Seat locking and the ready
 * flag announce changes on the default EventBus, and RemoteControl listens for the ready-flag
 * event to push the layout again.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import com.telvilix.mhsdk.conf.ConfMember;
import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.Conference.LayoutMode;
import com.telvilix.mhsdk.conf.Conference.RefreshInterval;
import com.telvilix.mhsdk.conf.ConferenceManager2;
import com.telvilix.mhsdk.conf.EncoderMember;
import com.telvilix.mhsdk.conf.StreamQuality;

final class ConfStateImpl implements ConferenceManager {
  /**
   * add/remove/check and change orders should take extra attention
   */
  private static final HashSet<ConfMember> speakingMembers = new HashSet<ConfMember>();
  /**
   * Main-screen members as given to setParticipants; getSpeakers trims this shared list to 16
   * entries.
   */
  private static final List<ConfMember> mainScreenMembers = new ArrayList<>();
  /**
   * Shared online list: filled in the constructor, kept current by promoteParticipant and
   * demoteParticipant, emptied by reset and lazily refilled by getOnlineParticipants.
   */
  private static final List<ConfMember> memberList = new ArrayList<>();

  /**
   * 当前会议模式
   */
  private static RefreshInterval confType = RefreshInterval.TYPE_NO;
  /**
   * Value reported by isConnected and written by setEnabled; static, so every instance sees the
   * same flag.
   */
  private static boolean pending = false;
  /**
   * 当前选中的成员
   */
  private ConfMember selectedMember;

  private boolean active;
  /**
   * 当前轮询类型
   */
  private LayoutMode pollType;

  /**
   * Per-instance times written by setJoinTime and setLeaveTime; a member without an entry reads as
   * 0.
   */
  private final Map<ConfMember, Long> startTimes = new HashMap<>();
  private final Map<ConfMember, Long> endTimes = new HashMap<>();

  private ConferenceManager2 confManager;
  private Conference conference;

  ConfStateImpl(String id) {
    Logger.debug(this, id);
    confManager = ServiceHolder.getInstance().getSettingsStore();
    conference = confManager.findConference(id);
    // With no matching conference the constructor stops here, so the shared collections keep their
    // earlier contents and conference stays null for the null checks in other methods.
    if (conference == null) {
      return;
    }
    // default display
    speakingMembers.clear();
    // Seeds the locked set with the local member and the host so both are shown by default; if the
    // two are equal the set keeps a single entry.
    EncoderMember local = conference.getLocalMember();

    if (local != null) {
      speakingMembers.add(local);
    }
    ConfMember confHost = conference.getHostMember();
    if (confHost != null) {
      speakingMembers.add(confHost);
    }

    // Rebuilds the shared online list from the conference's current members.
    memberList.clear();
    memberList.addAll(conference.getMembers());
  }

  @Override
  public Conference getConference() {
    return conference;
  }

  @Override
  public boolean updateParticipant(ConfMember member, boolean lock) {
    // Locking is capped at 16. Locking an already locked member succeeds, a new member is refused
    // with false once 16 are locked, and unlocking always returns true. The event is posted only
    // when membership really changed, so locking a member who is already locked, or unlocking one
    // who is not, posts nothing.
    boolean contained = speakingMembers.contains(member);

    if (lock) {
      if (contained ||
          speakingMembers.size() < 16) {
        speakingMembers.add(member);
      } else {
        return false;
      }
    } else {
      speakingMembers.remove(member);
    }

    if (contained != speakingMembers.contains(member)) {
      EventBus.getDefault().post(new ParticipantEvent(member));
    }
    return true;
  }

  @Override
  public boolean containsParticipant(ConfMember member) {
    return speakingMembers.contains(member);
  }

  @Override
  public List<ConfMember> getParticipants() {
    // Returns a copy, so callers cannot change the locked set; its order follows HashSet iteration
    // and is not stable.
    return new LinkedList<>(speakingMembers);
  }

  @Override
  public boolean isSelected(ConfMember member) {
    // Compares by reference with the conference's active speaker.
    return conference != null && conference.getActiveSpeaker() == member;
  }

  @Override
  public void setCurrentState(RefreshInterval type) {
    confType = type;
  }

  @Override
  public final RefreshInterval getCurrentState() {
    return confType;
  }

  @Override
  public ConfMember getActiveParticipant() {
    return selectedMember;
  }

  @Override
  public void removeParticipant(ConfMember member) {

    // Stores the member that getActiveParticipant returns and that isPinned counts as pinned.
    selectedMember = member;
  }

  @Override
  public void setSubscribedItems(Set<StreamQuality> items) {
    Logger.debug(items);
    if (conference != null) {
      ConfMember myself = conference.getLocalMember();
      // Only a local member reporting isInConference sends the requested items. Otherwise updateStreams
      // gets null.
      if (myself != null && myself.isInConference()) {
        confManager.updateStreams(conference, items);
      } else {
        Logger.warn("myself null | not in conf");
        confManager.updateStreams(conference, null);
      }
    }
  }

  @Override
  public boolean isPinned(ConfMember member) {
    // A member counts as pinned when any of these holds: camera on, in the conference, the stored
    // active participant, or locked. Null is never pinned.
    return member != null
        && (member.isCameraOn() || member.isInConference() || member == selectedMember
          || speakingMembers.contains(member));
  }

  @Override
  public boolean isRunning() {
    // Running means any refresh state other than TYPE_NO.
    return confType != RefreshInterval.TYPE_NO;
  }

  @Override
  public void reset() {
    memberList.clear();
  }

  @Override
  public void setParticipants(List<ConfMember> speakers) {
    Logger.verbose(this, "size:", speakers.size());
    mainScreenMembers.clear();
    mainScreenMembers.addAll(speakers);
  }

  @Override
  public List<ConfMember> getSpeakers() {
    // Example: after setParticipants with 20 members, the first 16 are kept and the other 4 are
    // dropped from the shared list itself, not only from the result. The returned read-only view
    // also shows later changes made through setParticipants.
    if (mainScreenMembers.size() > 16) {
      Logger.warn("主屏幕成员有异常");
      ArrayList<ConfMember> copy = new ArrayList<ConfMember>(mainScreenMembers.subList(0, 16));
      mainScreenMembers.clear();
      mainScreenMembers.addAll(copy);
    }
    return Collections.unmodifiableList(mainScreenMembers);
  }

  // ****************************** members *********************************

  @Override
  public List<ConfMember> getOnlineParticipants() {
    // Refills lazily after reset or an empty start, and returns the shared list itself, so callers
    // see the live contents and can change them.
    if (memberList.size() == 0 && conference != null) {
      memberList.addAll(conference.getMembers());
    }
    return memberList;
  }

  @Override
  public void promoteParticipant(ConfMember member) {
    // Skips null and duplicates, so each member appears at most once.
    if (member != null && !memberList.contains(member)) {
      memberList.add(member);
    }
  }

  @Override
  public void demoteParticipant(ConfMember member) {
    if (member != null) {
      memberList.remove(member);
    }
  }

  @Override
  public void setJoinTime(ConfMember member, long time) {
    startTimes.put(member, time);
  }

  @Override
  public void setLeaveTime(ConfMember member, long time) {
    endTimes.put(member, time);
  }

  @Override
  public long getJoinTime(ConfMember member) {
    Long ret = startTimes.get(member);
    // A member with no recorded join time gives 0.
    return ret == null ? 0 : ret;
  }

  @Override
  public long getTalkTime(ConfMember member) {
    Long ret = endTimes.get(member);
    // Returns the time stored by setLeaveTime, or 0 when none was stored.
    return ret == null ? 0 : ret;
  }

  @Override
  public boolean isParticipantConnected(ConfMember member) {
    if (conference == null) {
      return false;
    }
    ConfMember myself = conference.getLocalMember();
    // True only when the local member has video enabled and the given member is online, in the
    // conference and not the local user.
    return myself != null && member != null
        && myself.isVideoEnabled() && member.isOnline()
        && member.isInConference() && !member.isSelf();
  }

  @Override
  public boolean isConnected() {
    return pending;
  }

  @Override
  public void setEnabled(boolean enabled) {
    pending = enabled;
  }
  
  @Override
  public LayoutMode getStateListener() {
    return pollType;
  }
  
  @Override
  public void setStateListener(LayoutMode type) {
    pollType = type;
  }
  
  @Override
  public boolean isReady() {
    return active;
  }

  @Override
  public void setActive(boolean active) {
    // isReady reads this flag. SessionEvent is posted only on change,
    // so calling setActive(true) twice posts once.
    if (this.active != active) {
      this.active = active;
      EventBus.getDefault().post(new SessionEvent());
    }
  }


}
