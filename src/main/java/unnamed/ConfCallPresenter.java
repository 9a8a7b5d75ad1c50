/*
 * Keeps a flat, observable view of one conference member's state for the UI. bindSession stores
 * the member, conference and stream priority, subscribes watchers to the conference, the member,
 * the local audio stats, the settings store and the event bus, then fills every field once without
 * notifying. Each watcher callback reruns one refresh method with notification on.
 * notifyStateChanged compares a fresh Snapshot of all fields with the last one and calls the
 * dispatcher's resetAll only when something differs. Listeners attach through register; unregister
 * and finalize detach all subscriptions.
 */
package unnamed;

import org.greenrobot.eventbus.ThreadMode;

import com.telvilix.mhsdk.conf.ConfMediaHolder;
import com.telvilix.mhsdk.conf.ConfMember;
import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.ConferenceManager2;
import com.telvilix.mhsdk.conf.EncoderMember;
import com.telvilix.mhsdk.conf.MediaStats;
import com.telvilix.mhsdk.conf.StreamQuality;
import com.telvilix.mhsdk.conf.StreamState;
import com.telvilix.mhsdk.conf.VideoConfig;

final class ConfCallPresenter implements ConferenceUserState {

    /**
     * Created on first use by getDispatcher, so register, unregister and change notifications all
     * share one instance.
     */
    private transient Dispatcher dispatcher;
    private Conference conference;
    private ConfMember call;
    private ConferenceManager floorManager;
    private ConferenceManager2 micManager;
    /**
     * Stream priority chosen at bind time; only streams of this type drive streamStatus and the
     * QoS fields.
     */
    private StreamQuality.Priority participant;
    private StreamState videoStream;
    private VideoConfig qos;
    private MediaStats networkStatus;

    private String displayName;

    private boolean inConf;
    private boolean chairman;
    private boolean applyFloor;

    private boolean confMuted;
    private boolean micMuted;
    private boolean speaking;
    private boolean locked;

    private boolean videoOn;
    private boolean cameraExists;
    private boolean remoteLoserateHigh;
    private boolean localNetBad;

    private boolean videoOk;
    private ConfMember.MemberStatus callStatus;

    /**
     * Initialised before lastSnapshot in textual order, so the first Snapshot already sees NONE
     * here rather than null.
     */
    private ConferenceRunState streamStatus = ConferenceRunState.NONE;
    private VideoConfig.VideoResolution videoSize = VideoConfig.VideoResolution.NONE;

    @Override
    public final void bindSession(ConfMember call, Conference conference, StreamQuality.Priority participant) {
        this.call = call;
        this.conference = conference;
        this.participant = participant;

        // Subscriptions happen only when both are present; without them the refresh calls below
        // fall back to their unbound defaults.
        if (this.conference != null && this.call != null) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);

            micManager = ServiceHolder.getInstance().getSettingsStore();
            this.conference.register(confWatcher, ThreadMode2.MAIN, 0);
            floorManager = ConferenceSessionRegistry.getInstance()
                    .getSessionByConference(this.conference);
            micManager.addListener(micListener);
            this.call.register(callWatcher, ThreadMode2.MAIN, 100);
            this.call.register(videoWatcher, ThreadMode2.MAIN, 100);
            this.call.register(qosWatcher, ThreadMode2.MAIN, 100);

            // Audio stats come from the local member's stream, not the bound member, so
            // localNetBad reflects this device's network; without a local member no stats watcher
            // is attached.
            final ConfMediaHolder mediaHolder = this.conference.getLocalMember() != null ? this.conference.getLocalMember().openStream(false) : null;

            this.networkStatus = mediaHolder != null ? mediaHolder.getAudioStats() : null;
            if (this.networkStatus != null) {
                this.networkStatus.register(remoteWatcher, ThreadMode2.MAIN, 100);
            }

