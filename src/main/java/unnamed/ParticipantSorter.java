package unnamed;

import java.util.ArrayList;
import java.util.List;

import com.telvilix.mhsdk.conf.ConfMember;
import com.telvilix.mhsdk.conf.MemberSorter;

/**
 * Orders a conference's members for the screens: members in the conference first, then the
 * chairman, members with the local camera, and earlier joiners. Floor actions put the members
 * who applied for the floor first, in the order they applied; switching big and small screens
 * puts the chosen member first.
 */
public final class ParticipantSorter {
    private static final MemberSorter.SortKey[] DEFAULT_KEYS = {
            MemberSorter.inConferenceKey, MemberSorter.chairmanKey, MemberSorter.cameraKey, MemberSorter.joinTimeKey};
    private static final MemberSorter.SortKey[] FLOOR_KEYS = {
            MemberSorter.speakTimeKey, MemberSorter.inConferenceKey, MemberSorter.joinTimeKey};

    private final ConferenceManager session;
    private int maxParticipants = Integer.MAX_VALUE;

    public ParticipantSorter(ConferenceManager session) {
        this.session = session;
    }

    public void setMaxParticipants(int maxParticipants) {
        this.maxParticipants = maxParticipants;
    }

    /**
     * A sorted copy of the session's members, at most maxParticipants long.
     */
    public List<ConfMember> sortByType(SortAction action, ConfMember member) {
        List<ConfMember> list = new ArrayList<>(session.getOnlineParticipants());
        boolean floor = action == SortAction.APPLY_FLOOR_SORT || action == SortAction.TAKE_FLOOR_SORT;
        MemberSorter.sort(session.getConference(), list, floor ? FLOOR_KEYS : DEFAULT_KEYS);
        if (action == SortAction.SWITCH_BIG_SMALL_SORT && member != null && list.remove(member)) {
            list.add(0, member);
        }
        if (list.size() > maxParticipants) {
            list = new ArrayList<>(list.subList(0, maxParticipants));
        }
        return list;
    }

    /**
     * Sorts the session's member list itself.
     */
    public void sortAllParticipants() {
        MemberSorter.sort(session.getConference(), session.getOnlineParticipants(), DEFAULT_KEYS);
    }
}
