// Stand-in for the AMap map SDK's CameraUpdate (the real SDK needs native libraries that do not
// load on the JVM): a change of the map's centre and zoom, applied by AMap.animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final int SCROLL = 0;
    static final int ZOOM = 1;
    static final int BOUNDS = 2;

    final int kind;
    final float x;
    final float y;
    final LatLngBounds bounds;
    final int left;
    final int right;
    final int top;
    final int bottom;

    CameraUpdate(int kind, float x, float y, LatLngBounds bounds, int left, int right, int top, int bottom) {
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.bounds = bounds;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }
}
