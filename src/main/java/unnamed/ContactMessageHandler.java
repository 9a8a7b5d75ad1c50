/*
 * Applies server contact events to local Contact records. handleContactEvent picks a branch by
 * event name and reads ids and names from the JSON payload. It then finds or creates the affected
 * contacts, updates them, and in several branches writes them back through the shared
 * PhoneCallDatabase. Device-binding events treat the device as a group-type Contact, so a person
 * and a device can both be created in one call, and they post a notice into the device's
 * conversation. A missing required key makes the JSONObject getters throw JSONException to the
 * caller.
 */
package unnamed;

import cn.com.dormetra.phonecall.CallStatus;
import cn.com.dormetra.phonecall.ChatMessage;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.PhoneCallDatabase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友消息响应
 * 
 */
public final class ContactMessageHandler {
	
	/**
	 * Event names are matched by exact string equality, so evt must be non-null. An unrecognised
	 * event falls through every branch and changes nothing.
	 */
	static void handleContactEvent(String evt, JSONObject arg) throws JSONException {
		PhoneCallDatabase db = PhoneCallDatabase.getInstance();
		
		if (evt.equals("mx.contact.add_contact")) {
			long id = arg.getLong("userid");
			String nick = JsonUtils.optString(arg, "nickname", null);
			String usertype = JsonUtils.optString(arg, "usertype", null);
			// Any usertype other than PERSON, compared without case, maps to TYPE_GROUP.
			Contact contact = Contact.getOrCreate(id, CommonUtils.equalsIgnoreCase(usertype, "PERSON") ? Contact.TYPE_PERSON : Contact.TYPE_GROUP);
			contact.setProfileName(nick);
			contact.handleAddResponse(arg);
			db.updateContact(contact);
		} 
		else if (evt.equals("mx.contact.self_add_contact")) {
			long id = arg.getLong("userid");
			String nick = JsonUtils.optString(arg, "nickname", null);
			String usertype = JsonUtils.optString(arg, "usertype", null);
			JsonUtils.optString(arg, "desc", null);
			Contact contact = Contact.getOrCreate(id, CommonUtils.equalsIgnoreCase(usertype, "PERSON") ? Contact.TYPE_PERSON : Contact.TYPE_GROUP);
			if (contact != null) {
				contact.setProfileName(nick);
				// The self-initiated add goes through handleAcceptResponse, while add_contact
				// above uses handleAddResponse; both branches then persist the contact.
				contact.handleAcceptResponse(arg, null);
				db.updateContact(contact);	
				
			}
		}
		else if(evt.equals("mx.contact.self_rmv_appendings")){
			// Removing a pending request and removing an accepted contact are handled identically:
			// unstar the contact, then removeContact. Unknown ids are ignored.
			long id = arg.getLong("userid");
			Contact contact = Contact.findById(id);
			if (contact != null) {
				contact.setStarred(false);
				contact.removeContact();
			}
		}
		else if (evt.equals("mx.contact.self_rmv_contact")) {
			long id = arg.getLong("userid");
			Contact contact = Contact.findById(id);
			if (contact != null) {
				contact.setStarred(false);
				contact.removeContact();
			}
		}
		else if (evt.equals("mx.contact.rmv_contact")) {
			long id = arg.getLong("userid");
			Contact contact = Contact.findById(id);
			// When the peer removes us, the record is kept and its relation becomes PEER_REMOVED,
			// but only if the relation was accepted. This differs from the self-removal branches,
			// which delete the contact.
			if (contact != null && contact.getRelation().isAccepted()) {
				contact.setRelation(CallStatus.PEER_REMOVED);
				db.updateContact(contact);
			}
		}
		else if (evt.equals("mx.contact.icon_updated")) {
			// Unlike the other branches, userid is read here as a string and then parsed into a
			// long.
			long id = Long.valueOf(JsonUtils.optString(arg, "userid", null));
			Contact contact = Contact.findById(id);
			if (contact != null) {
				contact.loadAvatarDrawable(true, null, true, null);
			}
		}
		else if (evt.equals("mx.contact.bind_todevice")) {
			//userid, username, deviceid, devicename, comment
			long user_id = arg.getLong("userid");
			String user_name = arg.getString("username");
			long box_id = arg.getLong("deviceid");
			String box_name = arg.getString("devicename");
			String comment = arg.getString("comment");
			
			Contact fromUser = Contact.getOrCreate(user_id, Contact.TYPE_PERSON);
			// A name is written and persisted only when it differs from the stored profile name,
			// which avoids a database write when nothing changed.
			if (user_name != null && !user_name.equals(fromUser.getProfileName())) {
				fromUser.setProfileName(user_name);
				db.updateContact(fromUser);
			}
			Contact box = Contact.getOrCreate(box_id, Contact.TYPE_GROUP);
			if (box_name != null && !box_name.equals(box.getProfileName())) {
				box.setProfileName(box_name);
				db.updateContact(box);
			}
			
			// Records a set-box-user message from the binding user to self about the device,
			// carrying the payload's comment.
			ChatMessage.createSetBoxUser(fromUser, Contact.self, box, comment);
		}
		else if (evt.equals("mx.contact.newbinder")) {
			long user_id = arg.getLong("userid");
			String user_name = arg.getString("username");
			long box_id = arg.getLong("deviceid");
			String box_name = arg.getString("devicename");
			
			Contact fromUser = Contact.getOrCreate(user_id, Contact.TYPE_PERSON);
			if (user_name != null && !user_name.equals(fromUser.getProfileName())) {
				fromUser.setProfileName(user_name);
				db.updateContact(fromUser);
			}
			Contact box = Contact.getOrCreate(box_id, Contact.TYPE_GROUP);
			if (box_name != null && !box_name.equals(box.getProfileName())) {
				box.setProfileName(box_name);
				db.updateContact(box);
			}
			
			// Unlike bind_todevice, this branch adds the user to the device's user list and posts
			// a plain text notice that the user has become a user of the device.
			box.addBoxUser(user_id);
			
			//新用户加入通知
			String comment = String.format("%s已成为使用人", fromUser.getDisplayName());
			ChatMessage.createTextMessage(box, comment);
			
		}
		else if (evt.equals("mx.contact.quitbinder")) {
			long user_id = arg.getLong("userid");
			String user_name = arg.getString("username");
			long box_id = arg.getLong("deviceid");
			String box_name = arg.getString("devicename");
			long removed_by = arg.getLong("removeby");
			
			Contact fromUser = Contact.getOrCreate(user_id, Contact.TYPE_PERSON);
			if (user_name != null && !user_name.equals(fromUser.getProfileName())) {
				fromUser.setProfileName(user_name);
				db.updateContact(fromUser);
			}
			Contact box = Contact.getOrCreate(box_id, Contact.TYPE_GROUP);
			if (box_name != null && !box_name.equals(box.getProfileName())) {
				box.setProfileName(box_name);
				db.updateContact(box);
			}
			
			box.removeBoxUser(fromUser);

			String comment = null;
			
			// If the user removed themselves, the notice says they gave up user rights, using 您
			// ("you") when that user is self. Otherwise, if self did the removal, the notice says
			// you took the rights back. In every other case it names the remover. For example,
			// with removeby 5, userid 7 and no local contact 5, the remover's name is empty.
			if (removed_by == user_id) {
				comment = String.format("%s已放弃使用人权限", fromUser.isSelf() ? "您" : fromUser.getDisplayName());
			}
			else {
				Contact removedBy = Contact.findById(removed_by);
				String removed_by_name = (removedBy != null) ? removedBy.getDisplayName() : "";
				comment = (removedBy != null && removedBy.isSelf()) ? String.format("您已将%s的使用人权限收回", fromUser.getDisplayName()) : String.format("%s被%s收回使用人权限", fromUser.getDisplayName(), removed_by_name);
			}
			
			ChatMessage.createTextMessage(box, comment);
			
		}
		else if (evt.equals("mx.contact.user_updated")) {
			long id = arg.getLong("userid");
			// A profile change triggers only a refresh of the person from the server, with no
			// callback; nothing is written to the database here.
			Contact.getOrCreate(id, Contact.TYPE_PERSON).refreshFromServer(false, (RequestCallbacks.EmptyCallback) null);
		}
		else if ((evt.equals("mx.contact.self_star_contact"))) {
			long id = arg.getLong("userid");
			boolean stared = arg.getBoolean("stared");
			Logger.info(new Object[] {"LSD", "id:" +id +"stared" +stared});
			Contact contact = Contact.getOrCreate(id, Contact.TYPE_PERSON);	
			// Star and remark changes go straight through setters, with no updateContact call in
			// this handler.
			contact.setStarred(stared);
		}
		else if ((evt.equals("mx.contact.self_mark_contact"))) {
			long id = arg.getLong("userid");
			String remark =arg.getString("remark");
			Logger.info(new Object[] {"LSD", "id:" +id +"remark" +remark});
			Contact contact = Contact.getOrCreate(id, Contact.TYPE_PERSON);	
			contact.setRemarkName(remark);
		}
		else if ((evt.equals("mx.contact.device_transfer"))) {
			//设备权限转让
			long newOwnerId = JsonUtils.optLong(arg, "userid");
			JSONArray devices = JsonUtils.optJSONArray(arg, "devices");
			// A negative userid or a missing devices array skips the whole transfer.
			if (newOwnerId >= 0 && devices != null) {
				Contact newOwner = Contact.getOrCreate(newOwnerId, Contact.TYPE_PERSON);
				for (int i = 0; i < devices.length(); ++i) {
					String deviceId = JsonUtils.getStringAt(devices, i);
					// Each entry is read as text and resolved to a group-type Contact. A null
					// result skips that entry; otherwise the device's owner id is set and a notice
					// naming newOwner is posted to it.
					Contact box = Contact.getOrCreateByIdText(deviceId, Contact.TYPE_GROUP);
					if (box != null) {
						box.setOwnerId(Contact.self.getContactId());
						
						
						//设备权限转让通知
						String comment = String.format("%s已将设备管理员权限转让给您", newOwner.getDisplayName());
						ChatMessage.createTextMessage(box, comment);
					}
				}
			}
		}
	}
}
