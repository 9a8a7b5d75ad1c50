/*
 * Android frame layout that shows one conference video, either the local camera preview on a plain
 * SurfaceView or a remote stream on a GL view, both driven by the Linphone core. A show call
 * records the owning holder, tells the previous holder it lost the view, stores a decoder runnable
 * that binds the matching surface to the core, and toggles which child is visible. The decoder
 * runs at once and again whenever the video window reports a rendering or preview surface ready,
 * so binding still happens if the surface appears later. hideHolder reverses this, and in preview
 * mode onLayout resizes the preview to a fixed aspect ratio.
 */
package com.telvilix.mhsdk.conf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;
import org.linphone.mediastream.video.display.GL2JNIView;

import unnamed.CommonUtils;
import unnamed.Logger;

public class MHAppSurfaceView extends FrameLayout implements StreamQuality.Observer {
    private boolean mediaOverlay = true;
    private GL2JNIView gl2jniView;
    private SurfaceView surfaceView;
    private AndroidVideoWindowImpl videoWindow;
    private HolderListener holder;
    /**
     * Both ready callbacks rerun the current decoder, because the core can only be bound once a
     * surface exists; destruction needs no action here.
     */
    AndroidVideoWindowImpl.VideoWindowListener videoWindowListener = new AndroidVideoWindowImpl.VideoWindowListener() {
        public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView sv) {
            if(decoder != null) {
                decoder.run();
            } else {
                Logger.debug(new Object[]{"decodeRunnable is null"});
            }
        }

        public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
        }

        public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView sv) {
            if(decoder != null) {
                decoder.run();
            } else {
                Logger.debug(new Object[]{"decodeRunnable is null"});
            }
        }

        public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {
        }
    };

    /**
     * Null means hidden, TRUE means local preview and FALSE means remote video; onLayout resizes
     * only in the TRUE case.
     */
    private Runnable decoder = null;
    private Boolean previewMode = null;

    public MHAppSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        gl2jniView = new GL2JNIView(context);
        surfaceView = new SurfaceView(context);
        videoWindow = new AndroidVideoWindowImpl(
                gl2jniView, surfaceView, videoWindowListener);
        Logger.debug(this, "gl2jniView@" + Integer.toHexString(gl2jniView.hashCode()),
                "surfaceView@" + Integer.toHexString(surfaceView.hashCode()),
                "videoWindowImpl@" + Integer.toHexString(videoWindow.hashCode()));
        // Neither child shows until showPreview or showRemote picks one.
        gl2jniView.setVisibility(GONE);
        surfaceView.setVisibility(GONE);

        LayoutParams params1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        LayoutParams params2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        addView(surfaceView, params1);
        addView(gl2jniView, params2);
        // Both children share one overlay setting, which setZOrderMediaOverlay later changes
        // together.
        gl2jniView.setZOrderMediaOverlay(mediaOverlay);
        surfaceView.setZOrderMediaOverlay(mediaOverlay);
        setBackgroundColor(Color.BLACK);

        if(isInEditMode()) {}
    }

    @Override
    public String toString() {
        return "SV@" + Integer.toHexString(hashCode());
    }

    /**
     * Runs the runnable immediately as well as on later surface-ready callbacks, so it must
     * tolerate repeated calls; null clears it and no binding happens until a show call.
     */
    public void setDecoder(Runnable decoder) {
        Logger.debug(this, decoder);
        this.decoder = decoder;
        if(decoder != null) {
            decoder.run();
        }
    }

    final void showPreview(HolderListener holder) {
        Logger.debug(this, holder);

        // Only a real change of holder notifies the old one, with the new holder passed so it
        // knows who took over; the same holder calling again triggers no callback.
        if(this.holder != holder) {
            HolderListener oldHolder = this.holder;
            this.holder = holder;
            if(oldHolder != null) {
                oldHolder.onHolderChanged(this, holder);
            }
        }

        previewMode = true;
        // Binds the plain SurfaceView as the core's preview window if the core exists at run time.
        setDecoder(new Runnable() {
            @Override
            public void run() {
                LinphoneCore lc = LinphoneManager.getLc();
                if(lc != null) {
                    lc.setPreviewWindow(surfaceView);
                }
            }
        });

        gl2jniView.setVisibility(GONE);
        surfaceView.setVisibility(VISIBLE);
    }

    final void showRemote(HolderListener holder, final int videoIndex, final int streamIndex) {
        Logger.debug(this, holder, videoIndex, streamIndex);

        if(this.holder != holder) {
            HolderListener oldHolder = this.holder;
            this.holder = holder;
            if(oldHolder != null) {
                oldHolder.onHolderChanged(this, holder);
            }
        }

        previewMode = false;
        // Routes the given video and stream index to this view's video window, captured as final
        // so the runnable can use them later.
        setDecoder(new Runnable() {
            @Override
            public void run() {
                LinphoneCore lc = LinphoneManager.getLc();
                if(lc != null) {
                    lc.setRemoteWindowId(videoIndex, videoWindow, streamIndex);
                }
            }
        });

        gl2jniView.setVisibility(VISIBLE);
        surfaceView.setVisibility(GONE);
    }

    final void hideHolder(HolderListener holder, boolean clearPreview) {
        Logger.debug(this, holder, clearPreview);

        // Computed before the holder is cleared below, since afterwards the comparison would no
        // longer match; the preview is reset only when the current holder asks for it.
        boolean resetPreview = (holder == this.holder) & clearPreview;
        // When no holder is set, any caller may hide; otherwise only the current holder may, and a
        // mismatch fails the check and leaves the view unchanged.
        if(holder != this.holder && this.holder != null) {
            CommonUtils.check(false, "invalid holder");
            return;
        }

        if(this.holder != null) {
            HolderListener oldHolder = this.holder;
            this.holder = null;
            // The old holder is told it lost the view by a null new holder.
            oldHolder.onHolderChanged(this, null);
        }

        previewMode = null;
        setDecoder(null);

        gl2jniView.setVisibility(GONE);
        surfaceView.setVisibility(GONE);

        // The preview goes back to the conference manager's preview view only if this view's
        // surface is still the core's preview window, so a window another view has since taken
        // stays in place.
        if(resetPreview) {
            LinphoneCore lc = LinphoneManager.getLc();
            if(lc != null && lc.getPreviewWindow() == surfaceView) {
                lc.setPreviewWindow(ConferenceManager.getInstance().getPreviewView());
            }
        }
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        mediaOverlay = isMediaOverlay;
        gl2jniView.setZOrderMediaOverlay(isMediaOverlay);
        surfaceView.setZOrderMediaOverlay(isMediaOverlay);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Sizes the preview to 4:3 in landscape and 3:4 in portrait from the frame height; for a
        // height of 480 the width is 640 in landscape and 360 in portrait, and the height stays
        // 480.
        if (!isInEditMode() && Boolean.TRUE == previewMode) {
            final boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
            int w = lp.width, h = lp.height;
            final int width = getWidth();
            final int height = getHeight();
            if (isLandscape) {
                lp.width = height * 4 / 3;
            } else {
                lp.width = height * 3 / 4;
            }
            lp.height = height;
            // Setting layout params requests another layout, so they are set only when the size
            // changes, which avoids a layout loop.
            if (lp.width != w || lp.height != h) {
                Logger.debug("%s size:(%d, %d), preview size:(%d, %d)", this,
                        width, height,
                        lp.width, lp.height);
                surfaceView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Implemented by whoever currently owns the view, and told when another holder or null
     * replaces it.
     */
    interface HolderListener {
        public void onHolderChanged(MHAppSurfaceView surfaceView, HolderListener newHolder);
    }
}
