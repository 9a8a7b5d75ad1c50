/*
 * Routes push messages by tag into local state updates. The shared Listener is registered for
 * seven tag prefixes; it turns each Gson JsonObject into an org.json JSONObject and passes it to
 * dispatch. dispatch matches the tag prefix, then the exact tag. For group events it updates
 * Group, Contact and ChatSession records through PhoneCallDatabase, posting system chat messages
 * and toasts. Contact events go to ContactMessageHandler, while the rouse, config and feed tags
 * refresh SIP registration, set the TLS preference or queue a log upload.
 */
package unnamed;

import com.google.gson.JsonObject;

import android.location.Location;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.phonecall.CallSchedule;
import cn.com.dormetra.phonecall.PhoneCallDatabase;
import cn.com.dormetra.phonecall.ChatMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneManager;

public final class MessageRouter
{
	private static HashMap<Object, HashSet<String>> subscriptions = new HashMap<>();

	private static HashSet<Object> pendingKeys = new HashSet<>();

	static Listener listener = new Listener();

	/**
	 * Each call subscribes the same Listener to one prefix. Tags under mx.box. and mx.bindbox.
	 * reach dispatch but match no branch there, so they have no effect.
	 */
	public static void registerListeners()
	{
		PushDispatcher.getInstance().registerPrefix("mx.contact." , listener);
		PushDispatcher.getInstance().registerPrefix("mx.group.", listener);
		PushDispatcher.getInstance().registerPrefix("mx.fx.", listener);
		PushDispatcher.getInstance().registerPrefix("mx.param.", listener);
		PushDispatcher.getInstance().registerPrefix("mx.box.", listener);
		PushDispatcher.getInstance().registerPrefix("mx.bindbox.", listener);
		PushDispatcher.getInstance().registerPrefix("mx.feed.", listener);
	}

	public final static class Listener implements MessageListener
	{
		@Override
		public final void onMessage(String tag, JsonObject msg)
		{
			try
			{
				// The payload is serialized and reparsed because dispatch reads it through
				// JSONObject and JsonUtils rather than Gson.
				JSONObject json = new JSONObject(msg.toString());
				dispatch(tag, json);
			}
			catch (Exception e)
			{
				// A missing required key read with getString, getJSONObject or getJSONArray throws
				// JSONException and ends up here. The message is logged and skipped, but changes
				// made before the throw remain.
				Logger.warn(null, e);
			}
		}
	}

