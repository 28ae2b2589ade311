// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry). It reads
// the device's own fix from Android's LocationManager (GPS first, then network), names the place
// with Android's Geocoder, and reports it to the listeners on the main thread, in WGS-84 (what
// the device gives; the app converts where it wants GCJ-02). A fix from a mock provider is
// reported with the SDK's high mock-probability (3). With no fix the report has type 62.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reports the device's last known fix from Android's LocationManager, trying GPS before network,
 * not a fix from Baidu's positioning service. Coordinates are always in WGS-84: the coordinate
 * type passed with setLocOption is ignored, where the SDK converts to it. Address fields come from
 * Android's Geocoder, and cityCode holds the postal code rather than Baidu's city code. With no
 * last known fix, listeners get type 62 and zero coordinates.
 */
public class LocationClient {
    private static boolean agreed;
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public static void setAgreePrivacy(boolean agree) {
        agreed = agree;
    }

    public LocationClient(Context context) throws Exception {
        if (!agreed) {
            throw new IllegalStateException("privacy not agreed");
        }
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        handler.post(this::report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void report() {
        if (!started) {
            return;
        }
        BDLocation fix = locate();
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(fix);
        }
        if (started && option.scanSpan >= 1000) {
            handler.postDelayed(this::report, option.scanSpan);
        }
    }

    private BDLocation locate() {
        BDLocation fix = new BDLocation();
        Location device = null;
        String provider = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String name : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                device = manager.getLastKnownLocation(name);
                if (device != null) {
                    provider = name;
                    break;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            device = null;
        }
        if (device == null) {
            return fix;
        }
        fix.locType = LocationManager.GPS_PROVIDER.equals(provider) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        fix.latitude = device.getLatitude();
        fix.longitude = device.getLongitude();
        fix.hasRadius = device.hasAccuracy();
        fix.radius = device.getAccuracy();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        fix.time = format.format(device.getTime());
        if (device.isMock()) {
            fix.mockGnssStrategy = 1;
            fix.mockGnssProbability = 3;
        }
        if (option.needAddress) {
            try {
                List<android.location.Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(fix.latitude, fix.longitude, 1);
                if (found != null && !found.isEmpty()) {
                    android.location.Address place = found.get(0);
                    fix.country = place.getCountryName();
                    fix.province = place.getAdminArea();
                    fix.city = place.getLocality();
                    fix.district = place.getSubLocality();
                    fix.street = place.getThoroughfare();
                    fix.streetNumber = place.getSubThoroughfare();
                    fix.cityCode = place.getPostalCode();
                    fix.addrStr = place.getMaxAddressLineIndex() >= 0 ? place.getAddressLine(0) : null;
                    fix.address.address = fix.addrStr;
                    if (place.getFeatureName() != null) {
                        fix.poiList = new ArrayList<>();
                        fix.poiList.add(new Poi(place.getFeatureName()));
                    }
                }
            } catch (Exception e) {
                // no address: the fix is reported without one
            }
        }
        return fix;
    }
}
