/*
 * Builds conference signalling requests and hands each one to RequestDispatcher: a member query,
 * an MssRequest for stream selection, and a client-type report.
 */
package com.telvilix.mhsdk.conf;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import unnamed.Defaults;
import unnamed.Logger;
import unnamed.ObjectResultHandler;
import unnamed.RequestDispatcher;
import unnamed.ResponseListener;

final class ConfRequests {
    static void sendMembersRequest(String confTitle, Collection<Integer> members, ResponseListener responseHandler) {
        RequestDispatcher.send(new QueryMembersRequest(confTitle, members, responseHandler));
    }

    /**
     * Streams with no source, or whose source reports the camera on, are left out; a stream the
     * source cannot resolve for its level is logged and skipped.
     */
    static void sendStreamStatus(Conference2 conf, Set<StreamQuality> streams, ObjectResultHandler responseHandler) {
        Set<MssRequest.MssEntry> entries = new HashSet<>();

        for (StreamQuality streamQuality : streams) {
            if(streamQuality.source != null && !streamQuality.source.isCameraOn()) {
                MssRequest.MssEntry entry = new MssRequest.MssEntry();
                StreamState state = streamQuality.source.getStreamFor(streamQuality.level);
                if(state == null) {
                    Logger.error(new Object[]{"invalid stream status", streamQuality});
                } else {
                    // label is the stream's code, level the effective level rather than the
                    // requested one, and selected the source member's id.
                    entry.label = state.getCode();
                    entry.level = streamQuality.effectiveLevel.getValue();
                    entry.selected = streamQuality.source.getMemberId();
                    entries.add(entry);
                }
            }
        }

        Myself myself;
        // Without a self member the request carries -1 as the own member id; the view helper's
        // version goes along too.
        MssRequest request = new MssRequest(conf.getTitle(), (myself = conf.getMyself()) != null ? myself.getMemberId() : -1, conf.getViewHelper().getVersion(), entries, responseHandler);
        // An empty entry set is still sent.
        RequestDispatcher.send(request);
    }

    /**
     * Reports "box" on box devices and "android" everywhere else.
     */
    static void sendClientType(String conferenceId) {
        String clientType = "android";
        if(Defaults.isBox()) {
            clientType = "box";
        }

        CallMeRequest req = new CallMeRequest(conferenceId, clientType);
        RequestDispatcher.send(req);

    }
}
