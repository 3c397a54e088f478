// Stand-in for the AMap location library, written from the app's callers.
package com.amap.api.location;

/**
 * The app only declares a field of this type (BaseActivity keeps it null), so no member is
 * called and the stand-in carries none.
 */
public class AMapLocationClient {
}
