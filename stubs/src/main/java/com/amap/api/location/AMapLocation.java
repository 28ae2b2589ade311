// Stand-in for the AMap location SDK (com.amap.api.location): one fix as the stand-in
// AMapLocationClient reports it, or an error code (0 is a fix).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    public static final int ERROR_CODE_FAILURE_NOWIFIANDAP = 13;
    public static final int ERROR_CODE_FAILURE_SIMULATION_LOCATION = 15;

    int errorCode = LOCATION_SUCCESS;
    String coordType = "WGS84";
    String country, province, city, cityCode, district, street, address;

    AMapLocation(int errorCode) {
        super("lbs");
        this.errorCode = errorCode;
    }

    AMapLocation(Location device) {
        super(device);
    }

    public int getErrorCode() { return errorCode; }
    public String getCoordType() { return coordType; }
    public String getCountry() { return country; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getCityCode() { return cityCode; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getAddress() { return address; }

    @Override
    public String toString() {
        return "AMapLocation{error=" + errorCode + ", " + getLatitude() + "," + getLongitude() + " " + coordType + ", r=" + getAccuracy() + ", " + address + "}";
    }
}
