// Stand-in for the AMap location SDK's fix (the real SDK locates through AMap's own servers, which
// this machine cannot reach): a Location with an error code (0 = good fix) and an address.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** No location could be had without the location permission. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    int errorCode;
    String province;
    String city;
    String district;
    String address;

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}
