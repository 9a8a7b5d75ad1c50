/*
 * Drives one remote video stream of a member into a view. In TV mode the stream's on-screen
 * rectangle is sent to the current Linphone call as a decoder window and kept in step through a
 * layout listener. Otherwise the app surface view is asked to show the remote window, and hiding
 * clears Linphone's remote window for the stream id. attachSurface stops the previous surface
 * before a new one is stored, and a holder listener detaches the stream when its view gets another
 * holder. Status changes go out through a lazily created dispatcher.
 */
package com.telvilix.mhsdk.conf;

import android.graphics.Rect;
import android.view.View;

import java.util.HashMap;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

import unnamed.ConferenceListener;
import unnamed.Defaults;
import unnamed.Dispatcher;
import unnamed.ObjectUtils;
import unnamed.ThreadMode2;

class VideoStream implements StreamState {
    private final Member member;
    private final int index;
    private final StreamQuality.Priority priority;
    private final int streamId;

    private final MHTVSurfaceView.LayoutListener layoutListener = new MHTVSurfaceView.LayoutListener() {
        @Override
        public final void onLayoutChanged(boolean isLayoutRequested) {
            // Acts only while a window is active; start sets windowRect and stop clears it, so
            // later layout passes after a stop are ignored.
            if (windowRect != null) {
                Rect surfaceRect = computeSurfaceRect();
                if (surface instanceof MHTVSurfaceView) {
                    surfaceRect = ((MHTVSurfaceView) surface).adjustRect(surfaceRect);
                }
                // Re-sends the window when a layout was requested or the rectangle moved; an
                // unchanged rectangle from an ordinary pass is skipped.
                if (isLayoutRequested || !ObjectUtils.equal(surfaceRect, windowRect)) {
                    windowRect = surfaceRect;
                    applyCallState();
                }
            }
        }
    };

    MHAppSurfaceView.HolderListener holderListener
            = new MHAppSurfaceView.HolderListener() {
        @Override
        public final void onHolderChanged(MHAppSurfaceView container, MHAppSurfaceView.HolderListener oldHolderListener) {
            // Fires when the watched container gets a new holder; if that holder is not this
            // listener, the stream lets go through attachSurface(null), which stops it.
            if (container == surface && oldHolderListener != this) {
                attachSurface(null);
            }
        }
    };

    /**
     * Null means no decoder window; applyCallState unsets the window whenever it finds null here.
     */
    Rect windowRect = null;
    StreamQuality.Observer surface;
    /**
     * The surface resetView goes back to; null until one is given, so a reset then detaches.
     */
    StreamQuality.Observer defaultView;
    /**
     * Priority of this stream's sink; below 0 the sink is taken out of use.
     */
    private int sinkPriority = 0;

    /**
     * Transient keeps the dispatcher out of serialisation.
     */
    private transient Dispatcher dispatcher;
    private ResolutionStats resolutionStats;

    private StreamState.StreamStatus status = StreamState.StreamStatus.NOT_SELECTED;

    /**
     * Weight sent with each decoder window per stream type; every type used must have an entry,
     * since applyCallState unboxes the value into an int.
     */
    private static final HashMap<StreamQuality.Priority, Integer> priorityWeights = new HashMap<StreamQuality.Priority, Integer>() {{
        put(StreamQuality.Priority.HIGH, 5);
        put(StreamQuality.Priority.MEDIUM, 3);
        put(StreamQuality.Priority.LOW, 2);
        put(StreamQuality.Priority.PPT, 4);
    }};

    VideoStream(Member member, int index, StreamQuality.Priority priority, int streamId) {
        this.member = member;
        this.index = index;
        this.priority = priority;
        this.streamId = streamId;
    }

    @Override
    public final void register(ConferenceListener listener, ThreadMode2 threadMode, long minInterval) {
        ensureDispatcher().subscribe(listener, threadMode, minInterval);
    }

    @Override
    public final void unregister(ConferenceListener listener) {
        ensureDispatcher().unsubscribe(listener);
    }

    /**
     * Made on first use; register, unregister, setStatus and getResolutionStats all go through
     * here, so they share one dispatcher.
     */
    final Dispatcher ensureDispatcher() {
        if (dispatcher == null) {
            dispatcher = new Dispatcher(this);
        }
        return dispatcher;
    }

    @Override
    public String toString() {
        return "Stream@" + Integer.toHexString(hashCode()) + ":"
                + "[" + index
                + "(" + priority
                + '/' + streamId
                + ")]";
    }

    @Override
    public final StreamQuality.Priority getStreamType() {
        return priority;
    }

    @Override
    public final int getCode() {
        return streamId;
    }

    void attachSurface(StreamQuality.Observer newSurface) {
        // Stops the old surface only when it is really replaced; re-attaching the same surface, or
        // attaching when none was set, just assigns.
        if (surface != newSurface && surface != null) {
            stop();
        }
        // The new surface is stored but not started; start must run to show it.
        surface = newSurface;
    }

    void resetView() {
        attachSurface(defaultView);
    }

    final VideoStream getSink() {
        return this;
    }

    /**
     * A negative priority takes the sink out of use, so the stream is no longer selected.
     */
    final void setPriority(int priority) {
        sinkPriority = priority;
        if (priority < 0) {
            setStatus(StreamStatus.NOT_SELECTED);
        }
    }