	public static void dispatch(String tag, JSONObject json) throws JSONException
	{
		if (tag.startsWith("mx.group."))
		{
			// Group events are acted on only while the database is ready; otherwise they are
			// dropped.
			if (PhoneCallDatabase.isReady())
			{
				PhoneCallDatabase store = PhoneCallDatabase.getInstance();
				if (tag.equals("mx.group.group_invite"))
				{
					String id = json.getString("groupid");
					String name = JsonUtils.optString(json, "groupname", null);
					long own = JsonUtils.optLong(json, "owner");

					// Existence is checked before getOrCreateGroup, which would make the group
					// findable. Only a group known beforehand gets its details refreshed.
					boolean exist = Group.findGroupById(id) != null;
					Group g = Group.getOrCreateGroup(id);
					if (g != null)
					{
						g.setName(name);
						store.updateGroup(g);

						//如果自己不为群主才显示系统通知
						if (own != Contact.self.getContactId())
						{
							ChatMessage.createGroupText(g, "您已加入会议群");

							if (exist)
								g.refreshDetail(null);
						}
					}	
				}
				else if (tag.equals("mx.group.group_kick"))
				{
					String id = json.getString("groupid");
					long uid = JsonUtils.optLong(json, "userid");

					Group g = Group.findGroupById(id);
					if (g != null)
					{
						// A uid of -1 takes the same path as the local user's own id.
						if (uid == -1 || uid == Contact.self.getContactId())
						{
							g.removeMemberById(uid);

							// A non-open group is kept with a notice only if its session has
							// history; otherwise it is deleted. In both cases the server removal
							// call follows.
							if (!g.isOpen())
							{
								ChatSession session = ChatSession.findByGroup(g, false);
								boolean hasSession = session != null && session.hasHistory();
								if (hasSession)
								{
									ViewUtils.showToast(PhoneCallApplication.getInstance().getString(R.string.toast_has_kick_out_group, g.getDisplayName()));
									if (g.isRealName())
										ChatMessage.createGroupText(g, "您已退出实名团队");
									else
										ChatMessage.createGroupText(g, "您已退出会议群");
								}
								else
								{
									Logger.warn("无意义的记录删掉");
									Group.removeGroup(g);
								}
								HttpApi.removeUserFromGroup(g, null);
							}
						}
						else
						{
							// For another member, an attacher of an open group is removed
							// silently. Anyone else is removed with a departure notice, or, when
							// the contact is unknown locally, created and refreshed from the
							// server with a callback that holds the group.
							Contact m = Contact.findById(uid);
							if (g.isOpen() && g.isMemberAttacher(m))
							{
								g.removeMemberById(uid);
							}
							else
							{
								g.removeMemberById(uid);

								if (m == null)
								{
									Contact remoteMember = Contact.findOrCreate(uid, Contact.TYPE_PERSON, true);
									remoteMember.refreshFromServer(false, new GroupMessageHandler$1(remoteMember, g));
								}
								else
								{
									String name = m.getDisplayName();

									if (g.isRealName())
										ChatMessage.createGroupText(g, name + "已退出实名团队");
									else
										ChatMessage.createGroupText(g, name + "已退出会议群");
								}
							}
						}
					}
				}
				else if (tag.equals("mx.group.group_dismiss"))
				{
					String id = json.getString("groupid");
					Group g = Group.findGroupById(id);
					if (g != null)
					{
						ChatSession session = ChatSession.findByGroup(g, false);

						// When the local user is not the owner, the group is kept and marked (flag
						// 32 set, flag 16 cleared) if the user belongs to it or its session has
						// history, and deleted otherwise. The owner's own copy is deleted.
						if (!PhoneCallDatabase.isReady() || !g.isOwnerSelf())
						{
							// 本人未参与且无会话记录 则删除群和会话
							if (g.containsSelf() || !PhoneCallDatabase.isReady() || (session != null && session.hasHistory()))
							{
								g.setFlag(32, true);
								g.setFlag(16, false);
								store.updateGroup(g);
								ViewUtils.showToast(PhoneCallApplication.getInstance().getString(R.string.toast_has_dismiss_group, g.getName()));
								ChatMessage.createGroupText(g, "群主已解散此群");
							}
							else
							{
								Group.removeGroup(g);
							}
						}
						else
						{
							Group.removeGroup(g);
						}
					}
				}
				else if (tag.equals("mx.group.group_change"))
				{
					String id = json.getString("groupid");
					String act = JsonUtils.optString(json, "action", null);

					Group g = Group.findGroupById(id);
					// An unknown group is created with an empty name, saved and refreshed from the
					// server, so the member handling below always has a group.
					if (g == null)
					{
						g = new Group(id, "");
						PhoneCallDatabase.getInstance().saveGroup(g);
						g.refreshDetail(null);
					}
					if (g != null)
					{
						boolean attacher = CommonUtils.equalsIgnoreCase(act, "new_attacher");
						if (CommonUtils.equalsIgnoreCase(act, "new_member") || attacher)
						{
							JSONArray mems = JsonUtils.optJSONArray(json, "members");
							if (mems != null)
							{
								for (int i = 0; i < mems.length(); i++)
								{
									JSONObject u = mems.getJSONObject(i);
									long mid = JsonUtils.optLong(u, "id");

									// Returning here, or when addMember fails, ends dispatch, so
									// members later in the array are not processed.
									Contact mem = Contact.findOrCreate(mid, Contact.TYPE_PERSON, false);
									if (mem == null)
										return;
									if (!g.containsMember(mem))
									{
										if (g.addMember(mem, "", "", attacher))
											store.saveGroupMember(g, mem);
										else
											return;
										// The notice runnable runs at once if the member already
										// has a name; otherwise it is handed to the server refresh
										// callback.
										Runnable ntf = new GroupMessageHandler$2(mem, attacher, g);
										if (mem.hasName())
										{
											ntf.run();
										}
										else
										{
											//没有名字时先从服务器拉取再通知
											mem.refreshFromServer(false, new GroupMessageHandler$3(ntf));
										}
									}
								}
							}
						}
						else if (CommonUtils.equalsIgnoreCase(act, "info_change"))
						{
							String operby = JsonUtils.optString(json, "operby", null);
							// The name is captured before refreshDetail, so the callback gets
							// the value from before the change.
							String oldname = g.getName();
							g.refreshDetail(new GroupMessageHandler$4(oldname, g, operby));
						}
					}
				}
				else if (tag.equals("mx.group.member_apply"))
				{
					String gid = JsonUtils.optString(json, "groupid", null);
					long uid = JsonUtils.optLong(json, "userid");
					String uname = JsonUtils.optString(json, "username", null);
					String unickname = JsonUtils.optString(json, "usernickname", null);
					JSONArray list = JsonUtils.optJSONArray(json, "members");

					Group g = Group.findGroupById(gid);
					// Nothing is recorded unless the group is known locally and at least one
					// member is listed.
					if (g == null || list == null || list.length() == 0)
					{
						return;
					}

					ArrayList<CallSessionHolder> holders = new ArrayList<>();
					for (int i = 0; i < list.length(); i++)
					{
						JSONObject itemJson = list.getJSONObject(i);
						long id = JsonUtils.optLong(itemJson, "id");
						String name = JsonUtils.optString(itemJson, "name", null);
						String nickname = JsonUtils.optString(itemJson, "nickname", null);
						Contact contact = Contact.getOrCreate(id, Contact.TYPE_PERSON);
						// A stored name or nickname is overwritten only when the payload has one.
						// Each member becomes an inactive CallSessionHolder.
						if (name != null)
							contact.setLocalName(name);
						if (nickname != null)
							contact.setProfileName(nickname);
						store.updateContact(contact);

						final CallSessionHolder holder = new CallSessionHolder(contact);
						holder.setActive(false);
						holders.add(holder);
					}

					Contact sponsor = Contact.getOrCreate(uid,
							Contact.TYPE_PERSON);
					if (uname != null)
						sponsor.setLocalName(uname);
					if (unickname != null)
						sponsor.setProfileName(unickname);
					store.updateContact(sponsor);

					CallSchedule.create(g, sponsor, holders);
				}
				else if (tag.equals("mx.group.authgroup_invited"))
				{
					String id = JsonUtils.optString(json, "groupid", null);
					String name = JsonUtils.optString(json, "groupname", null);
					long sponsorId = JsonUtils.optLong(json, "userid");
					String sponsorName = JsonUtils.optString(json, "username", null);

					Contact sponsor = Contact.getOrCreate(sponsorId, Contact.TYPE_PERSON);

					// Invitations sent by the local user are ignored, so no invite message is
					// posted to oneself.
					if (!sponsor.isSelf())
					{
						if (sponsorName != null)
						{
							sponsor.setLocalName(sponsorName);
							store.updateContact(sponsor);
						}

						ChatMessage.createGroupInvite(id, name, sponsor, Contact.self);
					}
				}
				else if (tag.equals("mx.group.chatid_added"))
				{
					String id = JsonUtils.optString(json, "groupid", null);
					String chatid = JsonUtils.optString(json, "chatid", null);
					// The chat id is stored only on a group already known locally. A missing
					// chatid key stores null, and the tp_ tag below is handled the same way.
					Group g = Group.findGroupById(id);
					if (g != null)
						g.setChatid(chatid);
				}
				else if (tag.equals("mx.group.tp_chatid_added"))
				{
					String id = JsonUtils.optString(json, "groupid", null);
					String chatid = JsonUtils.optString(json, "chatid", null);
					Group g = Group.findGroupById(id);
					if (g != null)
						g.setChatid(chatid);
				}
				else if (tag.equals("mx.group.self_group_created"))
				{
					String id = json.getString("groupid");
					String name = JsonUtils.optString(json, "groupname", null);

					// The creation notice is posted only for a group not yet stored, so a repeated
					// event adds no second notice.
					if (Group.findGroupById(id) == null)
					{
						Group g = Group.getOrCreateGroup(id);
						if (g != null)
						{
							g.setName(name);
							store.updateGroup(g);
							ChatMessage.createGroupText(g, "创建会议群成功");
						}
					}
				}
				else if (tag.equals("mx.group.self_group_added"))
				{
					String id = json.getString("groupid");

					Group g = Group.getOrCreateGroup(id);
					// Flag 16 is written only when its value changes, which avoids a database
					// update for a redundant event. The removed tag below clears it the same way.
					if (g != null && !g.hasFlag(16))
					{
						g.setFlag(16, true);
						store.updateGroup(g);
					}	
				}
				else if (tag.equals("mx.group.self_group_removed"))
				{
					String id = json.getString("groupid");

					Group g = Group.findGroupById(id);
					if (g != null && g.hasFlag(16))
					{
						g.setFlag(16, false);
						store.updateGroup(g);
					}
				}
				else if (tag.equals("mx.group.self_group_quit"))
				{
					String id = json.getString("groupid");

					Group g = Group.findGroupById(id);
					// Open groups are left in place on quit; only other groups are deleted.
					if (g != null && !g.isOpen())
						Group.removeGroup(g);	
				}
				else if (tag.equals("mx.group.confauth_change"))
				{
					String groupId = json.getString("groupid");
					String flag = json.getString("confauth");

					Group group = Group.findGroupById(groupId);
					if (group != null && !group.isOpen())
					{
						// Flag 512 is set when confauth is exactly "NC" and cleared for any other
						// value, including "nc".
						group.setFlag(512, "NC".equals(flag));
						store.updateGroup(group);
					}
				}
				else if (tag.equals("mx.group.member_break"))
				{
					String groupId = json.getString("groupid");
					String userId = json.getString("userid");
					JSONObject locJson = json.getJSONObject("location");
					String placeDesc = locJson.getString("desc");
					JSONObject geoJson = locJson.getJSONObject("loc");
					JSONArray coords = geoJson.getJSONArray("coordinates");
					// The coordinates array is read as [longitude, latitude], so index 1 is the
					// latitude.
					double lat = coords.getDouble(1);
					double lng = coords.getDouble(0);

					Group group = Group.findGroupById(groupId);
					Contact contact = Contact.findByIdText(userId);

					// The off and back events use the same guard: a fence group and a known,
					// non-pending member who is a person and not the local user.
					if (group != null && group.isFence() && contact != null && group.containsMember(contact) && !group.isPendingMember(contact) && !contact.isSelf() && contact.isPerson())
					{
						// Fence state and tag line are set before the distance check, so they
						// change even when no notice follows.
						group.setMemberFenceState(contact, Group.FenceState.BREAK);
						contact.setTagLine(placeDesc);

						// 坐标更新 如果坐标变化超过100米
						Location loc = contact.getLocation();
						if (loc != null)
						{
							float[] data = new float[1];
							Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), lat, lng, data);
							// distanceBetween gives metres. For example, a move of 60 m returns
							// here without storing the new point, while a move of 150 m stores it
							// and posts a notice. A contact with no stored location always gets
							// the notice.
							if (data[0] < 100)
							{
								return;
							}
						}

						//更新位置
						contact.setLocation(lat, lng);

						String text = StringUtils.isEmpty(contact.getPhoneNumber()) ? "" : "联系电话：" + contact.getPhoneNumber();
						// Longitude is printed before latitude, each with five decimals, for
						// example [120.00000, 30.00000].
						String info = String.format(Locale.getDefault(), "%s已离开监管区域。当前位置：%s，经纬度：[%.5f, %.5f]。%s", group.getMemberDisplayName(contact), placeDesc, lng, lat, text);
						ChatMessage.createGroupMemberSysMsg(group, contact, info);
					}
				}
				else if (tag.equals("mx.group.member_off"))
				{
					String groupId = json.getString("groupid");
					String userId = json.getString("userid");

					Group group = Group.findGroupById(groupId);
					Contact contact = Contact.findByIdText(userId);

					if (group != null && group.isFence() && contact != null && group.containsMember(contact) && !group.isPendingMember(contact) && !contact.isSelf() && contact.isPerson())
					{
						Group.FenceState lastState = group.getMemberFenceState(contact);
						// The notice is posted only on the change into LOST, so repeated off
						// events post no further notice.
						if (lastState != Group.FenceState.LOST)
						{
							group.setMemberFenceState(contact, Group.FenceState.LOST);
							String text = StringUtils.isEmpty(contact.getPhoneNumber()) ? "" : "联系电话：" + contact.getPhoneNumber();
							String info = String.format(Locale.getDefault(), "%s已失联。%s", group.getMemberDisplayName(contact), text);
							ChatMessage.createGroupMemberSysMsg(group, contact, info);

						}
					}
				}
				else if (tag.equals("mx.group.member_back"))
				{
					String groupId = json.getString("groupid");
					String userId = json.getString("userid");

					Group group = Group.findGroupById(groupId);
					Contact contact = Contact.findByIdText(userId);

					if (group != null && group.isFence() && contact != null && group.containsMember(contact) && !group.isPendingMember(contact) && !contact.isSelf() && contact.isPerson())
					{
						Group.FenceState lastState = group.getMemberFenceState(contact);
						// Likewise, only a change back to NORMAL posts the return notice.
						if (lastState != Group.FenceState.NORMAL)
						{
							group.setMemberFenceState(contact, Group.FenceState.NORMAL);
							String info = String.format(Locale.getDefault(), "%s已回到监管区域", group.getMemberDisplayName(contact));
							ChatMessage.createGroupMemberSysMsg(group, contact, info);
						}
					}
				}
			}
		}
		else if (tag.startsWith("mx.contact."))
		{
			ContactMessageHandler.handleContactEvent(tag, json);
		}
		else if (tag.startsWith("mx.fx."))
		{
			if (tag.equals("mx.fx.rouse"))
			{
				// Both the manager and its core must exist before registrations are refreshed;
				// otherwise the event does nothing.
				if (LinphoneManager.getInstance() != null && LinphoneManager.getLc() != null)
					LinphoneManager.getLc().refreshRegisters();
			}
		}
		else if (tag.equals("mx.param.config"))
		{
			String key = json.getString("param_name");
			String value = json.getString("param_value");
			// Only tls_on is acted on, but a missing param_name or param_value throws for any
			// parameter.
			if (key.equals("tls_on"))
				PreferenceStore.setTlsOn(value);
		}
		else if (tag.equals("mx.feed.finish_problem"))
		{
			String feedid = JsonUtils.optString(json, "feedid", null);
			boolean confFeed = JsonUtils.optBoolean(json, "immediately");

			// A null or empty feedid is ignored.
			if (!"".equals(feedid) && feedid != null)
			{
				Logger.info("LogUtil", "feedid:" + feedid + ",isconfFeed：" + confFeed);

				Profile log = new Profile();
				log.setName(feedid);
				// The immediately value becomes the profile's active flag.
				log.setActive(confFeed);
				// If pendingLogs.contains reports the log as present, it is neither queued again
				// nor uploaded.
				if (!LogUploader.pendingLogs.contains(log))
				{
					LogUploader.pendingLogs.add(log);
					LogUploader.getInstance().uploadLogs();
				}
			}
		}
	}
}
