// Stand-in for the AMap location library, written from the app's callers.
package com.amap.api.location;

/**
 * Location request options. The app only creates one with the default settings.
 */
public class AMapLocationClientOption {
}
