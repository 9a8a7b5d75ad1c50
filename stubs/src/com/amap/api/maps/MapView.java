// Stand-in for the AMap map SDK's MapView (the real SDK needs native libraries that do not load on
// the JVM): a plain view that draws the map's markers where the camera puts them, on a plain
// background, and reports a tap on a marker to the marker click listener. The camera is kept
// across recreation through onSaveInstanceState / onCreate.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.Marker;

public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
        dotPaint.setColor(Color.rgb(0x33, 0x88, 0xFF));
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap_zoom")) {
            map.centerX = savedInstanceState.getDouble("amap_x");
            map.centerY = savedInstanceState.getDouble("amap_y");
            map.zoom = savedInstanceState.getFloat("amap_zoom");
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble("amap_x", map.centerX);
        outState.putDouble("amap_y", map.centerY);
        outState.putFloat("amap_zoom", map.zoom);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.markers.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : map.markers) {
            if (marker.getPosition() == null) {
                continue;
            }
            float[] p = map.toScreen(marker.getPosition());
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (icon == null) {
                canvas.drawCircle(p[0], p[1], 8 * getResources().getDisplayMetrics().density, dotPaint);
            } else {
                paint.setAlpha((int) (255 * marker.getAlpha()));
                canvas.drawBitmap(icon, p[0] - marker.getAnchorU() * icon.getWidth(),
                        p[1] - marker.getAnchorV() * icon.getHeight(), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Marker hit = markerAt(event.getX(), event.getY());
            if (hit != null && map.markerClickListener != null) {
                map.markerClickListener.onMarkerClick(hit);
            }
            performClick();
        }
        return true;
    }

    /** The topmost marker whose icon (or dot) covers the point. */
    private Marker markerAt(float x, float y) {
        float radius = 16 * getResources().getDisplayMetrics().density;
        Marker found = null;
        for (Marker marker : map.markers) {
            if (marker.getPosition() == null) {
                continue;
            }
            float[] p = map.toScreen(marker.getPosition());
            int w = marker.getIcon() == null ? 0 : marker.getIcon().getWidth();
            int h = marker.getIcon() == null ? 0 : marker.getIcon().getHeight();
            float left = w == 0 ? p[0] - radius : p[0] - marker.getAnchorU() * w;
            float top = h == 0 ? p[1] - radius : p[1] - marker.getAnchorV() * h;
            float right = w == 0 ? p[0] + radius : left + w;
            float bottom = h == 0 ? p[1] + radius : top + h;
            if (x >= left && x <= right && y >= top && y <= bottom) {
                found = marker;
            }
        }
        return found;
    }
}
