// Stand-in for the AMap map SDK's map controller (the real SDK needs native libraries that do not
// load on the JVM). It keeps the markers and the camera (centre and zoom, in Web Mercator with
// 256-pixel tiles) and has its MapView draw the markers; no map tiles are drawn.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 19f;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            view.postInvalidate();
        }
    };
    private int mapType = MAP_TYPE_NORMAL;
    OnMarkerClickListener markerClickListener;
    /** camera centre in Web Mercator units (0..1) */
    double centerX = lngToX(116.397);
    double centerY = latToY(39.909);
    float zoom = 10f;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(new LatLng(yToLat(centerY), xToLng(centerX)), zoom);
    }

    public void animateCamera(CameraUpdate update) {
        double world = worldSize();
        switch (update.kind) {
        case CameraUpdate.SCROLL:
            centerX += update.x / world;
            centerY = clamp(centerY + update.y / world, 0, 1);
            break;
        case CameraUpdate.ZOOM:
            zoom = (float) clamp(zoom + update.x, MIN_ZOOM, MAX_ZOOM);
            break;
        case CameraUpdate.BOUNDS:
            if (update.bounds == null) {
                break;
            }
            double west = lngToX(update.bounds.southwest.longitude);
            double east = lngToX(update.bounds.northeast.longitude);
            double north = latToY(update.bounds.northeast.latitude);
            double south = latToY(update.bounds.southwest.latitude);
            int availableWidth = view.getWidth() - update.left - update.right;
            int availableHeight = view.getHeight() - update.top - update.bottom;
            if (availableWidth > 0 && availableHeight > 0) {
                double zx = log2(availableWidth / (Math.max(east - west, 1e-12) * 256));
                double zy = log2(availableHeight / (Math.max(south - north, 1e-12) * 256));
                zoom = (float) clamp(Math.min(zx, zy), MIN_ZOOM, MAX_ZOOM);
                world = worldSize();
                // the box's centre goes to the centre of the area inside the margins
                double dx = update.left + availableWidth / 2.0 - view.getWidth() / 2.0;
                double dy = update.top + availableHeight / 2.0 - view.getHeight() / 2.0;
                centerX = (west + east) / 2 - dx / world;
                centerY = (north + south) / 2 - dy / world;
            } else {
                centerX = (west + east) / 2;
                centerY = (north + south) / 2;
            }
            break;
        default:
            break;
        }
        redraw.run();
    }

    /** Screen position of a point in this view's pixels: {x, y}. */
    float[] toScreen(LatLng point) {
        double world = worldSize();
        return new float[] {
                (float) ((lngToX(point.longitude) - centerX) * world + view.getWidth() / 2.0),
                (float) ((latToY(point.latitude) - centerY) * world + view.getHeight() / 2.0) };
    }

    private double worldSize() {
        return 256 * Math.pow(2, zoom);
    }

    private static double lngToX(double lng) {
        return (lng + 180) / 360;
    }

    private static double xToLng(double x) {
        return x * 360 - 180;
    }

    private static double latToY(double lat) {
        double sin = Math.sin(Math.toRadians(clamp(lat, -85.05, 85.05)));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double yToLat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }
}
