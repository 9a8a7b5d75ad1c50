/*
 * Keeps the process-wide registry of conferences and routes incoming data into them. Conferences
 * are looked up by name, by a session node's priority or by a Linphone call. Invites from JSON
 * wait in a separate registry, stamped with elapsed-realtime time. When the matching call arrives,
 * attachCall moves the invite into the main registry. Each apply method hands data to the
 * conference, re-stores it if it is in the main registry, then flushes its event dispatcher. The
 * singleton also listens on Linphone's event bus to mark the current conference as ended by media
 * timeout.
 */
package com.telvilix.mhsdk.conf;

import android.os.SystemClock;

import java.util.Collection;
import java.util.HashSet;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCall;

import unnamed.ConfPushManager;
import com.google.gson.JsonObject;
import unnamed.IdExtractor;
import unnamed.JsonHelper;
import unnamed.Group;
import unnamed.Logger;

import unnamed.Node;
import unnamed.ListItem;
import unnamed.ParticipantService;
import unnamed.ServiceHolder;

public final class ConferenceTracker {
    /**
     * Created when the class is first initialised, so the service lookup and event-bus
     * registration in the constructor run then, once per process.
     */
    private static ConferenceTracker instance = new ConferenceTracker();

    static ConferenceTracker getInstance() {
        return instance;
    }

    private ParticipantService participantService;
    private CallRegistry conferences = new CallRegistry();
    private final CallRegistry pendingInvites = new CallRegistry();
    /**
     * Weak keys let a conference that is no longer referenced drop out of this map; registerInvite
     * treats a missing entry as expired.
     */
    private final WeakHashMap<Conference2, Long> invitedAt = new WeakHashMap<>();

    private ConferenceTracker() {
        participantService = ServiceHolder.getInstance().getParticipantService();
        LinphoneManager.getEventBus().register(this);

    }

    /**
     * With autoCreate, a missing conference is created from the id and added to the main registry;
     * without it, a miss returns null.
     */
    final Conference2 findOrCreate(String conferenceId, boolean autoCreate) {
        Conference2 conference = conferences.getCallByName(conferenceId);
        if (conference == null && autoCreate) {
            conference = Conference2.createWithId(conferenceId);
            conferences.addCall(conference);
        }
        return conference;
    }

    final Conference2 findOrCreate(Node node, boolean autoCreate) {
        if (node == null) {
            return null;
        }
        // The lookup is keyed by the node's priority value, not by a name.
        Conference2 ret = conferences.getCallById(node.getPriority());
        if (ret == null && autoCreate) {
            ret = Conference2.createWithSession(node);
            conferences.addCall(ret);
            // Only a newly created conference is seeded, with each child item of the node added as
            // a participant under getNameOrUnnamed.
            for (ListItem p : node.getChildren()) {
                ret.addParticipant(p.getId(), null, p.getNameOrUnnamed());
            }
        }
        return ret;
    }

    /**
     * The stored conference whose session's group has this id; when none is stored (the group's
     * conference runs without this device, e.g. after leaving it), the one of the group's chat,
     * created as find(title) does. Null when the group has no chat.
     */
    final Conference2 findByGroupId(String groupId) {
        for (Conference2 conference : conferences.getCalls()) {
            Group group = conference.getStreamInfo();
            if (group != null && groupId != null && groupId.equals(group.getId())) {
                return conference;
            }
        }
        return find(groupId);
    }

    /**
     * Resolves the title through the message service and creates the conference if it is missing;
     * a title with no node gives a null node and so a null result.
     */
    final Conference2 find(String title) {
        if (title == null) {
            return null;
        }
        Node node = ServiceHolder.getInstance().getMessageService().findByName(title);
        return findOrCreate(node, true);
    }

    final Conference2 findForCall(LinphoneCall call) {
        Conference2 ret = conferences.getCallByLinphone(call);
        if (ret == null) {
            // The miss is only logged, so callers must handle a call that has no conference.
            Logger.warn("no conf for: ", call);
        }
        return ret;
    }

    final Conference2 registerInvite(JsonObject ci) {
        String conferenceId = JsonHelper.getString(ci, "id");
        // A repeated invite with the same id reuses the pending entry, which refreshes its payload
        // and time instead of adding a second one.
        Conference2 ret = pendingInvites.getCallByName(conferenceId);
        if (ret == null) {
            ret = Conference2.createWithId(conferenceId);
            pendingInvites.addCall(ret);
        }
        applyPayload(ret, ci);
        long now = SystemClock.elapsedRealtime();
        // Stamped after the payload is applied; the invite just stored is 0 ms old and always
        // survives the sweep below.
        invitedAt.put(ret, now);
        // drop invites that have been waiting longer than 30 seconds
        for (Conference2 conference : pendingInvites.getCalls()) {
            Long t = invitedAt.get(conference);
            // A missing time counts as expired. Example: invited at 10,000 ms and checked at
            // 40,001 ms gives 30,001 > 30,000, so that invite is dropped, while at exactly 40,000
            // it stays.
            if (t == null || (now - t > 30000)) {
                Logger.debug("cleared timeout waiting invite:", conference);
                pendingInvites.removeCall(conference);
            }
        }
        return ret;
    }

