// Stand-in for the Baidu location SDK (com.baidu.location): one fix as the stand-in LocationClient
// reports it (taken from Android's LocationManager, so in WGS-84).
package com.baidu.location;

import java.util.List;

/**
 * A fix held in package-private fields that only getters expose; unlike the SDK's BDLocation, this
 * stub has no public setters such as setLatitude.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    int locType = TypeCriteriaException;
    double latitude, longitude;
    float radius;
    boolean hasRadius;
    String coorType = "wgs84", time;
    String country, province, city, cityCode, district, street, streetNumber, addrStr;
    final Address address = new Address();
    List<Poi> poiList;
    int mockGnssStrategy, mockGnssProbability;
    BDLocation realLocation;

    public int getLocType() { return locType; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getRadius() { return radius; }
    public boolean hasRadius() { return hasRadius; }
    public String getCoorType() { return coorType; }
    public String getTime() { return time; }
    public String getCountry() { return country; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getCityCode() { return cityCode; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getStreetNumber() { return streetNumber; }
    public boolean hasAddr() { return addrStr != null; }
    public String getAddrStr() { return addrStr; }
    public Address getAddress() { return address; }
    public List<Poi> getPoiList() { return poiList; }
    public int getMockGnssStrategy() { return mockGnssStrategy; }
    public int getMockGnssProbability() { return mockGnssProbability; }
    public BDLocation getReallLocation() { return realLocation; }
    /**
     * Always 0 in this stub, whereas the SDK reports the distance between this fix and the real
     * location.
     */
    public double getDisToRealLocation() { return 0; }

    @Override
    public String toString() {
        return "BDLocation{type=" + locType + ", " + latitude + "," + longitude + " " + coorType + ", r=" + radius + ", " + addrStr + "}";
    }
}
