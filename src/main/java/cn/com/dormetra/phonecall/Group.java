/*
 * Keeps the in-memory model of chat groups together with static registries that index them by
 * group id, by chat id and by open id, while FLAG_SAVED decides which of two disjoint sets, saved
 * or pending, a group sits in. Server data arrives through applyGroupList, refreshGroupDetail,
 * applyGroupJson and syncSavedGroups. Each one finds or creates the group, copies fields through
 * the setters, reconciles members against the server lists and then writes the group to
 * PhoneCallDatabase. State-changing setters report through the shared sChangedNotifier, with
 * either a plain emit or an ON_CHANGED code, so listeners added with addChangedListener see both
 * group and member changes. Lookups by id and by chat id return null until PhoneCallDatabase
 * reports ready.
 */
package cn.com.dormetra.phonecall;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppContext;
import unnamed.CallSessionHolder;
import unnamed.Defaults;
import com.google.gson.JsonObject;
import unnamed.GroupOps;
import unnamed.GroupResponses.GroupDetail;
import unnamed.GroupResponses.GroupListResp;
import unnamed.HttpApi;
import unnamed.JsonHelper;
import unnamed.JsonUtils;
import com.google.gson.JsonArray;
import unnamed.Logger;
import unnamed.NameSortKey;
import unnamed.NotifyDispatcher;
import unnamed.ObjectResultHandler;
import unnamed.R;
import unnamed.RequestCallbacks;
import unnamed.ServiceHolder;
import unnamed.StringUtils;
import unnamed.ThreadUtils;
import unnamed.ListItem;
import unnamed.CommonUtils;

/**
 * The constructor puts each instance into the pending set and into mapGroup, so a Group takes part
 * in the static registries from creation on; removeGroup takes it out of them again.
 */
public final class Group implements Serializable {
	/**
	 * Values for the groupPollType column that getPollByType filters on.
	 */
	public static final int GROUP_POLL_TYPE_A = 0;
	public static final int GROUP_POLL_TYPE_B = 1;
	public static final int GROUP_POLL_TYPE_C = 2;
	/**
	 * Single bits that are OR-ed into flags. hasFlag and setFlag accept exactly one of these bits
	 * at a time, as checkFlagValid enforces.
	 */
	public static final int FLAG_REALNAME = 1;
	public static final int FLAG_CONFIRM = 2;
	public static final int FLAG_VIP = 4;
	public static final int FLAG_SAVED = 16;
	public static final int FLAG_DND = 8;
	public static final int FLAG_DISMISSED = 32;
	public static final int FLAG_SHOW_NAME_IN_SESSION = 64;
	public static final int FLAG_SYS_GROUP = 128;
	public static final int FLAG_FENCE = 1024;
	public static final int FLAG_RANDOM_SORT = 2048;

	public static final int FLAG_OPEN_CONF_AUTHORITY = 512;

	/**
	 * Codes passed to emitCode. Codes 1 to 3 report a group being added to, removed from or
	 * changed in the saved set, and codes 101 to 103 report the same for the pending set. The
	 * higher codes cover favourites, members and group-level events. ON_CHANGED_USER_BEGIN has the
	 * same value, 101, as ON_CHANGED_ADD_PENDING.
	 */
	public static final int ON_CHANGED_USER_BEGIN = 101;
	public static final int ON_CHANGED_ADD_SAVED = 1;
	public static final int ON_CHANGED_DEL_SAVED = 2;
	public static final int ON_CHANGED_MOD_SAVED = 3;
	public static final int ON_CHANGED_ADD_PENDING = 101;
	public static final int ON_CHANGED_DEL_PENDING = 102;
	public static final int ON_CHANGED_MOD_PENDING = 103;
	public static final int ON_CHANGED_ADD_FAVOURITE = 111;
	public static final int ON_CHANGED_DEL_FAVOURITE = 112;
	public static final int ON_CHANGED_ADD_MEMBER = 121;
	public static final int ON_CHANGED_DEL_MEMBER = 122;
	public static final int ON_CHANGED_MOD_MEMBER = 123;
	public static final int ON_CHANGED_ADD_PENDING_MEMBER = 131;
	public static final int ON_CHANGED_DEL_PENDING_MEMBER = 132;
	public static final int ON_CHANGED_GROUP_NAME = 133;
	public static final int ON_CHANGED_GROUP_DISMISS = 134;
	public static final int ON_CHANGED_GROUP_CONFAUTH = 136;
	public static final int ON_CHANGED_GROUP_OWNER = 135;

	/**
	 * 30 000 ms, used by joinOpenGroup as both the first delay and the repeat period of the
	 * keepalive request.
	 */
	static final long OpenGroupAttachKeepliveInterval = 30 * 1000L;
	private static final long serialVersionUID = 1L;
	/**
	 * Repeating keepalive timer. joinOpenGroup creates it after a successful attach and cancels
	 * any earlier one first; quitOpenGroup cancels it.
	 */
	Timer openGroupAttachKeepliveTimer;
	/**
	 * One notifier shared by all groups, built with 500 ms as its NotifyDispatcher argument. A
	 * plain emit(g) is turned into a code here: ON_CHANGED_MOD_SAVED when g is in setGroupsSaved,
	 * otherwise ON_CHANGED_MOD_PENDING, and that includes groups already dropped from both sets.
	 */
	static NotifyDispatcher<Group> sChangedNotifier = new NotifyDispatcher<Group>(500L) {
		@Override
		public final void emit(Group obj) {
			Group g = (Group) obj;
			int code;
			if (setGroupsSaved.contains(g)) code = ON_CHANGED_MOD_SAVED;
			else code = ON_CHANGED_MOD_PENDING;
			emitCode(g, code);
		}
	};
	
	// 目前所使用的群组分为两部分
	// 1. DB里保存的群组
	// 2. 从服务器获取自己所有群组，但是不入库。非保存的群组。
	private static TreeMap<String, Group> mapGroup = new TreeMap<String, Group>(); // 用于管理保存与不保存的所有群组
	/**
	 * Groups keyed by chatid, kept up to date by setChatid and removeGroup.
	 */
	private static TreeMap<String, Group> mapECGroup = new TreeMap<String, Group>();
	/**
	 * Groups keyed by openid, kept up to date by setOpenid.
	 */
	private static TreeMap<String, Group> mapOpenGroup = new TreeMap<String, Group>();
	/**
	 * setFlags keeps the saved and pending sets disjoint whenever FLAG_SAVED changes. getGroupSet
	 * reads which set a group is in to choose between saved and pending event codes.
	 */
	private static HashSet<Group> setGroupsSaved = new HashSet<Group>();
	private static HashSet<Group> setGroupsPending = new HashSet<Group>();
	/**
	 * Mirrors the favourite field and is updated only by setFavourite and the clearing methods.
	 */
	private static HashSet<Group> setFavourite = new HashSet<Group>();
	/**
	 * Mirrors FLAG_REALNAME and is accessed under its own monitor.
	 */
	private static HashSet<Group> setGroupsRealName = new HashSet<Group>();

	/**
	 * Starts as an empty string rather than null because setId asserts that the current id is
	 * non-null.
	 */
	private String id = "";
	private String name;
	private NameSortKey realGroupNameWithPinyin = new NameSortKey();
	private InConfStatus inConfStatus = InConfStatus.UNKNOWN;
	/**
	 * Five-minute timer started by setInConfStatus for IN or NOT_IN; when it fires it downgrades
	 * the status to its unsure variant.
	 */
	private Timer inConfResetTimer = null;
	private JSONObject inConfJson;
	private String chatid = "";
	private String openid = null;
	private String shareId = null;
	/**
	 * Holds -1 until applyGroupItem copies the member total reported by the server.
	 */
	private int membersServerCount = -1;
	private int inviteesServerCount;
	private String mainClassID = null;
	private String mainLecturID = null;
	private String membersServerVersionFlag;
	private Contact owner = null; // 建立者
	/**
	 * Maps each member contact to its per-group info. The map is concurrent, but check-then-put
	 * sequences still lock on it so that the test and the write happen as one step.
	 */
	private final ConcurrentHashMap<Contact, MemberInfo> mapMemberInfo = new ConcurrentHashMap<Contact, Group.MemberInfo>(); // 缓存 的 成员信息
	/**
	 * Plain map, neither persisted nor locked, filled only through setMemberFenceState.
	 */
	private final Map<Contact, FenceState> mapMemberFenceState = new HashMap<Contact, Group.FenceState>();
	/**
	 * New groups start with only FLAG_SHOW_NAME_IN_SESSION set, i.e. flags == 64.
	 */
	private int flags = FLAG_SHOW_NAME_IN_SESSION;
	private boolean favourite;
	/**
	 * Contacts awaiting confirmation. addMember and a changing updateMember take the contact out
	 * of this set again.
	 */
	private HashSet<Contact> pendingMembers = new HashSet<Contact>();

