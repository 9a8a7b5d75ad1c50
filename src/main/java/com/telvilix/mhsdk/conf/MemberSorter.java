/*
 * Sorts conference members by a chain of keys. Each SortKey maps a member to a Comparable, and
 * sort computes every key for every member once before sorting. Members are then compared key by
 * key until one differs. Many keys return 1 for the wanted case and 9 otherwise, so with ascending
 * order the wanted members come first. The caller picks which keys to chain and in what order.
 */
package com.telvilix.mhsdk.conf;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.Group;
import unnamed.PinyinUtils;

public final class MemberSorter {

    public interface SortKey {
        Comparable key(Conference conference, ConfMember member);
    }

    public abstract static class BaseSortKey implements SortKey {
    }

    public static final SortKey cameraKey = new BaseSortKey() {
        @Override
        public final Comparable key(Conference conference, ConfMember member) {
            return member.isCameraOn() ? 1 : 9;
        }
    };

    public static final SortKey chairmanKey = new BaseSortKey() {
        @Override
        public final Comparable key(Conference conference, ConfMember member) {
            return conference.isChairman(member) ? 1 : 9;
        }
    };

    public static final SortKey ownerKey = new BaseSortKey() {
        @Override
        public final Comparable key(Conference conference, ConfMember member) {
            Group streamInfo = conference.getStreamInfo();
            if (streamInfo != null) {
                ConfMember host = conference.getMemberByLongId(streamInfo.getOwnerId());
                if (host != null && host.isInConference()) {
                    // When the group's owner is in the conference, every member gets 0, so this
                    // key orders no one and later keys decide; otherwise chairmen come before the
                    // rest.
                    return 0;
                }
            }
            return conference.isChairman(member) ? 1 : 9;
        }
    };

    public static final SortKey inConferenceKey = new BaseSortKey() {
        @Override
        public final Comparable key(Conference conference, ConfMember member) {
            return member.isInConference() ? 1 : 9;
        }
    };

    public static final SortKey selfKey = new BaseSortKey() {
        @Override
        public final Comparable key(Conference conference, ConfMember member) {
            // Reversed against the other flags: the local member gets 9 and sorts after everyone
            // else.
            return member.isSelf() ? 9 : 1;
        }
    };

    public static final SortKey joinTimeKey = new BaseSortKey() {
        @Override
        public final Comparable key(Conference conference, ConfMember member) {
            // Casts to Member, so every member sorted with this key must be a Member.
            return ((Member) member).getJoinTime2();
        }
    };

    public static final SortKey pinyinNameKey = new BaseSortKey() {
        @Override
        public final Comparable key(Conference conference, ConfMember member) {
            // Compares the pinyin form of the display name, not the name itself.
            return PinyinUtils.toPinyin(member.getDisplayName());
        }
    };

    public static final SortKey displayNameKey = new BaseSortKey() {
        @Override
        public final Comparable key(Conference conference, ConfMember member) {
            return member.getDisplayName();
        }
    };

    public static final SortKey speakTimeKey = new BaseSortKey() {
        @Override
        public final Comparable key(Conference conference, ConfMember member) {
            // Qualifying members (chair control on, member in the conference with video on) sort
            // by member time ascending; all others get Long.MAX_VALUE and go last.
            return conference.isChairControl() && member.isInConference() && member.isVideoOn() ? conference.getMemberTime(member) : Long.MAX_VALUE;
        }
    };

    public static final SortKey speakTimeDescKey = new BaseSortKey() {
        @Override
        public final Comparable key(Conference conference, ConfMember member) {
            // Negating the time puts larger times first: times 500 and 200 give -500 and -200, so
            // 500 leads. Others get 9 and follow every qualifying member whose negated time is
            // below 9.
            return conference.isChairControl() && member.isInConference() && member.isVideoOn() ? -conference.getMemberTime(member) : 9L;
        }
    };

    public static void sort(final Conference conference, List<ConfMember> members, final SortKey[] sortKeys) {
        // Keys are computed once per member up front, so the comparator does no key work and sees
        // a fixed snapshot; members equal by equals share one entry holding the later one's keys.
        final Map<ConfMember, List<Comparable>> keysByMember = new HashMap<>();
        for (ConfMember member : members) {
            final LinkedList<Comparable> list = new LinkedList<>();
            for (SortKey sortKey : sortKeys) {
                list.add(sortKey.key(conference, member));
            }
            keysByMember.put(member, list);
        }
        Collections.sort(members, new Comparator<ConfMember>() {
            @Override
            public final int compare(ConfMember lhs, ConfMember rhs) {
                final List<Comparable> list1 = keysByMember.get(lhs);
                final List<Comparable> list2 = keysByMember.get(rhs);
                final Iterator<Comparable> it1 = list1.iterator();
                final Iterator<Comparable> it2 = list2.iterator();
                int result = 0;
                while (it1.hasNext()) {
                    // Every key list has sortKeys.length entries, so it2 keeps pace with it1.
                    // Example with {inConferenceKey, selfKey}: an in-conference remote member gets
                    // [1, 1] and the in-conference local member [1, 9]; the first keys tie and the
                    // second puts the remote member first.
                    result = it1.next().compareTo(it2.next());
                    if (result != 0) {
                        break;
                    }
                }
                // If every key ties the result is 0, and since Collections.sort is stable, such
                // members keep their input order.
                return result;
            }
        });
    }
}
