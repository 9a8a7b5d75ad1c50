/*
 * SurfaceView for TV video that uses a translucent pixel format, passes layout passes on to
 * registered listeners, and stores a preferred window rectangle plus per-view decoder offsets.
 * adjustRect applies those offsets to a video rectangle and can align its left and top edges to
 * even coordinates, while full-screen rectangles pass through unchanged. The display out range is
 * static and so shared by all instances.
 */
package com.telvilix.mhsdk.conf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.HashSet;
import java.util.Set;

import unnamed.AppContext;

public class MHTVSurfaceView extends SurfaceView implements StreamQuality.Observer {
    /**
     * Each listener gets the changed flag after the superclass has laid out the view.
     */
    Set<LayoutListener> layoutListeners = new HashSet<>();

    /**
     * Static, so a call to setDisplayOutRange applies to every instance at once.
     */
    static private int outLeft = 0;
    static private int outTop = 0;
    static private int outRight = 0;
    static private int outBottom = 0;

    public MHTVSurfaceView(Context context) {
        super(context);
        configureHolder();
    }

    public MHTVSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureHolder();
    }

    public MHTVSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureHolder();
    }

    private void configureHolder() {
        // A translucent format lets content behind the surface show through transparent pixels.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public String toString() {
        return "SV@" + Integer.toHexString(hashCode());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (layoutListeners != null) for (LayoutListener li : layoutListeners) {
            li.onLayoutChanged(changed);
        }
    }

    // remove a layout listener
    public final void removeLayoutListener(LayoutListener li) {
        layoutListeners.remove(li);
    }

    private Rect preferWindowRect = null;
    public final Rect getPreferWindowRect() {
        return preferWindowRect;
    }
    public void setPreferWindowRect(Rect preferredRect) {
        this.preferWindowRect = preferredRect;
    }

    public static void setDisplayOutRange(int left, int top, int right, int bottom) {
        outLeft = left;
        outTop = top;
        outRight = right;
        outBottom = bottom;
    }

    /**
     * Null disables even alignment in adjustRect; TRUE rounds odd left and top edges up and FALSE
     * rounds them down.
     */
    private Boolean offsetPositive = null;
    private int offsetLeft = 0;
    private int offsetTop = 0;
    private int offsetRight = 0;
    private int offsetBottom = 0;
    public void setDecoderOffset(Boolean positive, int l, int t, int r ,int b) {
        offsetPositive = positive;
        offsetLeft = l;
        offsetTop = t;
        offsetRight = r;
        offsetBottom = b;
    }

    /**
     * Returns null for null and the same object for a rectangle the size of the screen; otherwise
     * it shifts a copy, so the caller's rectangle is not changed. Example: left 5 with offsetLeft
     * 2 gives 7, which becomes 8 when offsetPositive is TRUE and 6 when it is FALSE.
     */
    public final Rect adjustRect(Rect rect) {
        if (rect == null) {
            return null;
        }
        int scaledW = AppContext.getScreenBounds().width();
        int scaledH = AppContext.getScreenBounds().height();
        if (rect.width() == scaledW && rect.height() == scaledH) {
            return rect;
        }
        rect = new Rect(rect);
        rect.left += offsetLeft;
        rect.top += offsetTop;
        rect.right += offsetRight;
        rect.bottom += offsetBottom;

        if (offsetPositive != null) {
            // align odd coordinates to an even value in the offset direction
            int o = offsetPositive ? 1 : -1;
            // In Java a negative odd value also has a nonzero remainder, so -3 is aligned to -2 or
            // -4 as well.
            rect.left += rect.left % 2 == 0 ? 0 : o;
            rect.top += rect.top % 2 == 0 ? 0 : o;
        }
        return rect;
    }

    interface LayoutListener {
        void onLayoutChanged(boolean changed);
    }
}
