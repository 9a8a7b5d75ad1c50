package org.linphone.mediastream.video.display;

import android.content.Context;
import android.view.SurfaceView;

/*
 * Stand-in for the SIP/media SDK's org.linphone.mediastream.video.display.GL2JNIView, the view
 * that remote video is rendered into: a plain SurfaceView on which nothing is drawn.
 */
public class GL2JNIView extends SurfaceView {
    public GL2JNIView(Context context) {
        super(context);
    }
}