	public NameSortKey getRealGroupNameWithPinyin() {
		return realGroupNameWithPinyin;
	}

	@Override
	public String toString() {
		// For example, a group with id "123" and flags 80 prints as something like
		// "Group@1a2b3c:123:80", with the hash in hex.
		return String.format(Locale.getDefault(), "Group@%x:%s:%d", hashCode(), id, flags);
	}

	/**
	 * Per-member data for one group. updateMember edits it in place while holding the
	 * mapMemberInfo lock.
	 */
	private static final class MemberInfo {
		String nickname;
		String remark;
		boolean attacher;
		MemberInfo(String nick, String remark, boolean isAttacher) {
			nickname = nick;
			this.remark = remark;
			this.attacher = isAttacher;
		}
	}

	public enum FenceState {
		UNKNOWN("未知状态"),
		NORMAL("正常"),
		BREAK("越界"),
		LOST("失联");
		
		private String text;
		FenceState(String text) {
			this.text = text;
		}
	}

	/**
	 * Each flag packs two fields. Bits 0-1 say in (1) or not in (2), and bits 2-3 say sure (4) or
	 * unsure (8). So IN = 1|4 = 5, NOT_IN = 2|4 = 6, MAYBE_IN = 1|8 = 9, MAYBE_NOT = 2|8 = 10, and
	 * UNKNOWN is 0.
	 */
	public enum InConfStatus {
		UNKNOWN(0),
		IN(5),
		NOT_IN(6),
		MAYBE_IN(9),
		MAYBE_NOT(10);

		public static final int FLAG_IN_STATUS_UNKNOWN = 0;
		public static final int FLAG_IN_STATUS_YES = 1;
		public static final int FLAG_IN_STATUS_NO = 2;

		public static final int FLAG_SURE_STATUS_UNKNOWN = 0;
		public static final int FLAG_SURE_STATUS_YES = 4;
		public static final int FLAG_SURE_STATUS_NO = 8;

		private int flag;
		private InConfStatus(int flag) {
			this.flag = flag;
		}
		public int getInStatusBits() {
			return flag & 3;
		}
		public boolean isSureStatusNo() {
			return (flag & 0xC) == FLAG_SURE_STATUS_NO;
		}
		/**
		 * Returns the constant that has the same in-bits and the sure bit set. MAYBE_IN (9) has
		 * in-bits 1, and IN (5) is the sure constant with in-bits 1, so IN is returned. UNKNOWN
		 * has in-bits 0 and no sure constant matches, so it yields null.
		 */
		public InConfStatus getSureStatusVariant() {
			for (InConfStatus cs : InConfStatus.values()) {
				if ((cs.flag & 0xC) == FLAG_SURE_STATUS_YES && (cs.flag & 3) == (this.flag & 3)) {
					return cs;
				}
			}
			return null;
		}
	}
	
	/**
	 * 创建群组
	 */
	public Group(String id, String name) {
		// The group joins the pending set before setId runs. That way setId finds a set and emits
		// ON_CHANGED_ADD_PENDING for the new id.
		setGroupsPending.add(this);
		setId(id);
		setName(name);
	}

	public String getId() {
		return id;
	}

