// Stand-in for the AMap location library, written from the app's callers.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * A location fix: the Android {@link Location} it was made from (longitude, latitude, accuracy,
 * provider, speed, bearing, time) plus the error and address fields the app reads.
 * It is only made from a real fix, so it never carries an error; the address fields are empty
 * because this stand-in does no reverse geocoding.
 */
public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return 0;
    }

    public String getErrorInfo() {
        return "";
    }

    public String getLocationDetail() {
        return "";
    }

    /**
     * 1 for a satellite fix, 2 for a network (or other) fix, from the fix's provider.
     */
    public int getLocationType() {
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? 1 : 2;
    }

    /**
     * The satellite count Android's GPS provider puts in the fix's extras, 0 if absent.
     */
    public int getSatellites() {
        return getExtras() != null ? getExtras().getInt("satellites", 0) : 0;
    }

    public String getCountry() {
        return "";
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getCityCode() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getAdCode() {
        return "";
    }

    public String getAddress() {
        return "";
    }

    public String getPoiName() {
        return "";
    }
}
