// Stand-in for the AMap location SDK (com.amap.api.location, whose key check and positioning need
// AMap's servers, which can't be reached here). It reads the device's own fix from Android's
// LocationManager (GPS first, then network), names the place with Android's Geocoder when an
// address is wanted, and reports it to the listeners on the main thread: in GCJ-02 inside China
// and WGS-84 outside, as the app expects of AMap. With no fix the report carries error 13 (12
// without the location permission); a fix from a mock provider, while the option forbids mock
// fixes, carries error 15.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.wellavan.dhcloud.module.thirdpart.location.loc.CoordTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private static boolean shown, agreed;
    private final Context context;
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public static void updatePrivacyShow(Context context, boolean contains, boolean show) {
        shown = contains && show;
    }

    public static void updatePrivacyAgree(Context context, boolean agree) {
        agreed = agree;
    }

    public AMapLocationClient(Context context) throws Exception {
        if (!shown || !agreed) {
            throw new IllegalStateException("privacy not shown or not agreed");
        }
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        handler.removeCallbacksAndMessages(null);
        handler.post(this::report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    private void report() {
        if (!started) {
            return;
        }
        AMapLocation fix = locate();
        for (AMapLocationListener listener : new ArrayList<>(listeners)) {
            listener.onLocationChanged(fix);
        }
        if (started && !option.onceLocation) {
            handler.postDelayed(this::report, option.interval);
        }
    }

    private AMapLocation locate() {
        Location device;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            device = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (device == null) {
                device = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        }
        if (device == null) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP);
        }
        if (device.isMock() && !option.mockEnable) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_SIMULATION_LOCATION);
        }
        AMapLocation fix = new AMapLocation(device);
        if (!CoordTransform.isOutOfChina(device.getLatitude(), device.getLongitude())) {
            double[] gcj = CoordTransform.gps84_To_Gcj02(device.getLatitude(), device.getLongitude());
            fix.setLatitude(gcj[0]);
            fix.setLongitude(gcj[1]);
            fix.coordType = "GCJ02";
        }
        if (option.needAddress) {
            try {
                List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(device.getLatitude(), device.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address place = found.get(0);
                    fix.country = place.getCountryName();
                    fix.province = place.getAdminArea();
                    fix.city = place.getLocality();
                    fix.district = place.getSubLocality();
                    fix.street = place.getThoroughfare();
                    fix.address = place.getMaxAddressLineIndex() >= 0 ? place.getAddressLine(0) : null;
                }
            } catch (Exception e) {
                // no address: the fix is reported without one
            }
        }
        return fix;
    }
}
