// Stand-in for the AMap map SDK's CameraUpdateFactory (the real SDK needs native libraries that do
// not load on the JVM).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Moves the centre by x, y screen pixels. */
    public static CameraUpdate scrollBy(float x, float y) {
        return new CameraUpdate(CameraUpdate.SCROLL, x, y, null, 0, 0, 0, 0);
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(CameraUpdate.ZOOM, 1, 0, null, 0, 0, 0, 0);
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(CameraUpdate.ZOOM, -1, 0, null, 0, 0, 0, 0);
    }

    /** Shows the whole box inside the view less the given margins in pixels. */
    public static CameraUpdate newLatLngBoundsRect(LatLngBounds bounds, int left, int right, int top, int bottom) {
        return new CameraUpdate(CameraUpdate.BOUNDS, 0, 0, bounds, left, right, top, bottom);
    }
}
