/*
 * Files each Member by object, by member id and by session id, and tracks two subsets: members in
 * the conference and members not muted. register stores an IndexEntry snapshot of the two ids, so
 * unregister removes the old keys even after the member's ids changed. refresh re-files a known
 * member with its current ids and flags.
 */
package com.telvilix.mhsdk.conf;

import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps several indexes over the same members. Register, unregister and refresh are
 * synchronized, so these indexes change together. getById and getByLongId also take the lock;
 * the other getters read without it.
 */
final class ParticipantRegistry {
    /**
     * A ConcurrentHashMap lets the unlocked getters iterate its key set while another thread
     * registers, without a ConcurrentModificationException.
     */
    private final ConcurrentHashMap<Member, IndexEntry> participantsByKey = new ConcurrentHashMap<>();
    private final SparseArray<Member> participantsByIndex = new SparseArray<>();
    private final LongSparseArray<Member> participantsByLongId = new LongSparseArray<>();
    private final HashSet<Member> connectedSet = new HashSet<>();
    private final HashSet<Member> pendingSet = new HashSet<>();

    final synchronized Member getById(int id) {
        return this.participantsByIndex.get(id);
    }

    final synchronized Member getByLongId(long id) {
        return this.participantsByLongId.get(id);
    }

    /**
     * Returns a copy, so callers can change it without touching the registry.
     */
    final Set<ConfMember> getAllMembers() {
        return new HashSet<>(((AbstractMap) this.participantsByKey).keySet());
    }

    final Set<Member> getAllParticipants() {
        return new HashSet<>(((AbstractMap) this.participantsByKey).keySet());
    }

    final Set<Integer> getParticipantIds() {
        HashSet<Integer> idSet = new HashSet<>();
        for (Member p : ((AbstractMap<Member, IndexEntry>) this.participantsByKey).keySet()) {
            idSet.add(p.getMemberId());
        }

        return idSet;
    }

    public final int size() {
        return this.participantsByKey.size();
    }

    /**
     * Counts members whose isInConference was true at their last register or refresh.
     */
    final int inConferenceSize() {
        return this.connectedSet.size();
    }

    final synchronized void register(Member p) {
        if(p != null) {
            this.participantsByKey.put(p, new IndexEntry(p.getMemberId(), p.getSessionId()));
            // Negative ids are not filed; a later member with the same id replaces the earlier one
            // in that index.
            if(p.getMemberId() >= 0) {
                this.participantsByIndex.put(p.getMemberId(), p);
            }

            if(p.getSessionId() >= 0L) {
                this.participantsByLongId.put(p.getSessionId(), p);
            }

            if(p.isInConference()) {
                this.connectedSet.add(p);
            } else {
                this.connectedSet.remove(p);
            }

            // pendingSet ends up holding exactly the registered members that were not muted when
            // last registered.
            if(p.isMuted()) {
                this.pendingSet.remove(p);
            } else {
                this.pendingSet.add(p);
            }
        }
    }

    final synchronized void unregister(Member p) {
        if(p != null) {
            IndexEntry index = this.participantsByKey.remove(p);
            if(index != null) {
                // Removes the entries at the ids recorded when p was registered, not at p's
                // current ids.
                this.participantsByIndex.remove(index.id);
                this.participantsByLongId.remove(index.key);

            }

            // These removals also run for an unknown member, and they leave the sets unchanged if
            // it is absent.
            this.connectedSet.remove(p);
            this.pendingSet.remove(p);
        }
    }

    final synchronized void refresh(Member p) {
        // Unknown members are ignored, so refresh never adds one.
        if(this.participantsByKey.containsKey(p)) {
            this.unregister(p);
            this.register(p);
        }
    }

    /**
     * Ids a member had when registered; key is the session id.
     */
    private final class IndexEntry {
        final int id;
        final long key;

        IndexEntry(int id, long key) {
            this.id = id;
            this.key = key;
        }
    }
}
