// Stand-in for the AMap map SDK's Projection (the real SDK needs native libraries that do not load
// on the JVM): where a point of the map lies on the map view, for the camera the map has now.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng point) {
        float[] p = map.toScreen(point);
        return new Point(Math.round(p[0]), Math.round(p[1]));
    }
}