	/**
	 * Re-keys the group in mapGroup while holding the mapGroup monitor. The old key is removed and
	 * the current set is told either a delete (new id empty) or a modify; then the group is stored
	 * under the new id and an add event follows. Both ids must be non-null, and no other group may
	 * already hold the new id, or the assertions fail.
	 */
	public void setId(String id) {
		synchronized (mapGroup) {
			Assert.assertNotNull(this.id);
			Assert.assertNotNull(id);
			if (!CommonUtils.isEqual(this.id, id)) {
				mapGroup.remove(this.id);
				HashSet<Group> s = getGroupSet();
				if (s != null) {
					if (id.equals("")) sChangedNotifier.emitCode(this, s == setGroupsSaved ? ON_CHANGED_DEL_SAVED : ON_CHANGED_DEL_PENDING);
					else sChangedNotifier.emitCode(this, s == setGroupsSaved ? ON_CHANGED_MOD_SAVED : ON_CHANGED_MOD_PENDING);
				}
				this.id = id;
				if (id.length() >= 0) {
					Assert.assertTrue(!mapGroup.containsKey(id));
					mapGroup.put(id, this);
					HashSet<Group> s2 = getGroupSet();
					if (s2 != null) sChangedNotifier.emitCode(this, s2 != setGroupsSaved ? ON_CHANGED_ADD_PENDING : ON_CHANGED_ADD_SAVED);
				}
			}
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * 获取处理后 的 群名
	 * @return String
	 */
	public String getDisplayName() {
		// With no usable name, builds one from members: the owner first, then the first other
		// member from the map, then "..." if there are three or more members. With owner A and
		// members A, B, C the result is "A、B...". Without an owner, the first member takes the
		// owner's place.
		String m = null;
		if (name == null || name.trim().length() <= 0) {
			m = owner == null ? "" : buildMemberDisplayName(owner, true);
			for (Contact c : mapMemberInfo.keySet()) {
				if (m.length() == 0) {
					m = buildMemberDisplayName(c, true);
				} else {
					if (c != owner) {
						m = m + "、" + buildMemberDisplayName(c, true);
						if (mapMemberInfo.size() >= 3) m = m + "...";
						break;
					}
				}
			}
		} else {
			m = name.trim();
		}
		return m;
	}

	public void setName(String name) {
		// Besides the plain emit, ON_CHANGED_GROUP_NAME is sent, the pinyin sort key is refreshed,
		// and sessionEvents is emitted for the group's session if one exists.
		if (!CommonUtils.isEqual(this.name, name)) {
			this.name = name;
			realGroupNameWithPinyin.setName(name);
			sChangedNotifier.emit(this);
			sChangedNotifier.emitCode(this, ON_CHANGED_GROUP_NAME);
			ChatSession session = ChatSession.findByGroup(this, false);
			if (session != null) {
				ChatSession.sessionEvents.emit(session);
			}
		}
	}

	/**
	 * Works like setName but also posts a system text to the group chat. The text names the user
	 * who made the change, writes "您" when that user is self, and uses a generic wording when user
	 * is null.
	 */
	public void changeName(String name, Contact user) {
		if (!CommonUtils.isEqual(this.name, name)) {
			setName(name);
			if (null != user) {
				ChatMessage.createGroupText(this, (user.isSelf() ? "您" : user.getDisplayName())
					+ AppContext.getInstance().getResources().getString(R.string.mx_mhapp_have_change_group_name) + name);
			} else {
				ChatMessage.createGroupText(this, AppContext.getInstance().getResources().getString(R.string.mx_mhapp_group_name_have_change)+name);
			}
		}
	}
	
	public Contact getOwner() {
		return owner;
	}

	public void setOwner(Contact owner) {
		if (this.owner != owner) {
			// The change is announced only when an owner is replaced by another and the group's
			// session already has a last message. ON_CHANGED_GROUP_OWNER is emitted only when self
			// becomes the new owner.
			if (this.owner != null && owner != null) {
				ChatSession session = ChatSession.findByGroup(this, false);
				if (session != null && session.getLastMessage() != null) {
					if (owner != Contact.self) {
						ChatMessage.createGroupText(this, buildMemberDisplayName(owner, true)
								+ AppContext.getInstance().getResources().getString(R.string.mx_mhapp_have_become_new_owner));
					} else {
						ChatMessage.createGroupText(this, "您"
								+ AppContext.getInstance().getResources().getString(R.string.mx_mhapp_have_become_new_owner));
						sChangedNotifier.emitCode(this, ON_CHANGED_GROUP_OWNER);
					}
				}
			}
			this.owner = owner;
			// A new owner who is not yet in the member map is added with empty nickname and remark
			// and without the attacher flag.
			if (!mapMemberInfo.containsKey(owner)) {
				addMember(owner, "", "", false);
			}
			sChangedNotifier.emit(this);
		}
	}
	
	public void setOwnerById(long ownerId) {
		setOwner(Contact.getOrCreate(ownerId, Contact.TYPE_PERSON));
	}
	
	public boolean isOwner(Contact c) {
		return owner == c;
	}
	
	public boolean isOwnerSelf() {
		return isOwner(Contact.self);
	}
	public boolean isSelfOwner() { return isOwner(Contact.self); }

	/** 添加群成员，如果此人已在群中，返回false。 */
	public boolean addMember(Contact member, String nick, String remark,
			boolean isAttacher) {
		boolean ret = false;
		Assert.assertNotNull(member);
		// The owner's entry is overwritten even when it already exists. Any other existing member
		// leaves the map unchanged and the method returns false. A successful add also drops the
		// contact from pendingMembers without touching the database.
		synchronized (mapMemberInfo) {
			if (member == owner || !mapMemberInfo.containsKey(member)) {
				if (nick == null) {
					nick = "";
				}
				mapMemberInfo.put(member, new MemberInfo(nick, remark, isAttacher));
				removePendingMember(member, false);
				sChangedNotifier.emitArgs(this, ON_CHANGED_ADD_MEMBER, member);
				ret = true;
			}
		}
		return ret;
	}

	/** 不再是 自己的 联系人时， 从群组移除此人 */
	public boolean removeMember(Contact member, boolean save) {
		boolean ret = false;
		if (member == null) {
			return false;
		}
		// With save true the member row is also deleted from the database. With false only memory
		// changes, which is how addPendingMember moves a member to pending.
		ret = mapMemberInfo.remove(member) != null;
		if (ret) {
			if (save) {
				PhoneCallDatabase.getInstance().deleteGroupMember(this, member);
			}
			sChangedNotifier.emitArgs(this, ON_CHANGED_DEL_MEMBER, member);
		}
		return ret;
	}
	
	public boolean removeMemberById(long memberId) {
		return removeMember(Contact.findById(memberId), true);
	}

	/** 如果此人不在群中，返回false */
	private boolean updateMember(Contact member, String nick, String remark,
			boolean isAttacher) {
		Assert.assertNotNull(member);
		synchronized (mapMemberInfo) {
			// Nulls become empty strings before the comparison, so null and "" count as equal. The
			// existing entry is edited in place, and only a real change drops the pending entry,
			// emits ON_CHANGED_MOD_MEMBER and returns true.
			if (mapMemberInfo.containsKey(member)) {
				if (nick == null) {
					nick = "";
				}
				if (remark == null) {
					remark = "";
				}
				MemberInfo m = mapMemberInfo.get(member);
				boolean unchanged = CommonUtils.isEqual(m.nickname, nick) &&
						CommonUtils.isEqual(m.remark, remark) &&
						CommonUtils.isEqual(m.attacher, isAttacher);
				if (!unchanged) {
					m.nickname = nick;
					m.remark = remark;
					m.attacher = isAttacher;
					removePendingMember(member, false);
					sChangedNotifier.emitCode(this, ON_CHANGED_MOD_MEMBER);
					return true;
				}
			}
			return false;
		}
	}

	/** 添加成员，如果成员已加入，更新成员信息。 */
	public boolean addOrUpdateMember(Contact member, String nick, String remark,
			boolean isAttacher) {
		boolean changed;
		synchronized (mapMemberInfo) {
			// Any add returns true. For an existing member the result is true only when
			// updateMember saw a change. The sync code uses this result to decide whether to save
			// the member row.
			if (mapMemberInfo.containsKey(member)) {
				changed = updateMember(member, nick, remark, isAttacher);
			} else {
				addMember(member, nick, remark, isAttacher);
				changed = true;
			}
		}
		return changed;
	}
	
	public String getMemberNickname(Contact member) {
		MemberInfo m = mapMemberInfo.get(member);
		return m == null ? "" : m.nickname;
	}

	public boolean setMemberNickname(Contact member, String nick) {
		// Keeps the current remark and passes isMemberAttacher, which is false for any group that
		// is not open.
		return updateMember(member, nick, getMemberRemark(member), isMemberAttacher(member));
	}

	public String getMemberRemark(Contact member) {
		MemberInfo m = mapMemberInfo.get(member);
		return m == null ? "" : m.remark;
	}

	/** 如果此人不在群中，返回false */
	public boolean setMemberRemark(Contact member, String remark) {
		return updateMember(member, getMemberNickname(member), remark,
				isMemberAttacher(member));
	}

	public boolean isMemberAttacher(Contact member) {
		// The stored attacher flag counts only in open groups. For other groups, and for a null
		// member, the method answers false whatever is stored.
		if (isOpen() == false || member == null) {
			return false;
		}
		MemberInfo m = mapMemberInfo.get(member);
		return m == null ? false : m.attacher;
	}
	/** 如果此人不在群中，返回false */
	public boolean isMemberNotAttacher(Contact member) {
		if (isOpen() == false || member == null) {
			return false;
		}
		MemberInfo m = mapMemberInfo.get(member);
		return m != null && !m.attacher;
	}

	/** 判断我是否attacher */
	public boolean isSelfAttacher() {
		return isMemberAttacher(Contact.self);
	}
	/** 如果我不在群中，返回false */
	public boolean isSelfNotAttacher() {
		return isMemberNotAttacher(Contact.self);
	}

	public int getMembersServerCount() {
		return membersServerCount;
	}

	public void setMembersServerCount(int membersServerCount) {
		this.membersServerCount = membersServerCount;
	}

	public int getInviteesServerCount() {
		return inviteesServerCount;
	}

	public void setInviteesServerCount(int inviteesServerCount) {
		this.inviteesServerCount = inviteesServerCount;
	}

	/** 群实际所拥有的成员个数
	 */
	public int getMemberCount() {
		// Counts the members held locally, which can differ from membersServerCount as reported by
		// the server.
		return mapMemberInfo.size();
	}
	
	/** 拷贝成员集合 */
	public HashSet<Contact> getMembers() {
		return new HashSet<Contact>(mapMemberInfo.keySet());
	}
	
	public boolean containsMember(Contact member) {
		return mapMemberInfo.containsKey(member);
	}

	public boolean containsSelf() {
		return mapMemberInfo.containsKey(Contact.self);
	}
	
	public List<Contact> getSortedMembers() {
		List<Contact> lst = new ArrayList<Contact>(getMembers());
		// The owner sorts first and self sorts last. Every other pair compares as 0, so those
		// members keep the order they had in the copied set, because Collections.sort is stable.
		Collections.sort(lst, new Comparator<Contact>() {
			@Override
			public int compare(Contact lhs, Contact rhs) {
				if (lhs == Group.this.getOwner()) {
					return -1;
				}
				if (rhs == Group.this.getOwner()) {
					return 1;
				}
				if (lhs == Contact.self) {
					return 1;
				}
				if (rhs == Contact.self) {
					return -1;
				}
				if (false) {
					String lhsName = Group.this.getMemberDisplayName(lhs);
					String rhsName = Group.this.getMemberDisplayName(rhs);
					return lhsName.compareTo(rhsName);
				}
				return 0;
			}
		});
		return lst;
	}
	
	/** 取成员显示用的名字 */
	public String getMemberDisplayName(Contact member) {
		return buildMemberDisplayName(member, true);
	}


	/**
	 * Resolution order: in a real-name group, self's local name; then the member's local name in
	 * real-name groups or the group nickname otherwise; and if that is blank, self's profile name
	 * or the contact's getNameOrUnnamed(nameFlag). A null member yields "<null>".
	 */
	public String buildMemberDisplayName(Contact member, boolean nameFlag) {
		if (member == null) {
			return "<null>";
		}
		if (member == Contact.self) {
			if (isRealName()) {
				String s = Contact.self.getLocalName();
				if (s != null && s.trim().length() > 0) {
					return s.trim();
				}
			}
		}
		String s = null;
		if (isRealName()) {
			s = member.getLocalName(); // 实名，无群内备注
		} else {
			s = getMemberNickname(member);
		}
		if (s == null || s.trim().length() == 0) {
			if (member == Contact.self) {
				s = Contact.self.getProfileName();
			} else {
				s = member.getNameOrUnnamed(nameFlag);
			}
		}
		return s;
	}
	
	/** 取群标志 */
	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		// Does nothing when the flags are unchanged. Otherwise it takes the old dismissed, saved
		// and real-name bits first so that each transition can be found after the assignment.
		if (this.flags == flags) {
			return;
		}
		boolean dismissedOld = hasFlag(FLAG_DISMISSED);
		boolean saved = hasFlag(FLAG_SAVED);
		boolean realName = hasFlag(FLAG_REALNAME);
		this.flags = flags;
		sChangedNotifier.emit(this);
		
		boolean dismissed = hasFlag(FLAG_DISMISSED);
		if (!dismissedOld && dismissed) {
			sChangedNotifier.emitCode(this, ON_CHANGED_GROUP_DISMISS);
		}
		
		// When the saved bit changes, the group moves between the sets. For example, flags 64 to
		// 80 on a pending group emits MOD_PENDING, moves the group into setGroupsSaved and then
		// emits ADD_SAVED. A group in neither set skips the first event.
		boolean saved2 = hasFlag(FLAG_SAVED);
		if (saved != saved2) {
			HashSet<Group> gs = getGroupSet();
			int chg = -1;
			if (gs != null) {
				chg = gs == setGroupsSaved ? ON_CHANGED_MOD_SAVED : ON_CHANGED_MOD_PENDING;
			}
	
			if (saved2) {
				setGroupsSaved.add(this);
				setGroupsPending.remove(this);
			} else {
				setGroupsSaved.remove(this);
				setGroupsPending.add(this);
			}
	
			if (chg > 0) {
				sChangedNotifier.emitCode(this, chg);
			}
			gs = getGroupSet();
			if (gs != null) {
				chg = gs == setGroupsSaved ? ON_CHANGED_ADD_SAVED : ON_CHANGED_ADD_PENDING;
				sChangedNotifier.emitCode(this, chg);
			}
		}

		// Keeps setGroupsRealName in step with FLAG_REALNAME under its monitor, and emits again
		// because display names depend on this flag.
		boolean realName2 = hasFlag(FLAG_REALNAME);
		if (realName != realName2) {
			synchronized (setGroupsRealName) {
				if (realName2) {
					setGroupsRealName.add(this);
				} else {
					setGroupsRealName.remove(this);
				}
			}
			sChangedNotifier.emit(this);
		}
	}

	/**
	 * Accepts exactly one named bit. A combined mask such as 3 (FLAG_REALNAME | FLAG_CONFIRM) or
	 * the unused bit 256 fails the assertion.
	 */
	private static void checkFlagValid(int flag) {
		Assert.assertTrue(
			flag == FLAG_REALNAME ||
			flag == FLAG_CONFIRM ||
			flag == FLAG_VIP ||
			flag == FLAG_SAVED ||
			flag == FLAG_DND ||
			flag == FLAG_DISMISSED ||
			flag == FLAG_SHOW_NAME_IN_SESSION ||
			flag == FLAG_SYS_GROUP ||
			flag == FLAG_OPEN_CONF_AUTHORITY ||
			flag == FLAG_FENCE ||
			flag == FLAG_RANDOM_SORT);
	}

	public boolean hasFlag(int flag) {
		checkFlagValid(flag);
		return (this.flags & flag) != 0;
	}

	/** 是否实名群 */
	public boolean isRealName() {
		return hasFlag(FLAG_REALNAME);
	}

	public boolean isDismissed() {
		return hasFlag(FLAG_DISMISSED);
	}

	/** 会话中是否显示群成员名字 */
	public boolean isShowNameInSession() {
		return hasFlag(FLAG_SHOW_NAME_IN_SESSION);
	}

	public boolean isSysGroup() {
		return hasFlag(FLAG_SYS_GROUP);
	}

	public boolean isFence() {
		return hasFlag(FLAG_FENCE);
	}
	
	public boolean hasShareId() {
		return !StringUtils.isNullOrEmpty(shareId);
	}
	
	public boolean isOpenConfAuthority() {
		return hasFlag(FLAG_OPEN_CONF_AUTHORITY);
	}

	/** 设置某个flag位 */
	public void setFlag(int flag, boolean b) {
		// Validates the bit before building the new mask, so every side effect of setFlags applies
		// here as well.
		checkFlagValid(flag);
		if (b) {
			setFlags(this.flags | flag);
		} else {
			setFlags(this.flags & ~flag);
		}
	}

	public boolean isFavourite() {
		return favourite;
	}

	public void setFavourite(boolean value) {
		// Keeps setFavourite in step and sends both a plain emit and an add or delete favourite
		// code.
		if (favourite != value) {
			favourite = value;
			if (favourite) {
				setFavourite.add(this);
			} else {
				setFavourite.remove(this);
			}
			sChangedNotifier.emit(this);
			sChangedNotifier.emitCode(this, value ? ON_CHANGED_ADD_FAVOURITE : ON_CHANGED_DEL_FAVOURITE);
		}
	}

	public boolean isPendingMember(Contact c) {
		return pendingMembers.contains(c);
	}

	/** 添加待定成员 */
	public boolean addPendingMember(Contact member) {
		// 从群中删除，需要确认
		boolean removed = removeMember(member, false);
		// Moves a member out of the member map without deleting its row, then records the contact
		// as pending. Returns true if the contact was a member or was not yet pending. A contact
		// that is already pending and not a member returns false, and parseMembers counts that
		// case as ignored.
		if (!pendingMembers.contains(member)) {
			pendingMembers.add(member);
			sChangedNotifier.emitCode(this, ON_CHANGED_ADD_PENDING_MEMBER);
			removed = true;
		}
		return removed;
	}

	/** 删除待定成员 */
	private void removePendingMember(Contact member, boolean save) {
		// With save true the row is also deleted from the database. addMember and updateMember
		// pass false because the same row now stands for a full member.
		if (pendingMembers.contains(member)) {
			pendingMembers.remove(member);
			if (save) {
				PhoneCallDatabase.getInstance().deleteGroupMember(this, member);
			}
			sChangedNotifier.emitCode(this, ON_CHANGED_DEL_PENDING_MEMBER);
		}
	}

	/** 取得Pending成员集合 */
	public HashSet<Contact> getPendingMembers() {
		return new HashSet<Contact>(pendingMembers);
	}

	public String getChatid() {
		return chatid;
	}

	/**
	 * Moves the mapECGroup entry from the old chatid to the new one and returns whether anything
	 * changed. An empty string is also stored as a key.
	 */
	public boolean setChatid(String chatid) {
		if (!CommonUtils.isEqual(this.chatid, chatid)) {
			if (this.chatid != null) {
				mapECGroup.remove(this.chatid);
			}
			this.chatid = chatid;
			if (chatid != null && chatid.length() >= 0) {
				mapECGroup.put(chatid, this);
			}
			return true;
		}
		return false;
	}
	
	public String getOpenid() {
		return openid;
	}
	
	public boolean isOpen() {
		return openid != null && openid.length() > 0;
	}

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public String getMainClassID() {
		return mainClassID;
	}

	public void setMainClassID(String mainClassID) {
		this.mainClassID = mainClassID;
	}

	public String getMainLecturID() {
		return mainLecturID;
	}

	public void setMainLecturID(String mainLecturID) {
		this.mainLecturID = mainLecturID;
	}
	
	public String getMembersServerVersionFlag() {
		return membersServerVersionFlag;
	}
	
	public void setMembersServerVersionFlag(String membersServerVersionFlag) {
		this.membersServerVersionFlag = membersServerVersionFlag;
	}

	public boolean setOpenid(String openid, boolean sendWelcomeMessage) {
		// An empty openid is treated as null, so the group stops being open and leaves
		// mapOpenGroup. When a new openid is set, sendWelcomeMessage is true and the database is
		// ready, a welcome text is posted if the group has no session or the session has no last
		// message.
		if (openid != null && openid.length() == 0) {
			openid = null;
		}
		if (!CommonUtils.isEqual(this.openid, openid)) {
			if (this.openid != null) {
				mapOpenGroup.remove(this.openid);
			}
			this.openid = openid;
			if (openid != null && openid.length() >= 0) {
				mapOpenGroup.put(openid, this);
				if (sendWelcomeMessage && PhoneCallDatabase.isReady()) {
					ChatSession session = ChatSession.findByGroup(this, false);
					if (session == null || session.getLastMessage() == null) {
						ChatMessage.createGroupText(this, "欢迎进入" + name);
					}
				}
			}
			return true;
		}
		return false;
	}
	
	public boolean hasActivePolls(boolean exceptPolling) {
		// True only when self owns the group and CallSchedule finds at least one schedule for it.
		return isOwner(Contact.self)
				&& CallSchedule.queryByAccount(this, exceptPolling).size() > 0;
	}

	private HashSet<Group> getGroupSet() {
		// Returns whichever registry set holds this group, or null after removeGroup or clearAll.
		if (setGroupsSaved.contains(this)) {
			return setGroupsSaved;
		} else if (setGroupsPending.contains(this)) {
			return setGroupsPending;
		}
		return null;
	}
	
	/** 取成员登记状态 */
	public InConfStatus getInConfStatus() {
		return inConfStatus;
	}

	/** 设置成员登记状态 */
	public void setInConfStatus(InConfStatus inConf) {
		// Each change is logged, emitted and pushed to the group's session. Only IN and NOT_IN
		// start the reset timer, and any pending timer is cancelled first so that only the latest
		// sure status counts.
		if (inConfStatus != inConf) {
			Logger.infoFormat("setInConf(%s) groupid=%s", inConf, id);
			inConfStatus = inConf;
			sChangedNotifier.emit(this);
			ChatSession session = ChatSession.findByGroup(this, false);
			if (session != null) {
				ChatSession.sessionEvents.emit(session);
			}
			
			// 还原定时器
			if (inConf == InConfStatus.IN || inConf == InConfStatus.NOT_IN) {
				if (inConfResetTimer != null) {
					inConfResetTimer.cancel();
				}
				inConfResetTimer = new Timer("inConfResetTimer(" + id + ")");
				inConfResetTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (inConfResetTimer != null) {
							inConfResetTimer.cancel();
							inConfResetTimer = null;
						}
						// Picks the unsure constant with the same in-bits as the current status.
						// IN (5, in-bits 1) becomes MAYBE_IN (9), and NOT_IN (6) becomes MAYBE_NOT
						// (10).
						InConfStatus val = null;
						InConfStatus curr = getInConfStatus();
						for (InConfStatus cs : InConfStatus.values()) {
							if (cs.isSureStatusNo() && cs.getInStatusBits() == curr.getInStatusBits()) {
								val = cs;
								break;
							}
						}
						setInConfStatus(val);
					}
				}, 5 * 60 * 1000L);
			}
		}
	}

	// -------------------- 静态方法 ----------------------------------------------------
	public static void addChangedListener(NotifyDispatcher.ChangeListener<Group> listener) {
		sChangedNotifier.addListener(listener);
	}

	public static void removeChangedListener(NotifyDispatcher.ChangeListener<Group> listener) {
		sChangedNotifier.removeListener(listener);
	}
	
	public static Group findGroupById(String groupid) {
		synchronized (mapGroup) {
			// Returns null for a null id or while the database is not ready, even if the group is
			// in memory.
			return !PhoneCallDatabase.isReady() || groupid == null ? null : mapGroup.get(groupid);
		}
	}

	public static Group findGroup(unnamed.Group group) {
		return group == null ? null : findGroupById(group.getId());
	}

	/**
	 * A group that is not yet known is created with an empty name, saved, and then its details are
	 * fetched. A known group with no members also gets a detail fetch. The result is null while
	 * the database is not ready or when the id is empty and unknown.
	 */
	public static Group getOrCreateGroup(String groupid) {
		if (!PhoneCallDatabase.isReady()) {
			return null;
		}
		Group c = findGroupById(groupid);
		if (c == null && !StringUtils.isNullOrEmpty(groupid)) {
			c = new Group(groupid, "");
			PhoneCallDatabase.getInstance().saveGroup(c);
			c.refreshDetailIfStale(true, null); // 没有此群，需要取回成员列表
		} else if (c != null && c.mapMemberInfo.size() == 0) {
			c.refreshDetailIfStale(true, null); // 没有群成员，需要取回成员列表
		}
		return c;
	}

	public static Group findGroupByChatid(String chatid) {
		return !PhoneCallDatabase.isReady() || chatid == null ? null : mapECGroup.get(chatid);
	}

	public static Collection<Group> getAllGroups() {
		synchronized (mapGroup) {
			return new HashSet<Group>(mapGroup.values());
		}
	}
	
	/**
	 * Returns a new set of every group whose FLAG_DISMISSED bit is clear.
	 */
	public static Collection<Group> getVisibleGroups() {
		synchronized (mapGroup) {
			HashSet<Group> set = new HashSet<Group>();
			for (Group c : mapGroup.values()) {
				if (!c.hasFlag(FLAG_DISMISSED)) {
					set.add(c);
				}
			}
			return set;
		}
	}
	
	public static Collection<Group> getSavedGroups() {
		return new HashSet<Group>(setGroupsSaved);
	}

	/** 取真实群
	 * @param savedOnly 仅仅保存的群
	 * @return HashSet
	 */
	public static Collection<Group> getRealNameGroups(boolean savedOnly) {
		// Only real-name groups that contain self are returned, and with savedOnly only those that
		// also carry FLAG_SAVED.
		synchronized (setGroupsRealName) {
			HashSet<Group> set = new HashSet<Group>();
			for (Group c : setGroupsRealName) {
				if (!c.containsMember(Contact.self)) {
					continue;
				}
				if (savedOnly && !c.hasFlag(FLAG_SAVED)) {
					continue;
				}
				set.add(c);
			}
			return set;
		}
	}
	
	/**
	 * Clears each group's members first, while getAllGroups can still list the groups, and then
	 * empties the registries. No change events are emitted.
	 */
	public static void clearAll() {
		for (Group g : getAllGroups()) {
			g.mapMemberInfo.clear();
			g.pendingMembers.clear();
		}
		synchronized (mapGroup) {
			mapGroup.clear();
		}
		mapECGroup.clear();
		setGroupsSaved.clear();
		setGroupsPending.clear();
		setFavourite.clear();
		synchronized (setGroupsRealName) {
			setGroupsRealName.clear();
		}
	}

	public static void removeGroup(Group g) {
		Logger.debug();
		// The delete code is chosen before the group leaves its set, because getGroupSet returns
		// null afterwards. A group that is in neither set reports ON_CHANGED_DEL_PENDING.
		HashSet<Group> s = g.getGroupSet();
		int chg = s == setGroupsSaved ? ON_CHANGED_DEL_SAVED : ON_CHANGED_DEL_PENDING;
		
		// 清除Session
		ChatSession session = ChatSession.findByGroup(g, false);
		if (session != null) {
			ChatSession.delete(session);
		}
		
		// 清除CallSchedule
		for (CallSchedule sched : CallSchedule.findByAccount(g, null)) {
			CallSchedule.delete(sched); 
		}

		// 清除数据库记录
		PhoneCallDatabase.getInstance().deleteGroup(g);
		synchronized (mapGroup) {
			mapGroup.remove(g.id);
		}
		mapECGroup.remove(g.chatid);
		setGroupsSaved.remove(g);
		setGroupsPending.remove(g);
		setFavourite.remove(g);
		synchronized (setGroupsRealName) {
			setGroupsRealName.remove(g);
		}
		sChangedNotifier.emitCode(g, chg);
	}

	// 合并群
	private void mergeGroup(Group from) {
		Logger.debug();
		// Folds the session of another group into this group's session and then removes the other
		// group. A null argument or this group itself does nothing.
		if (from == null || from == this) {
			return;
		}
		ChatSession otherSession = ChatSession.findByGroup(from, false);
		if (otherSession != null) {
			ChatSession toSession = ChatSession.findByGroup(this, true);
			Logger.debug();
			if (otherSession != toSession) {
				// 转移最近消息
				if (otherSession.getLastMessage() != null) {
					ChatMessage otherLast = otherSession.getLastMessage();
					if (toSession.getLastMessage() != null) {
						Calendar toTime = toSession.getLastMessage().getTimestamp();
						Calendar otherTime = otherLast.getTimestamp();
						// The merged session keeps whichever last message is newer. A missing
						// timestamp on this side lets the other message win.
						if (toTime == null || (otherTime != null && toTime.before(otherTime))) {
							toSession.setLastMessage(otherLast);
						}
					} else {
						toSession.setLastMessage(otherLast);
					}
				}

				// 转移未读
				toSession.setUnread(toSession.getUnread() + otherSession.getUnread());
				
				// 转移聊天记录
				String[] qs = { Long.toString(otherSession.id) };
				// Re-points every chat log row from the other session to this one with one SQL
				// update, then drops the other session's cached messages and deletes that session.
				ContentValues cv = new ContentValues();
				cv.put("session_id", toSession.id);
				PhoneCallDatabase.getInstance().updateChatLogs("session_id = ?", qs, cv);
				ChatMessage.removeSessionCache(otherSession);
				ChatSession.delete(otherSession);
			}
		}
		removeGroup(from);
	}

	/**
	 * Marks each group listed under "sysgroups" or "groups" as saved and sets its system flag to
	 * match the list it came from. Every saved group whose id is in neither list loses FLAG_SAVED,
	 * and each changed group is written to the database.
	 */
	static void syncSavedGroups(JsonObject contentObj) {
		if (contentObj == null) return;
		PhoneCallDatabase db = PhoneCallDatabase.getInstance();
		HashSet<String> setIds = new HashSet<String>();
		setIds.addAll(parseGroupIds(contentObj, true, db));
		setIds.addAll(parseGroupIds(contentObj, false, db));
		// Iterates over a snapshot because clearing FLAG_SAVED removes the group from
		// setGroupsSaved during the loop.
		Object[] arr = setGroupsSaved.toArray();
		for (Object o : arr) {
			Group g = (Group) o;
			if (!setIds.contains(g.id)) {
				g.setFlag(Group.FLAG_SAVED, false);
				db.updateGroup(g);
			}
		}
	}
	
	private static Set<String> parseGroupIds(JsonObject contentObj, boolean sysGroup, PhoneCallDatabase db) {
		Set<String> ids;
		ids = new HashSet<String>();
		// An id is recorded even when getOrCreateGroup returns null, for example while the
		// database is not ready, so the group still counts as listed.
		JsonArray lst = JsonHelper.getArray(contentObj, sysGroup ? "sysgroups" : "groups");
		if (lst != null) {
			for (int i = 0; i < lst.size(); ++i) {
				JsonObject json = JsonHelper.getObjectAt(lst, i);
				String groupid = JsonHelper.getString(json, "id");
				ids.add(groupid);
				Group g = Group.getOrCreateGroup(groupid);
				if (g != null) {
					g.setFlag(Group.FLAG_SAVED, true);
					g.setFlag(Group.FLAG_SYS_GROUP, sysGroup);
					db.updateGroup(g);
				}
			}
		}
		return ids;
	}

	static void applyGroupList(JsonObject contentObj) {
		// Known groups with no members get a detail fetch, and unknown groups are created and
		// saved. Every group then takes the list item's fields through applyGroupItem.
		GroupListResp resp = Defaults.gson.fromJson(contentObj, GroupListResp.class);
		if (null == resp || null == resp.getGroups()
				|| !PhoneCallDatabase.isReady())
			return;
		for (GroupListResp.GroupItem item : resp.getGroups()) {
			String groupid = item.getGroupId();
			Group group;
			if (!PhoneCallDatabase.isReady()) {
				group = null;
			} else {
				group = findGroupById(groupid);
				if (group == null && !StringUtils.isNullOrEmpty(groupid)) {
					group = new Group(groupid, "");
					PhoneCallDatabase.getInstance().saveGroup(group);
				} else if (group != null && group.mapMemberInfo.size() == 0) {
					group.refreshDetailIfStale(true, null);
				}
			}
			if (null != group)
				group.applyGroupItem(item);
		}
	}

	/**
	 * Copies the list fields through the setters, so each one emits only if its value changed. The
	 * group counts as real-name exactly when the invite mode is "admin".
	 */
	private void applyGroupItem(GroupListResp.GroupItem item) {
		this.setName(item.getName());
		this.setOwnerById(item.getOwner());
		this.setOpenid(item.getOpenId(), true);
		this.setChatid(item.getTpChatId());
		this.setShareId(item.getShareId());
		this.setMainClassID(item.getMainClassroom());
		this.setMainLecturID(item.getMainLecturer());
		this.setFlag(Group.FLAG_REALNAME, "admin".equals(item.getInvite()));
		this.setMembersServerCount(item.getMembersTotal());
		this.setInviteesServerCount(item.getInviteesTotal());
	}

	public static void refreshGroupDetail(final JsonObject info) {
		// Runs on a worker thread. A group is found by id or else by tp chat id. In the second
		// case its id is rewritten in the database first and then in memory, all under the
		// mapGroup lock, so nothing else looks up by id halfway through. An unknown group is only
		// logged.
		ThreadUtils.runOnWorker(new Runnable() {
			@Override
			public void run() {
				GroupDetail detail = JsonHelper.fromElement(info,
						GroupDetail.class);
				if (null == detail || !PhoneCallDatabase.isReady())
					return;
				PhoneCallDatabase db = PhoneCallDatabase.getInstance();
				try {
					String groupid = detail.getGroupId();
					String groupECid = detail.getTpChatId();
					if (!StringUtils.isNullOrEmpty(groupid)) {
						Group g;
						synchronized (mapGroup) {
							g = Group.findGroupById(groupid);
							if (g == null) {
								g = Group.findGroupByChatid(groupECid);
								if (g == null) {
									Logger.warn("group == null");
									return;
								}
								db.setGroupId(g, groupid);
								g.setId(groupid);
							}
						}
						Group g2 = Group.findGroupByChatid(groupECid);
						// The response marks the group as live, so FLAG_DISMISSED is cleared.
						// FLAG_FENCE is reset and set again only if a "fence" service is listed,
						// and that also marks the group saved.
						g.setFlag(Group.FLAG_DISMISSED, false);
						g.applyGroupItem(detail);
						g.setMembersServerVersionFlag(detail.getMembersFlag());
						g.setFlag(Group.FLAG_FENCE, false);
						if (null != detail.getAddServices()) {
							// 判断是否有围栏服务
							for (GroupDetail.ServiceItem item : detail.getAddServices()) {
								if ("fence".equals(item.getType())) {
									g.setFlag(Group.FLAG_FENCE, true);
									g.setFlag(Group.FLAG_SAVED, true);
								}
							}
						}

						// removeGroup of the merged group drops the mapECGroup key shared by both
						// groups. Setting chatid to "" and back forces setChatid to register this
						// group under that key again.
						if (g2 != null && g != g2) { // 如果已有一样的群，合并之。
							g.mergeGroup(g2);
							g.setChatid("");
							g.setChatid(groupECid);
						}

						// A null member or appending list yields null ids, and the matching
						// removal pass is skipped. With a list, local members or pending members
						// missing from it are removed together with their rows.
						Set<Long> memberIds = g.updateMembers(detail
								.getMembers());
						Set<Long> appendIds = g.updatePendingMembers(detail
								.getAppendings());
						if (memberIds != null) {
							for (Contact c : g.getMembers()) {
								if (!memberIds.contains(c.getContactId())) {
									g.removeMember(c, true);
								}
							}
						}
						if (appendIds != null) {
							for (Contact c : g.getPendingMembers()) {
								if (!appendIds.contains(c.getContactId())) {
									g.removePendingMember(c, true);
								}
							}
						}

						// When self is in a real-name group that is not yet saved, the group is
						// saved on the server and locally without asking, before the final
						// updateGroup write.
						if (g.containsSelf()) {
							if (g.hasFlag(Group.FLAG_REALNAME)
									&& !g.hasFlag(Group.FLAG_SAVED)) { // 实名群，如果自己未保存，自动静默保存
								HttpApi.addUserToGroup(true, g, null);
								g.setFlag(Group.FLAG_SAVED, true);
							}
						} else {
							Logger.warn("not contains me");
						}
						db.updateGroup(g);
					}
				} catch (Exception e) {
					Logger.errorThrowable(null, e);
				}
			}
		});
	}

	/**
	 * Adds or updates each listed member and saves the rows that changed. Returns every listed id,
	 * or null when the list is absent.
	 */
	private Set<Long> updateMembers(List<GroupDetail.MemberItem> members) {
		Set<Long> memberIds = null;
		if (null != members) {
			memberIds = new HashSet<Long>();
			int ignoreCount = 0;
			for (GroupDetail.MemberItem m : members) {
				long memberId = m.getId();
				// The id is recorded before the contact is resolved. A member the participant
				// service or Contact cannot resolve is therefore kept and not removed by the
				// caller.
				memberIds.add(memberId);
				ListItem userInfo = ServiceHolder.getInstance() //
						.getParticipantService() //
						.getOrCreateItem(memberId);
				if (null == userInfo)
					continue;
				Contact contact = Contact.findById(userInfo.getId());
				if (contact == null)
					continue;

				String remark = m.getRemark();
				String gnick = m.getGnick();
				boolean isAttacher = m.isAttacher();
				boolean saveFlag;
				synchronized (mapMemberInfo) {
					// A pending contact that is not yet a member goes through addOrUpdateMember,
					// which adds it and so takes it out of the pending set.
					if (containsMember(contact) || isPendingMember(contact)) {
						saveFlag = this.addOrUpdateMember(contact, gnick,
								remark, isAttacher);
					} else {
						this.addMember(contact, gnick, remark, isAttacher);
						saveFlag = true;
					}
				}
				if (saveFlag) {
					PhoneCallDatabase.getInstance().saveGroupMember(this,
							contact);
				} else {
					++ignoreCount;
				}
			}
			if (ignoreCount != 0) {
				Logger.debug(this, "ignore update:", ignoreCount);
			}
		}
		return memberIds;
	}

	/**
	 * Puts each listed contact into the pending set, which also takes it out of the members. Rows
	 * are saved when addPendingMember reports a change. Returns every listed id, or null when the
	 * list is absent.
	 */
	private Set<Long> updatePendingMembers(List<GroupDetail.AppendingItem> members) {
		Set<Long> memberIds = null;
		if (null != members) {
			memberIds = new HashSet<Long>();
			int ignoreCount = 0;
			for (GroupDetail.AppendingItem m : members) {
				long memberId = m.getId();
				memberIds.add(memberId);
				ListItem userInfo = ServiceHolder.getInstance() //
						.getParticipantService() //
						.getOrCreateItem(memberId);
				if (null == userInfo)
					continue;
				Contact contact = Contact.findById(userInfo.getId());
				boolean saveFlag;
				if (contact == null)
					continue;
				synchronized (mapMemberInfo) {
					saveFlag = this.addPendingMember(contact);
				}
				if (saveFlag) {
					PhoneCallDatabase.getInstance().saveGroupMember(this,
							contact);
				} else {
					++ignoreCount;
				}
			}
			if (ignoreCount != 0) {
				Logger.debug(this, "ignore update:", ignoreCount);
			}
		}
		return memberIds;
	}

	/**
	 * Applies a group JSON on a worker thread, with the same lookup, re-id and merge steps as
	 * refreshGroupDetail. Each optional field is copied only when present and non-null. Any
	 * JSONException stops the update at that point, and the fields already applied stay.
	 */
	public static void applyGroupJson(final JSONObject json) {
		ThreadUtils.runOnWorker(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				if (json == null) return;
				if (!PhoneCallDatabase.isReady()) return;
				PhoneCallDatabase db = PhoneCallDatabase.getInstance();
				try {
					if (!json.isNull("groupid")) {
						String groupid = json.getString("groupid");
						String groupECid = json.getString("tp_chatid");
						Group c;
						synchronized (mapGroup) {
							c = findGroupById(groupid);
							if (c == null) {
								c = findGroupByChatid(groupECid);
								if (c == null) {
									Logger.warn("group == null");
									return;
								}
								db.setGroupId(c, groupid);
								c.setId(groupid);
							}
						}
						c.setFlag(FLAG_DISMISSED, false);
						// 群合并
						Group c2 = findGroupByChatid(groupECid);
						if (c2 != null && c != c2) { // 如果已有一样的群，合并之。
							c.mergeGroup(c2);
							c.setChatid("");
							c.setChatid(groupECid);
						}
						if (!json.isNull("name"))
							c.setName(json.getString("name"));
						// An empty owner string is skipped, so the current owner stays.
						if (!json.isNull("owner") && json.getString("owner").length() > 0) {
							c.setOwnerById(json.getLong("owner"));
						}
						if (!json.isNull("vip"))
							c.setFlag(FLAG_VIP, json.getBoolean("vip"));
						json.isNull("vipname");
						if (!json.isNull("invite"))
							c.setFlag(FLAG_REALNAME,
									JsonUtils.optString(json, "invite", "free").equals("admin"));
						if (!json.isNull("chatid"))
							c.setChatid(json.getString("chatid"));
						if (!json.isNull("tp_chatid")) {
                            c.setChatid(json.getString("tp_chatid"));
                        }
						if (!json.isNull("isRandomSort")) {
							boolean randomSort = json.getBoolean("isRandomSort");
							c.setFlag(FLAG_RANDOM_SORT, randomSort);
						}
						// These three fields are overwritten on every call, and a missing key
						// writes null.
						c.setShareId(JsonUtils.optString(json, "share_id", null));
						c.setMainClassID(JsonUtils.optString(json, "mainclassroom", null));
						c.setMainLecturID(JsonUtils.optString(json, "mainlecturer", null));

						String openid = JsonUtils.optString(json, "open_id", "");
						c.setOpenid(openid, true);

						// 处理远程成员及待定成员，以远程为准，如果远程没有而本地有，则删除此成员。
						Set<Long> memIds = parseMembers(c, json, "members", db);
						Set<Long> appendIds = parseMembers(c, json, "appendings", db);

						// Members and pending members are reconciled against both id sets
						// together. A contact is removed only when it is in neither the "members"
						// nor the "appendings" array.
						for (Contact member : c.getMembers()) {
							if (!memIds.contains(member.getContactId())
									&& !appendIds.contains(member.getContactId())) {
								c.removeMember(member, true);
							}
						}
						for (Contact member : c.getPendingMembers()) {
							if (!memIds.contains(member.getContactId())
									&& !appendIds.contains(member.getContactId())) {
								c.removePendingMember(member, true);
							}
						}

						if (c.containsSelf()) {
							if (c.hasFlag(FLAG_REALNAME) && !c.hasFlag(FLAG_SAVED)) { // 实名群，如果自己未保存，自动静默保存
								HttpApi.addUserToGroup(true, c, null);
								c.setFlag(FLAG_SAVED, true);
							}
						} else {
							Logger.warn("not contains me");
						}
						db.updateGroup(c);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private static Set<Long> parseMembers(Group c, JSONObject json, String typeName, PhoneCallDatabase db) throws JSONException {
		// "appendings" turns entries into pending members, "devices" creates contacts of
		// TYPE_GROUP, and any other name adds normal members of TYPE_PERSON.
		int contactType = Contact.TYPE_PERSON;
		boolean pending = false;
		if (typeName.equals("members")) {
		} else if (typeName.equals("appendings")) {
			pending = true;
		} else if (typeName.equals("devices")) {
			contactType = Contact.TYPE_GROUP;
		}
		// The array must be present, because getJSONArray throws when the key is missing or null.
		JSONArray arr = json.getJSONArray(typeName);
		int ignorePhone = 0;
		int ignoreAdd = 0;
		Set<Long> memIds = new HashSet<Long>();
		for (int i = 0; i < arr.length(); ++i) {
			JSONObject mem = arr.getJSONObject(i);
			long contactId = mem.getLong("id");
			memIds.add(contactId);
			Contact c2 = Contact.findOrCreate(contactId, contactType, false);
			boolean update = false;
			String nickname = JsonUtils.optString(mem, "nickname", null);
			if (c2.setProfileName(nickname)) {
				update = true;
			}
			String localName = JsonUtils.optString(mem, "name", null);
			if (c2.setLocalName(localName)) {
				update = true;
			}
			String typestr = JsonUtils.optString(mem, "type", null);
			if (typestr != null) {
				int t = typestr.equalsIgnoreCase("PERSON") ? Contact.TYPE_PERSON : Contact.TYPE_GROUP;
				if (c2.setContactType(t)) {
					update = true;
				}
			}
			if (c2.setPhoneNumber(JsonUtils.optString(mem, "phoneNumber", null))) {
				update = true;
			}
			String sourceTag = JsonUtils.optString(mem, "organization", null);
			if (c2.setSourceTag(sourceTag)) {
				update = true;
			}
			// The contact row is written only when one of its setters reports a change.
			// ignorePhone counts the unchanged contacts for the debug log.
			if (update) {
				db.updateContact(c2);
			} else {
				++ignorePhone;
			}
			
			String remark = JsonUtils.optString(mem, "remark", null);
			
			String gnick = JsonUtils.optString(mem, "gnick", null);
			boolean saveFlag;
			boolean isAttacher = JsonUtils.optBoolean(mem, "is_attacher");
			synchronized (c.mapMemberInfo) {
				// Existing members and pending contacts save a row only on a real change. New
				// contacts are always saved.
				if (c.containsMember(c2) || c.isPendingMember(c2)) {
					saveFlag = pending ? c.addPendingMember(c2)
							: c.addOrUpdateMember(c2, gnick, remark, isAttacher);
				} else {
					if (pending) {
						c.addPendingMember(c2);
					} else {
						c.addMember(c2, gnick, remark, isAttacher);
					}
					saveFlag = true;
				}
			}
			if (saveFlag) {
				db.saveGroupMember(c, c2);
			} else {
				++ignoreAdd;
			}
		}
		if (ignorePhone != 0 || ignoreAdd != 0) {
			Logger.debug(c, "ignore update:", ignorePhone, ignoreAdd);
		}
		return memIds;
	}
	
	public void refreshNicknames(final HttpApi.JsonCallback callback) {
		// Collects member ids as strings. A group with no members reports success with null at
		// once and logs an error instead of querying.
		HashSet<String> ids = new HashSet<String>();
		for (Contact c : new ArrayList<Contact>(getMembers())) {
			ids.add(c.getContactIdString());
		}
		if (ids.size() == 0) {
			if (callback != null) callback.onSuccess(null);
			Logger.error("无成员的异常群");
			return;
		}
		HttpApi.queryUserNames(ids, new HttpApi.JsonCallback() {
			@Override
			public void onSuccess(JSONObject contentObj) {
				// The caller's callback runs before the profile names are applied. Users that
				// Contact cannot find by id text are skipped.
				if (callback != null) callback.onSuccess(contentObj);
				Logger.debug(contentObj);
				try {
					JSONArray arr = contentObj.getJSONArray("users");
					if (arr == null || arr.length() == 0) return;
					for (int i = 0; i < arr.length(); ++i) {
						JSONObject c = arr.getJSONObject(i);
						String userid = JsonUtils.optString(c, "id", null);
						String username = JsonUtils.optString(c, "nickname", null);
						Contact contact = Contact.findByIdText(userid);
						if (contact == null) {
							continue;
						}
						contact.setProfileName(username);
					}
				} catch (Exception e) {
					Logger.errorThrowable(null, e);
				}
			}

			@Override
			public void onFailure(int errorCode, JSONObject contentObj) {
				if (callback != null) callback.onFailure(errorCode, contentObj);
			}
		});
	}

	public void refreshDetail(RequestCallbacks.ResultCallback callback) {
		refreshDetailIfStale(true, callback);
	}
	
	public void refreshDetailIfStale(boolean staleOnly, final RequestCallbacks.ResultCallback callback) {
		// With staleOnly true a dismissed group is not fetched at all. On success the detail JSON
		// goes through refreshGroupDetail on a worker thread.
		if (staleOnly && hasFlag(Group.FLAG_DISMISSED)) {
			return;
		}
		GroupOps.fetchGroupDetail(CallRecordProvider.wrap(this), new ObjectResultHandler(true) {
			@Override
			public void onSuccess(JsonObject contentObj) {
				refreshGroupDetail(contentObj);
				if (callback != null) {
					callback.onSuccess(contentObj);
				}
			}

			@Override
			public void onFailure(int errorCode, JsonObject contentObj) {
				if (callback != null) {
					callback.onFailure(errorCode, contentObj);
				}
				// 403 removes self from the group and deletes the row. 404 keeps a group that has
				// chat history but marks it dismissed, and removes it completely otherwise. -1 is
				// only logged.
				if (errorCode == 403) { // 自己不在群中
					removeMember(Contact.self, true);
				} else if (errorCode == 404) { // 群不存在
					ChatSession session = ChatSession.findByGroup(Group.this, false);
					if (session != null && session.hasHistory()) {
						Group.this.setFlag(Group.FLAG_DISMISSED, true);
						PhoneCallDatabase.getInstance().updateGroup(Group.this);
					} else {
						Group.removeGroup(Group.this);
					}
				} else if (errorCode == -1) {
					Logger.error("获取群详情失败。");
				}
			}
		});
	}

	public void addMembers(final HashSet<Contact> members, final HttpApi.JsonCallback callback) {
		HttpApi.JsonCallback myCallback = new HttpApi.JsonCallback() {
			@Override
			public void onSuccess(JSONObject j) {
				// 请求返回后即视为添加成功，把成员加入到自己的群数据里
				PhoneCallDatabase db = PhoneCallDatabase.getInstance();
				// For each contact that is not yet a member: a normal group adds it as a member,
				// saves the row and posts a join text. A real-name group owned by self records it
				// as pending, and for other members nothing changes locally.
				synchronized (mapMemberInfo) {
					for (Contact c : members) {
						if (!containsMember(c)) {
							if (isRealName()) { // 实名制，自动满足，其他人不处理
								if (isOwnerSelf()) { // 我是群主，自动通过审核
									addPendingMember(c);
									db.saveGroupMember(Group.this, c);
								}
							} else {
								addMember(c, "", "", false);
								db.saveGroupMember(Group.this, c);
								ChatMessage.createGroupText(Group.this, c.getDisplayName()
										+ AppContext.getInstance().getResources().getString(R.string.mx_mhapp_have_join_group));
							}
						}
					}
				}
				if (callback != null) {
					callback.onSuccess(j);
				}
			}

			@Override
			public void onFailure(int errorCode, JSONObject j) {
				// 超时时成员可能已被加入群中，只要有成员已在群中就按成功处理
				boolean someoneInGroup = false;
				// Only error -1 is checked further. If any requested contact is a member by then,
				// the call is reported as a success with the failure JSON.
				if (-1 == errorCode) {
					for (Contact c : members) {
						if (containsMember(c)) {
							someoneInGroup = true;
							break;
						}
					}
					if (someoneInGroup) {
						if (callback != null) {
							callback.onSuccess(j);
						}
						return;
					}
				}
				if (callback != null)
					callback.onFailure(errorCode, j);
			}
		};
		// Real-name groups use the authorized-member request. The owner also posts one invite
		// message per contact, while other members file a CallSchedule whose holders are marked
		// inactive to show the request is pending.
		if (hasFlag(Group.FLAG_REALNAME)) { // 权限群
			HttpApi.addAuthorizedMembers(this, members, myCallback);
			if (isOwner(Contact.self)) { // 群主，直接发送系统消息
				for (Contact member : members) {
					ChatMessage.createGroupInvite(id, null, Contact.self, member);
				}
			} else { // 普通成员，发送成员申请消息
				ArrayList<CallSessionHolder> lst = new ArrayList<CallSessionHolder>();
				for (Contact c : members) {
					CallSessionHolder h = new CallSessionHolder(c);
					h.setActive(false); // 申请中
					lst.add(h);
				}
				CallSchedule.create(this, Contact.self, lst);
			}
		} else { // 普通群
			HttpApi.addGroupMembers(this, members, myCallback);
		}
	}

	public void joinOpenGroup(String chatid, final HttpApi.JsonCallback finalCallback, final HttpApi.JsonCallback postCallback) {
		// Does nothing for groups that are not open.
		if (isOpen() == false) {
			return;
		}

		HttpApi.attachGroup(id, chatid, new HttpApi.JsonCallback() {
			@Override
			public void onSuccess(JSONObject obj) {
				// On success self is recorded as an attacher and the response JSON is applied on a
				// worker thread. The entry text is posted only if a session already exists.
				addOrUpdateMember(Contact.self, Contact.self.getProfileName(), "", true);
				applyGroupJson(obj);
				if (ChatSession.findByGroup(Group.this, false) != null) {
					ChatMessage.createGroupText(Group.this,
							"您已进入" + getName());
				}
				// 启动保持通信的定时器
				if (true) {
					// Any previous keepalive timer is cancelled before a new one starts, so
					// repeated joins keep a single timer sending keepGroupAttached every 30 s.
					if (openGroupAttachKeepliveTimer != null) {
						openGroupAttachKeepliveTimer.cancel();
						openGroupAttachKeepliveTimer = null;
					}
					openGroupAttachKeepliveTimer = new Timer("openGroupAttachKeepliveTimer");
					openGroupAttachKeepliveTimer.schedule(new TimerTask() { 
						@Override
						public void run() {
							HttpApi.keepGroupAttached(getId(), postCallback);
						}
					}, Group.OpenGroupAttachKeepliveInterval, Group.OpenGroupAttachKeepliveInterval);
				}
				if (finalCallback != null) {
					finalCallback.onSuccess(obj);
				}
			}

			@Override
			public void onFailure(int errorCode, JSONObject j) {
				if (true) {
					if (ChatSession.findByGroup(Group.this, false) != null) {
						ChatMessage.createGroupText(Group.this,
								AppContext.getInstance().getResources().getString(R.string.mx_mhapp_join_group_fail));
					}
				}
				if (finalCallback != null) {
					finalCallback.onFailure(errorCode, j);
				}
			}
		});
	}

	public void quitOpenGroup() {
		// The keepalive timer always stops. The server detach, member removal and exit text happen
		// only when self is currently an attacher in an open group.
		if (openGroupAttachKeepliveTimer != null) {
			openGroupAttachKeepliveTimer.cancel();
			openGroupAttachKeepliveTimer = null;
		}
		if (isMemberAttacher(Contact.self)) {
			updateMember(Contact.self, getMemberNickname(Contact.self),
					getMemberRemark(Contact.self), false);
			HttpApi.cancelGroupAttach(this.id);
			removeMember(Contact.self, true);
			if (ChatSession.findByGroup(this, false) != null) {
				ChatMessage.createGroupText(this,
						AppContext.getInstance().getResources().getString(R.string.mx_mhapp_have_finish_group_chat));
			}
		}
	}

	/** 保存Poll到数据库 */
	public static void addPoll(CallDetail schedule) {
		// These poll helpers only forward to PhoneCallDatabase and keep no state in the group.
		PhoneCallDatabase.getInstance().savePoll(schedule);
	}

	/** 从数据库删除Poll */
	public static void removePoll(CallDetail schedule) {
		PhoneCallDatabase.getInstance().deletePoll(schedule);
	}

	public static void updatePoll(CallDetail schedule) {
		PhoneCallDatabase.getInstance().updatePoll(schedule);
	}

	/** 查询数据库，取得此群中所有Poll */
	public List<CallDetail> getPolls() {
		return PhoneCallDatabase.getInstance().loadPolls(id);
	}

	/**
	 * Returns the first poll row of this group with the given poll type, or null when there is
	 * none. The cursor is closed in every case.
	 */
	public CallDetail getPollByType(int groupType) {
		PhoneCallDatabase db = PhoneCallDatabase.getInstance();
		String sqlQuery = "groupPollType = ? and group_id = ?";
		String[] args = new String[] { Integer.toString(groupType), id };
		Cursor c = db.queryPolls(sqlQuery, args);
		try {
			if (c != null && c.moveToNext()) {
				return PhoneCallDatabase.pollFromCursor(c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * Returns null, not FenceState.UNKNOWN, for a contact with no recorded state.
	 */
	public FenceState getMemberFenceState(Contact contact) {
		return mapMemberFenceState.get(contact);
	}
	
	public void setMemberFenceState(Contact contact, FenceState fenceState) {
		mapMemberFenceState.put(contact, fenceState);
	}
	
}