    final Conference2 attachCall(LinphoneCall call) {
        // The caller's display name is the name matched against pending invites.
        String title = call.getRemoteAddress().getDisplayName();
        Conference2 conference = pendingInvites.getCallByName(title);
        if (conference == null) {
            // No invite was waiting, so the conference is found or created by that name in the
            // main registry.
            conference = findOrCreate(title, true);
        } else {
            // Moves the invite into the main registry and adds a push keeper under its title, then
            // drops the pending entry and its timestamp.
            conferences.addCall(conference);
            ConfPushManager.getInstance().addKeeper(conference.getTitle());
            pendingInvites.removeCall(conference);
            invitedAt.remove(conference);
        }
        // Runs after the move, so refreshCache finds the conference registered and re-stores it
        // with the call set.
        applyCall(conference, call);
        return conference;
    }

    /**
     * Returns a new set of members for the ids. Null ids and ids the participant service doesn't
     * know are skipped, and a null collection gives an empty set. Each known id is added to the
     * conference by addParticipant with its fetched name.
     */
    final Collection<Member> resolveMembers(Conference2 conference, Collection<Long> ids) {
        HashSet<Member> participants = new HashSet<>();
        if (ids != null) {
            for (Long id : ids) {
                if (id == null) {
                    continue;
                }
                ListItem pro = participantService.getItem(id);
                if (pro != null) {
                    Member participant = conference.addParticipant(id, null, pro.getNameOrUnnamed());
                    if (participant != null) {
                        participants.add(participant);
                    }
                }
            }
        }
        return participants;
    }

    final void updateGroupInfo(JsonObject groupInfoMsg) {
        Logger.debug();
        JsonObject groupInfo = JsonHelper.getObject(groupInfoMsg, "ginfo");
        if (groupInfo == null) {
            return;
        }
        // The id comes from the inner ginfo object, while applyGroupInfo gets the whole message.
        String conferenceId = IdExtractor.extractId(groupInfo);
        Conference2 conference = conferences.getCallByName(conferenceId);
        // Group info for a conference outside the main registry is dropped; pending invites are
        // not searched.
        if (conference != null) {
            Logger.debug(conference);
            conference.applyGroupInfo(groupInfoMsg);
            refreshCache(conference);
            conference.getEventDispatcher().flush();
        }
    }

    final void applyPayload(Conference2 conference, JsonObject payload) {
        Logger.debug(conference, payload);
        // A null payload returns before anything is applied or flushed.
        if (payload == null) {
            return;
        }
        conference.applyControlInfo(payload);
        refreshCache(conference);
        conference.getEventDispatcher().flush();
    }

    final Conference2 updateFromPayload(JsonObject payload) {
        Logger.debug(payload);
        String conferenceId = IdExtractor.extractId(payload);
        Conference2 conference = conferences.getCallByName(conferenceId);
        if (conference != null) {
            applyPayload(conference, payload);
        }
        return conference;
    }

    final void applyConfInfo(Conference2 conference, ConfInfo confInfo) {
        Logger.debug(conference, confInfo);
        conference.applyConfInfo(confInfo, false);
        refreshCache(conference);
        conference.getEventDispatcher().flush();
    }

    final void applyCall(Conference2 conference, LinphoneCall call) {
        Logger.debug(conference, call);
        conference.setCall(call);
        refreshCache(conference);
        conference.getEventDispatcher().flush();
    }

    /**
     * Only a conference already in the main registry is re-stored, so an update to one outside it
     * leaves the registry unchanged.
     */
    private void refreshCache(Conference2 conference) {
        if (conferences.containsCall(conference)) {
            conferences.updateCall(conference);
        }
    }

    public final void remove(Conference2 conference) {
        Logger.debug(conference);
        conferences.removeCall(conference);
        // Drops the push keeper that attachCall adds under the same title.
        ConfPushManager.getInstance().removeKeeper(conference.getTitle());
    }

    /**
     * POSTING mode runs this on the thread that posted the event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public final void onEvent(LinphoneService.Event_mediaTimeout event) {
        Logger.debug("media timeout");
        Conference2 conference2 = (Conference2) ConferenceManager.getInstance().getCurrentConference();
        if (conference2 != null) {
            // Only the end reason is set here; nothing else is stopped.
            conference2.setEndReason(Conference.CallEndReason.MEDIA_TIMEOUT);
        }
    }
}
