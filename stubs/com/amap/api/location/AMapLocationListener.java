// Stand-in for the AMap location library, written from the app's callers.
package com.amap.api.location;

/**
 * Receives each location fix.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation aMapLocation);
}
