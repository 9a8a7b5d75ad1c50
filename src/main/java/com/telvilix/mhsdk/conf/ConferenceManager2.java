/*
 * Entry point for conferences: create, find, join (plain, with a password or with options),
 * switch, save, leave, end and destroy them, and change their members, streams, layout and
 * microphone. Results of asynchronous operations come back through RequestCallbacks, and state
 * changes reach each ConferenceListener added with addListener. ListenerAdapter gives an empty
 * body for every listener method, so a subclass overrides only the ones it needs.
 */
package com.telvilix.mhsdk.conf;

import android.view.SurfaceView;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import unnamed.Group;
import unnamed.Node;
import unnamed.RequestCallbacks;

public interface ConferenceManager2 {
    Conference findConference(String confId);

    /**
     * Returns the Conference object at once, while the outcome of the request reaches the
     * callback.
     */
    Conference createConference(Group group, boolean isVideoCall, RequestCallbacks.ResultCallback callback);

    Conference joinConference(Node session);

    Conference joinConferenceWithPassword(Node session, String confId, String password, RequestCallbacks.ResultCallback callback);

    Conference joinConferenceWithOptions(Node session, boolean isAudioOnly, boolean forChaiman, RequestCallbacks.ResultCallback callback);

    void attachView(SurfaceView preview);

    void setConference(Conference currentConf);

    void addMember(Conference conf, ConfMember member);

    /**
     * Same as addMember, with a flag that says whether a refresh is needed afterwards.
     */
    void addMemberWithFlag(Conference conf, ConfMember mem, boolean needRefresh);

    /**
     * started and ended are boxed, so callers may pass null for either.
     */
    void updateFlags(Conference conf, Boolean started, Boolean ended);

    void removeMembers(Conference conf, Collection<ConfMember> members);

    void updateStreams(Conference conf, Set<StreamQuality> streams);

    /**
     * Users are named by long ids here, while updateStreams takes StreamQuality entries.
     */
    void requestStreams(Conference conf, Set<Long> users, RequestCallbacks.ResultCallback callback);

    void setMuted(Conference conf, boolean muteMic);

    void setMutedWithCallback(Conference conf, boolean muteMic, RequestCallbacks.ResultCallback callback);

    void addListener(ConferenceListener listener);

    void inviteMembers(Set<String> sipIds, RequestCallbacks.ResultCallback callback);

    void callMember(Group call, RequestCallbacks.StringCallback callback);

    void setMicMuted(boolean muted);

    /**
     * isAutoRefresh is boxed and may be null; members and mutedMembers are separate lists, and
     * controlAll is a plain flag.
     */
    boolean updateLayout(Conference conf, ConfMember hostMember, Conference.LayoutMode layoutMode, Boolean isAutoRefresh, Conference.RefreshInterval refreshInterval, List<ConfMember> members, List<ConfMember> mutedMembers, boolean controlAll);

    Conference getCurrentConference();

    void leaveConference(Conference conf);

    void removeListener(ConferenceListener listener);

    void endConference(Conference conf);

    boolean isMicMuted();

    void acceptCurrentCall();

    void destroyConference(Conference ic);

    /**
     * Keeps the conference being left for another one, so it can be found again.
     */
    void saveConference(Conference conf);

    void reportMissingViews(Conference conf);

    /**
     * Whether audio goes out through the loudspeaker.
     */
    boolean isAudioOutputOn();


    /**
     * Receives conference changes, errors, call-state strings, loudspeaker switches and the end of
     * a conference.
     */
    public interface ConferenceListener {
        void onConferenceChanged(Conference confer);

        void onError(String sipAddress);

        void onStateChanged(String callState, String status);

        void onSpeakerChanged(boolean isOn);

        void onConferenceEnded(Conference conference);
    }

    public abstract static class ListenerAdapter implements ConferenceListener {
        @Override
        public void onConferenceChanged(Conference conference) {
        }

        @Override
        public void onStateChanged(String eventName, String event) {
        }

        @Override
        public void onError(String reason) {
        }

        @Override
        public void onSpeakerChanged(boolean isSpeaker) {
        }

        @Override
        public void onConferenceEnded(Conference conference) {
        }
    }
}
