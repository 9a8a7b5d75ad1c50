/*
 * Video tile for the local camera preview, built with -1 for both numeric arguments of
 * VideoStream. On box devices it attaches surfaces as the base class does; elsewhere it swaps
 * surfaces itself and drives an MHAppSurfaceView preview through start and stop. start and stop
 * set the stream status to RUNNING or NOT_SELECTED, and setLocalWindowArea passes the preview
 * rectangle to the Linphone core.
 */
package com.telvilix.mhsdk.conf;

import android.graphics.Rect;

import org.linphone.LinphoneManager;

import unnamed.Defaults;
import unnamed.Logger;

final class LocalVideoTile extends VideoStream {
    LocalVideoTile(Member source, StreamQuality.Priority level) {
        super(source, -1, level, -1);
    }

    @Override
    final void attachSurface(StreamQuality.Observer view) {
        if(Defaults.isBox()) {
            super.attachSurface(view);
        } else {
            Logger.debug(new Object[]{this, view});
            // Reattaching the same view does nothing. Replacing with null detaches the old view;
            // replacing with another view only hides an old MHAppSurfaceView (flag false), and
            // then the new view is stored.
            if(this.surface != view) {
                if(this.surface != null) {
                    if(view == null) {
                        this.detachSurface();
                    } else if(this.surface instanceof MHAppSurfaceView) {
                        ((MHAppSurfaceView)this.surface).hideHolder(this.holderListener, false);
                    }
                }

                this.surface = view;
            }
        }
    }

    @Override
    final void resetView() {
        // Goes through attachSurface so the box and non-box paths still apply.
        this.attachSurface(this.defaultView);
    }

    final void setLocalWindowArea(Rect rect) {
        Logger.debug(new Object[]{rect});
        // A null rect clears the local window area in the core and also marks the tile
        // NOT_SELECTED.
        if(rect != null) {
            LinphoneManager.getLc2().scheduleSetLocalWinArea(rect);
        } else {
            LinphoneManager.getLc2().scheduleSetLocalWinArea((Rect)null);
            this.setStatus(StreamState.StreamStatus.NOT_SELECTED);
        }
    }

    @Override
    final void start() {
        Logger.debug(new Object[]{this});
        // Status becomes RUNNING only with an MHAppSurfaceView attached; otherwise start changes
        // nothing.
        if(this.surface instanceof MHAppSurfaceView) {
            ((MHAppSurfaceView)this.surface).showPreview(this.holderListener);
            this.setStatus(StreamState.StreamStatus.RUNNING);
        }
    }

    @Override
    final void stop() {
        Logger.debug(new Object[]{this});
        if(this.surface instanceof MHAppSurfaceView) {
            ((MHAppSurfaceView)this.surface).hideHolder(this.holderListener, true);

        }

        // The status is reset even when no MHAppSurfaceView is attached.
        this.setStatus(StreamState.StreamStatus.NOT_SELECTED);
    }
}