            // videoStream and qos stay null when the member has no stream of the chosen priority;
            // updateVideoStatus and updateQos below accept null.
            this.videoStream = this.call.getStreamFor(this.participant);
            if (this.videoStream != null) {
                this.qos = this.videoStream.getVideoConfig();
            }
        }

        // Refreshes run with notification off, and the Snapshot built afterwards becomes the
        // baseline, so binding itself does not dispatch.
        refreshMembership(false);
        refreshMicMute(false);
        refreshFloorLock(false);
        refreshCallState(false);
        updateVideoStatus(this.videoStream, false);
        updateQos(this.qos, false);
        lastSnapshot = new Snapshot();
    }

    /**
     * Speaking means the member's id appears among the conference's stream ids. Unbound, chairman,
     * floor request and speaking are all false.
     */
    private void refreshMembership(boolean notifyChange) {
        if (conference != null && call != null) {
            chairman = conference.isChairman(call);
            applyFloor = conference.hasAppliedForFloor(call);
            speaking = conference.getStreamIds().contains(call.getMemberId());
        } else {
            chairman = false;
            applyFloor = false;
            speaking = false;
        }

        if (notifyChange) {
            notifyStateChanged();
        }
    }

    /**
     * True only when a session was found for this conference at bind time and it contains the
     * bound member.
     */
    private void refreshFloorLock(boolean notifyChange) {
        locked = floorManager != null && floorManager.containsParticipant(call);

        if (notifyChange) {
            notifyStateChanged();
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMessageEvent(ConferenceManager.ParticipantEvent event) {
        // Identity comparison: only events for this exact member object refresh the lock state.
        if (event.getParticipant() == call) {
            refreshFloorLock(true);
        }
    }

    /**
     * Baseline for change detection; replaced in bindSession and on every notification that finds
     * a difference.
     */
    private Snapshot lastSnapshot = new Snapshot();

    /**
     * Copies every displayed field at construction time, so two snapshots taken at different
     * moments can be compared to detect a visible change.
     */
    private final class Snapshot {
        /**
         * A null name is stored as empty so equals can call displayName.equals without a null
         * check.
         */
        private String displayName = ConfCallPresenter.this.displayName == null ? "" : ConfCallPresenter.this.displayName;
        private boolean inConf = ConfCallPresenter.this.inConf;
        private boolean chairman = ConfCallPresenter.this.chairman;
        private boolean applyFloor = ConfCallPresenter.this.applyFloor;
        private boolean confMuted = ConfCallPresenter.this.confMuted;
        private boolean micMuted = ConfCallPresenter.this.micMuted;
        private boolean speaking = ConfCallPresenter.this.speaking;
        private boolean locked = ConfCallPresenter.this.locked;
        private boolean videoOn = ConfCallPresenter.this.videoOn;
        private boolean cameraExists = ConfCallPresenter.this.cameraExists;
        private boolean videoOk = ConfCallPresenter.this.videoOk;
        private boolean remoteLoserateHigh = ConfCallPresenter.this.remoteLoserateHigh;
        private boolean localNetBad = ConfCallPresenter.this.localNetBad;
        private ConfMember.MemberStatus callStatus = ConfCallPresenter.this.callStatus;
        private ConferenceRunState streamStatus = ConfCallPresenter.this.streamStatus;
        private VideoConfig.VideoResolution videoSize = ConfCallPresenter.this.videoSize;

        /**
         * Compares every field, enums and booleans by identity; any single difference makes
         * notifyStateChanged dispatch.
         */
        @Override
        public final boolean equals(Object obj) {
            if (!(obj instanceof ConfCallPresenter.Snapshot)) {
                return false;
            }

            final ConfCallPresenter.Snapshot compareTo = (ConfCallPresenter.Snapshot) obj;
            return displayName.equals(compareTo.displayName)
                    && inConf == compareTo.inConf
                    && chairman == compareTo.chairman
                    && applyFloor == compareTo.applyFloor
                    && confMuted == compareTo.confMuted
                    && micMuted == compareTo.micMuted
                    && speaking == compareTo.speaking
                    && locked == compareTo.locked
                    && videoOn == compareTo.videoOn
                    && cameraExists == compareTo.cameraExists
                    && videoOk == compareTo.videoOk
                    && remoteLoserateHigh == compareTo.remoteLoserateHigh
                    && localNetBad == compareTo.localNetBad
                    && callStatus == compareTo.callStatus
                    && videoSize == compareTo.videoSize
                    && streamStatus == compareTo.streamStatus;
        }
    }

    /**
     * Refreshes that leave every field unchanged cause no log and no dispatch; a differing
     * snapshot is logged, triggers resetAll and becomes the new baseline.
     */
    private void notifyStateChanged() {
        final Snapshot snapshot = new Snapshot();
        if (!snapshot.equals(lastSnapshot)) {
            Logger.debug(snapshot);
            getDispatcher().resetAll();
            lastSnapshot = snapshot;
        }
    }

    /**
     * cameraExists is taken from isHandRaised, and videoOk requires the member to be online and
     * not the local user. Unbound, fixed defaults apply, with cameraExists and videoOn true.
     */
    private void refreshCallState(boolean notifyChange) {
        if (call != null) {
            displayName = call.getDisplayName();
            confMuted = call.isMuted();
            inConf = call.isInConference();
            cameraExists = call.isHandRaised();
            callStatus = call.getStatus();
            videoOn = call.isVideoEnabled();
            videoOk = call.isOnline() && !call.isSelf();

            // Only with the camera on is the member cast to EncoderMember for its resolution;
            // otherwise videoSize keeps its previous value, which updateQos may set.
            if (call.isCameraOn()) {
                final EncoderMember encoderMember = (EncoderMember) call;
                videoSize = encoderMember.getResolution();
            }
        } else {
            confMuted = false;
            inConf = false;
            cameraExists = true;
            callStatus = null;
            videoOn = true;
            videoOk = false;
            videoSize = VideoConfig.VideoResolution.NONE;
        }

        if (notifyChange) {
            notifyStateChanged();
        }
    }

    /**
     * micMuted follows the settings store only while the member's camera is on; otherwise, and
     * when unbound, the previous value stays.
     */
    private void refreshMicMute(boolean notifyChange) {
        if (call != null) {
            if (call.isCameraOn()) {
                micMuted = micManager != null && micManager.isMicMuted();
            }
        }

        if (notifyChange) {
            notifyStateChanged();
        }
    }

    /**
     * QoS sets videoSize and remoteLoserateHigh only while the member's camera is off; with it on
     * they are left to refreshCallState. A null QoS resets them only when unbound or camera off.
     */
    private void updateQos(VideoConfig qos, boolean notifyChange) {
        Logger.debug(qos);

        if (qos == null) {
            if (call == null || !call.isCameraOn()) {
                remoteLoserateHigh = false;
                videoSize = VideoConfig.VideoResolution.NONE;
            }
        } else if (call != null && !call.isCameraOn()) {
            // Strict threshold: a loss rate of 41 counts as high, 40 does not.
            remoteLoserateHigh = qos.getStats().getLossRate() > 40;
            videoSize = qos.getResolution();
        }

        if (notifyChange) {
            notifyStateChanged();
        }
    }

    /**
     * LOADING and RUNNING map across, while null or any other status gives NONE; a member with the
     * camera on is forced to RUNNING regardless of the stream.
     */
    private void updateVideoStatus(StreamState videoStream, boolean notifyChange) {

        if (videoStream != null) {
            if (videoStream.getStatus() == StreamState.StreamStatus.LOADING) {
                streamStatus = ConferenceRunState.LOADING;
            } else if (videoStream.getStatus() == StreamState.StreamStatus.RUNNING) {
                streamStatus = ConferenceRunState.RUNNING;
            } else {
                streamStatus = ConferenceRunState.NONE;
            }
        } else {
            streamStatus = ConferenceRunState.NONE;
        }

        if (call != null && call.isCameraOn()) {
            streamStatus = ConferenceRunState.RUNNING;
        }

        if (notifyChange) {
            notifyStateChanged();
        }
    }

    /**
     * Any speaker change in the settings store re-reads the mic mute flag.
     */
    private ConferenceManager2.ConferenceListener micListener = new ConferenceManager2.ListenerAdapter() {
        @Override
        public final void onSpeakerChanged(boolean muted) {
            refreshMicMute(true);
        }
    };

    /**
     * Any conference map change re-reads the chairman, floor and speaking flags for this member.
     */
    private BatchReceiver<Conference> confWatcher = new BatchReceiver<Conference>() {
        @Override
        public final void onMapChanged(Registrar registrar, MapChangeInfo changes) {
            refreshMembership(true);
        }

        @Override
        public final void onCleared() {
            //nothing
        }
    };

    private KeyedReceiver<ConfMember> callWatcher = new KeyedReceiver<ConfMember>() {
        @Override
        public final void onAdded(Registrar registrar, Object item) {
            // An added stream counts only if it has the bound priority; its status and QoS are
            // then applied, each with its own notification.
            if (item instanceof StreamState) {
                final StreamState videoStream = (StreamState) item;
                if (videoStream.getStreamType() == participant) {
                    updateVideoStatus(videoStream, true);
                    updateQos(videoStream.getVideoConfig(), true);
                }
            }
        }

        @Override
        public final void onPropertyChanged(Registrar registrar, PropertyKey key) {
            // Every property change re-reads all member properties; unchanged results are filtered
            // out by the snapshot comparison.
            refreshCallState(true);
        }

        @Override
        public final void onRemoved(Registrar registrar, Object item) {
            // não há
        }
    };

    private BatchReceiver<StreamState> videoWatcher = new BatchReceiver<StreamState>() {
        @Override
        public final void onMapChanged(Registrar registrar, MapChangeInfo changes) {
            // The registrar is the stream itself; streams of other priorities are ignored.
            StreamState videoStream = (StreamState) registrar;

            Logger.debug("videoStreamWatcher onChanged");

            if (videoStream.getStreamType() == participant) {
                Logger.debug("videoStreamWatcher onChanged",videoStream, ":", participant);
                updateVideoStatus(videoStream, true);
            }
        }

        @Override
        public final void onCleared() {
            //nothing
        }
    };

    private BatchReceiver<VideoConfig> qosWatcher = new BatchReceiver<VideoConfig>() {
        @Override
        public final void onMapChanged(Registrar registrar, MapChangeInfo changes) {
            // The registrar is the changed QoS object; the member's stream of the bound priority
            // is looked up afresh on each change.
            final VideoConfig qos = (VideoConfig) registrar;

            Logger.debug("QOSWatcher onChanged");

            StreamState stream = null;
            if (call != null) {
                stream = call.getStreamFor(participant);
            }
            // stream is null when unbound. qos.accepts decides whether the change applies.
            if (qos.accepts(stream)) {
                Logger.debug("QOSWatcher onChanged",stream);
                updateQos(qos, true);
            }
        }

        @Override
        public final void onCleared() {
            //nothing
        }
    };

    private BatchReceiver<MediaStats> remoteWatcher = new BatchReceiver<MediaStats>() {
        @Override
        public final void onMapChanged(Registrar registrar, MapChangeInfo changes) {
            // Same strict threshold as remoteLoserateHigh, above 40; notifies directly instead of
            // going through a refresh method.
            final MediaStats stats = (MediaStats) registrar;
            localNetBad = stats != null && stats.getStats().getLossRate() > 40;
            notifyStateChanged();
        }

        @Override
        public final void onCleared() {
            //nothing
        }
    };

    @Override
    public final ConfMember getCall() {
        return call;
    }

    @Override
    public final String getDisplayName() {
        return displayName;
    }

    @Override
    public final ConfMember.MemberStatus getCallStatus() {
        return callStatus;
    }

    /**
     * Not in the conference gives NONE_STATUS; otherwise speaking wins over muted. Example: inConf
     * true, speaking false, confMuted true gives IS_MUTED.
     */
    @Override
    public final SpeakStatus getSpeakStatus() {
        return inConf ? (speaking ? SpeakStatus.IS_TALKING :
                (confMuted ? SpeakStatus.IS_MUTED : SpeakStatus.IS_SILENT)) :
                SpeakStatus.NONE_STATUS;
    }

    @Override
    public final ConferenceRole getRole() {
        // Chairman only while a conference is bound and the member was chairman at the last
        // membership refresh.
        return conference != null && chairman ? ConferenceRole.ChairMan :
                ConferenceRole.OrdinaryMan;
    }

    @Override
    public final boolean isApplyFloor() {
        return applyFloor;
    }

    @Override
    public final boolean isMicMuted() {
        return micMuted;
    }

    @Override
    public final StreamQuality.Priority getParticipant() {
        return participant;
    }

    @Override
    public final boolean isLocked() {
        return locked;
    }

    @Override
    public final boolean isVideoTurnedOn() {
        return videoOn;
    }

    @Override
    public final boolean isVideoOk() {
        return videoOk;
    }

    @Override
    public final boolean isCameraExists() {
        return cameraExists;
    }

    @Override
    public final ConferenceRunState getStreamStatus() {
        return streamStatus;
    }

    @Override
    public final boolean isLocalNetBad() {
        return localNetBad;
    }

    @Override
    public final boolean isRemoteLoserateHigh() {
        return remoteLoserateHigh;
    }

    @Override
    public final VideoConfig.VideoResolution getVideoSize() {
        return videoSize;
    }

    private Dispatcher getDispatcher() {
        if (dispatcher == null) {
            this.dispatcher = new Dispatcher(this);
        }
        return dispatcher;
    }

    @Override
    public final void register(final ConferenceListener listener, final ThreadMode2 mode, final long ms) {
        getDispatcher().subscribe(listener, mode, ms);
    }

    /**
     * Removing any one listener also detaches every subscription made in bindSession, so later
     * changes no longer refresh this object.
     */
    @Override
    public final void unregister(final ConferenceListener listener) {
        getDispatcher().unsubscribe(listener);
        unregisterAll();
    }

    @Override
    public final String toString() {
        return " |name:" + displayName
                + " |isInConf:" + inConf
                + " |isChaiMan:" + chairman
                + " |isApplayFloor:" + applyFloor
                + " |isConfMuted:" + confMuted
                + " |isMicMuted:" + micMuted
                + " |isSpeaking:" + speaking
                + " |isLocked:" + locked
                + " |isVideoTurnedOn:" + videoOn
                + " |isVideoOK:" + videoOk
                + " |isCameraExists:" + cameraExists
                + " |isRemoteVideoStreamLoserateHigh:" + remoteLoserateHigh
                + " |islocalNetBad:" + localNetBad
                + " |callstatus:" + callStatus
                + " |videoSize:" + videoSize
                + " |streamStatus:" + streamStatus;
    }

    /**
     * Detaches subscriptions if the object is collected without a call to unregister.
     */
    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        unregisterAll();
    }

    /**
     * Undoes each subscription from bindSession, skipping those whose source field is null.
     */
    private void unregisterAll() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

        if (micManager != null) {
            micManager.removeListener(micListener);
        }

        if (conference != null) {
            conference.unregister(confWatcher);
        }

        if (call != null) {
            call.unregister(callWatcher);
            call.unregister(videoWatcher);
            call.unregister(qosWatcher);
        }

        if (networkStatus != null) {
            networkStatus.unregister(remoteWatcher);
        }
    }
}
