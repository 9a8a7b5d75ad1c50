// Stand-in for the AMap location SDK's listener (the real SDK locates through AMap's own servers,
// which this machine cannot reach).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
