package org.linphone.core;

import android.graphics.Rect;

import org.linphone.LinphoneManager;
import org.linphone.StatusListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stand-in for the SIP/media SDK's org.linphone.core.LinphoneCoreImpl: the core with the
 * extensions the app calls (mute listeners, the local video area scheduled through
 * TvDecoderParams and announced on LinphoneManager's event bus). No media.
 */
public class LinphoneCoreImpl extends LinphoneCore {
    private static final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();

    /** Posted on LinphoneManager.getEventBus() when the local video area is applied. */
    public static class MessageEventLocalWinAreaUpdated {
        public final Rect rect;

        public MessageEventLocalWinAreaUpdated(Rect rect) {
            this.rect = rect;
        }
    }

    public static void addListener(StatusListener listener) {
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    /** Queued; iterate applies it through setLocalWinArea. Null clears the area. */
    public void scheduleSetLocalWinArea(Rect rect) {
        TvDecoderParams.addLocalDecoderParams(rect);
    }

    @Override
    public void setLocalWinArea(int x, int y, int width, int height) {
        super.setLocalWinArea(x, y, width, height);
        LinphoneManager.getEventBus().post(new MessageEventLocalWinAreaUpdated(new Rect(x, y, x + width, y + height)));
    }

    @Override
    public void muteMic(boolean muted) {
        super.muteMic(muted);
        for (StatusListener listener : statusListeners) {
            listener.muteChange(muted);
        }
    }
}