    /**
     * Unhooks the listener for the surface's kind and drops the reference, but unlike
     * attachSurface it does not call stop, so windowRect keeps its value.
     */
    final void detachSurface() {
        if (surface instanceof MHAppSurfaceView) {
            ((MHAppSurfaceView) surface).hideHolder(holderListener, false);
        } else if (surface instanceof MHTVSurfaceView) {
            ((MHTVSurfaceView) surface).removeLayoutListener(layoutListener);

        }
        surface = null;
    }

    @Override
    public final StreamState.StreamStatus getStatus() {
        return status;
    }

    public final ResolutionStats getResolutionStats() {
        // Built on first use and given this stream's dispatcher.
        if (resolutionStats == null) {
            resolutionStats = new ResolutionStats(this);
            resolutionStats.getMediaStats().setDispatcher(ensureDispatcher());
        }
        return resolutionStats;
    }

    @Override
    public final MediaStats getMediaStats() {
        // getMediaStats and getVideoConfig both return this one ResolutionStats object.
        return getResolutionStats();
    }

    @Override
    public final VideoConfig getVideoConfig() {
        return getResolutionStats();
    }

    void start() {
        if (Defaults.isTvMode()) {
            // The rectangle is computed and adjusted before the listener is added, so the first
            // window sent already fits the view.
            windowRect = computeSurfaceRect();
            if (surface instanceof MHTVSurfaceView) {
                final MHTVSurfaceView mhtvSurfaceView = (MHTVSurfaceView) surface;
                windowRect = mhtvSurfaceView.adjustRect(windowRect);
                mhtvSurfaceView.layoutListeners.add(layoutListener);
            }
            applyCallState();
        } else {
            showRemoteWindow();
        }
    }

    void applyCallState() {
        // Without a current call nothing is scheduled and the status is left as it is.
        final LinphoneCall call = LinphoneManager.getLc2().getCurrentCall();
        if (call != null) {
            // Example: a HIGH stream sends weight 5, a PPT stream 4.
            final int p = priorityWeights.get(priority);
            if (windowRect != null) {
                // A running stream stays RUNNING when its window moves; otherwise it is marked
                // LOADING.
                if (status != StreamStatus.RUNNING) {
                    setStatus(StreamStatus.LOADING);
                }
                call.scheduleSetDecoderWindow(false, streamId, p, windowRect, index);
            } else {
                // A null window means deselection: the status becomes NOT_SELECTED and the decoder
                // window for this stream id is unset.
                setStatus(StreamStatus.NOT_SELECTED);
                call.scheduleUnsetDecoderWin(false, streamId);
            }
        }
    }

    void stop() {
        // Cleared first, so applyCallState takes its unset branch and the layout listener ignores
        // later passes.
        windowRect = null;
        if (Defaults.isTvMode()) {
            applyCallState();
            if (surface instanceof MHTVSurfaceView) {
                ((MHTVSurfaceView) surface).removeLayoutListener(layoutListener);
            }
        } else {
            hideRemoteWindow();
        }
    }

    private Rect computeSurfaceRect() {
        Rect surfaceRect;
        // A TV surface's preferred rectangle wins when it has one; otherwise the view's screen
        // position and size are used.
        if (surface instanceof MHTVSurfaceView) {
            final MHTVSurfaceView surfaceView = (MHTVSurfaceView) surface;
            surfaceRect = surfaceView.getPreferWindowRect();
            if (surfaceRect != null) {
                return surfaceRect;
            }
        }
        final int[] location = new int[2];
        // The surface must be a non-null View by this point, as it is cast and measured directly.
        final View surfaceView = (View) surface;
        surfaceView.getLocationOnScreen(location);
        final int width = surfaceView.getWidth();
        final int height = surfaceView.getHeight();
        final int left = location[0];
        final int top = location[1];
        final int right = location[0] + width;
        final int bottom = location[1] + height;
        // Example: a 640x360 view at screen point (100, 50) gives Rect(100, 50, 740, 410).
        surfaceRect = new Rect(left, top, right, bottom);
        return surfaceRect;
    }

    public final void setStatus(StreamState.StreamStatus newStatus) {
        if (status != newStatus) {
            status = newStatus;
            // Only a real change reaches the dispatcher, so repeated LOADING from applyCallState
            // sends nothing new.
            ensureDispatcher().resetProperty(StreamState.StreamEvent.STATUS_CHANGED);

        }
    }

    void showRemoteWindow() {
        final LinphoneCore lc = LinphoneManager.getLc();
        // Needs both a Linphone core and an app surface; otherwise nothing is shown and the status
        // is left unchanged.
        if (lc != null && surface instanceof MHAppSurfaceView) {
            ((MHAppSurfaceView) surface).showRemote(holderListener, streamId, index);
            if (status != StreamStatus.RUNNING) {
                setStatus(StreamStatus.LOADING);
            }
        }
    }

    void hideRemoteWindow() {
        if (surface instanceof MHAppSurfaceView) {
            ((MHAppSurfaceView) surface).hideHolder(holderListener, false);
        }
        // NOT_SELECTED is set even when the surface is not an app surface; then Linphone's remote
        // window for this stream id gets a null view and 0.
        setStatus(StreamStatus.NOT_SELECTED);
        final LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null) {
            lc.setRemoteWindowId(streamId, null, 0L);
        }
    }
}
