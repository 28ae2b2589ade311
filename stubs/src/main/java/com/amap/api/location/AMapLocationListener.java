// Stand-in for the AMap location SDK (com.amap.api.location, its servers can't be reached here):
// the listener the app sets on AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
