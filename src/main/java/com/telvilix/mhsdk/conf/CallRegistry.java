/*
 * Keeps four indexes over the same Conference2 calls: by object, by title, by session index and by
 * LinphoneCall. addCall files a call and then reports it to the dispatcher as added; removeCall
 * unfiles it and then reports it as removed. The object map keeps a CallIndexEntry snapshot of the
 * keys a call was filed under, so unfiling removes the old keys even after the call's title or
 * index changed. updateCall re-files a known call with its current values.
 */
package com.telvilix.mhsdk.conf;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.linphone.core.LinphoneCall;

import unnamed.DispatchingRegistrar;
import unnamed.Logger;
import unnamed.StringUtils;

/**
 * Indexes calls by object, title, session index and LinphoneCall. Mutations and getters are
 * synchronized on the registry.
 */
final class CallRegistry extends DispatchingRegistrar {
    /**
     * Master index: only calls present here count as registered, and each value records the keys
     * used for the secondary maps.
     */
    private final HashMap<Conference2, CallIndexEntry> callsByKey = new HashMap<>();
    private final HashMap<String, Conference2> callsByName = new HashMap<>();
    private final SparseArray<Conference2> callsById = new SparseArray<>();
    private final HashMap<LinphoneCall, Conference2> callsByLinphone = new HashMap<>();

    final synchronized Set<Conference2> getCalls() {
        return new HashSet<>(this.callsByKey.keySet());
    }

    public final synchronized boolean containsCall(Conference2 call) {
        return this.callsByKey.containsKey(call);
    }

    final synchronized Conference2 getCallByName(String name) {
        return this.callsByName.get(name);
    }

    final synchronized Conference2 getCallById(int id) {
        return this.callsById.get(id);
    }

    final synchronized Conference2 getCallByLinphone(LinphoneCall linphoneCall) {
        return this.callsByLinphone.get(linphoneCall);
    }

    final synchronized void addCall(Conference2 call) {
        Logger.debug(new Object[]{call});
        if(call != null) {
            this.indexCall(call);
            this.getDispatcher().added((Object) call);
        }
    }

    private void indexCall(Conference2 call) {
        // Snapshot the keys now so unindexCall can still find the old entries after the call's own
        // values change.
        this.callsByKey.put(call, new CallIndexEntry(call.getTitle(), call.getSessionIndex(), call.getPptSharingInfo(), call.getCall()));
        // Empty titles, negative session indexes and null LinphoneCalls are not filed; a later
        // call with the same title, index or LinphoneCall overwrites the earlier one in that map,
        // while the earlier stays in callsByKey.
        if(!StringUtils.isEmpty(call.getTitle())) {
            this.callsByName.put(call.getTitle(), call);
        }

        if(call.getSessionIndex() >= 0) {
            this.callsById.put(call.getSessionIndex(), call);
        }

        if(call.getCall() != null) {
            this.callsByLinphone.put(call.getCall(), call);
        }
    }

    final synchronized void removeCall(Conference2 call) {
        Logger.debug(new Object[]{call});
        if(call != null) {
            this.unindexCall(call);
            this.getDispatcher().removed(call);

        }
    }

    private void unindexCall(Conference2 call) {
        CallRegistry.CallIndexEntry index = this.callsByKey.remove(call);
        if(index != null) {
            // Each secondary entry is removed only if it still points at this call, so a newer
            // call that took over the same title, index or LinphoneCall stays filed.
            if(this.callsByName.get(index.name) == call) {
                this.callsByName.remove(index.name);
            }
            if(this.callsById.get(index.id) == call) {
                this.callsById.remove(index.id);
            }
            if(this.callsByLinphone.get(index.linphoneCall) == call) {
                this.callsByLinphone.remove(index.linphoneCall);
            }
        }
    }

    final synchronized void updateCall(Conference2 call) {
        // Unregistered calls are ignored, so updateCall never adds a call and fires no dispatcher
        // event.
        if(this.callsByKey.containsKey(call)) {
            this.unindexCall(call);
            this.indexCall(call);
        }
    }

    /**
     * Keys a call had when it was filed; sessionKey holds the PPT sharing info and is not read in
     * this file.
     */
    private final class CallIndexEntry {
        final String name;
        final int id;
        final String sessionKey;
        final LinphoneCall linphoneCall;

        CallIndexEntry(String name, int id, String sessionKey, LinphoneCall linphoneCall) {
            this.name = name;
            this.id = id;
            this.sessionKey = sessionKey;
            this.linphoneCall = linphoneCall;
        }
    }
}
