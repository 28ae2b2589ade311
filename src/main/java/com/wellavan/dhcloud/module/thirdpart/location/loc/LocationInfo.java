/*
 * Serializable location record holding coordinates, accuracy, time, type and source, address
 * parts, cell info and a mock flag. It can render itself as a JSON string, as two "|_"-separated
 * strings and as a "|"-separated debug string. The copy constructor duplicates every field of
 * another record.
 */
package com.wellavan.dhcloud.module.thirdpart.location.loc;

import app.util.PrintHelper;

import com.wellavan.dhcloud.app.BaseApplication;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位信息
 */
public class LocationInfo implements Serializable {
    /**
     * These constants are static but not final; LOC_TYPE_CELL and LOC_TYPE_NETWORK share value 2,
     * so a locType of 2 cannot tell the two apart.
     */
    public static int LOC_TYPE_GPS = 1;     /* GPS定位 */
    public static int LOC_TYPE_CELL = 2;    /* 基站定位 */
    public static int LOC_TYPE_NETWORK = 2; /* 网络定位 */
    public static int LOC_TYPE_FUSED = 3;   /* 融合定位 */

    //定位来源
    public int locSource = 0;

    /**
     * Starts at 0, which matches none of the LOC_TYPE constants.
     */
    public int locType = 0; // 定位类型(1:gps/2:网络定位)

    /** 省 */
    public String province = "";

    /** 市 */
    public String city = "";

    /**市区代码 */
    public String cityCode = "";

    /** 区 */
    public String district = "";

    /** 街道 */
    public String street = "";

    /** 是否为虚假定位 */
    public boolean mockLocation = false;

    /* 纬度 */
    public double latitude = 0;

    /* 经度 */
    public double longitude = 0;

    /* 地址 */
    public String address = "";

    /* 定位精度 */
    public double radius = -1; // 距离

    /* 定位时间 */
    public String locTime = "";

    /* 当前基站信息 */
    public String cellInfo = null;

    /**
     * Separate flag from radius; a new record has radius -1 and hasRadius false until set.
     */
    public boolean hasRadius = false;

    public String getAddress() {
        return address;
    }

    public String getCellInfo() {
        return cellInfo;
    }

    /**
     * Keys differ from field names (wqLatitude, loctype, mokelocation). org.json drops a key whose
     * value is null, so a null cellInfo leaves no cellInfo key, and a NaN coordinate throws
     * JSONException, which is printed and yields an object holding only the keys put before it.
     */
    public String getJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("wqLatitude", this.latitude);
            jsonObject.put("wqLongitude", this.longitude);
            jsonObject.put("wqAddress", this.address);
            jsonObject.put("radius", this.radius);
            jsonObject.put("loctime", this.locTime);
            jsonObject.put("cellInfo", this.cellInfo);
            jsonObject.put("loctype", this.locType);
            jsonObject.put("locsource", this.locSource);
            jsonObject.put("hasRadius", this.hasRadius);
            jsonObject.put("province", this.province);
            jsonObject.put("city", this.city);
            jsonObject.put("citycode", this.cityCode);
            jsonObject.put("district", this.district);
            jsonObject.put("street", this.street);
            jsonObject.put("mokelocation", this.mockLocation);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public double getLatitude() {
        return this.latitude;
    }

    /**
     * Joins province, city, district, street, address and cityCode, each followed by "|_", and
     * ends with LocationUtils.mockOrRoot's live device code rather than the stored mockLocation
     * field; null fields print as "null". Example: province "A", city "B", rest empty, normal
     * device gives "A|_B|_|_|_|_|_0".
     */
    public String getLocAddress(){
        String address = "";
        address += this.province + "|_";
        address += this.city + "|_";
        address += this.district + "|_";
        address += this.street + "|_";
        address += this.address + "|_";
        address += this.cityCode + "|_";
        address += LocationUtils.mockOrRoot(BaseApplication.getAppContext());
        return address;
    }

    public int getLocSource() {
        return locSource;
    }

    public String getLocTime() {
        return locTime;
    }

    public int getLocType() {
        return locType;
    }

    /**
     * Layout is "lat,lon", a fixed "1", address, province, city, district, street, an empty slot,
     * cityCode, the stored mock flag as "1" or "0", then an empty trailing slot. Example: 30.5 and
     * 120.1, all text empty, not mock gives "30.5,120.1|_1|_|_|_|_|_|_|_|_0|_".
     */
    public String getLocationStr() {
        StringBuffer sb = new StringBuffer();
        sb.append(getLatitude());
        sb.append(",");
        sb.append(getLongitude());
        sb.append("|_");
        sb.append("1");
        sb.append("|_");
        sb.append(getAddress());
        sb.append("|_");
        sb.append(this.province);
        sb.append("|_");
        sb.append(this.city);
        sb.append("|_");
        sb.append(this.district);
        sb.append("|_");
        sb.append(this.street);
        sb.append("|_");
        sb.append(""); // pointname
        sb.append("|_");
        sb.append(this.cityCode);
        sb.append("|_");
        sb.append(this.mockLocation?"1":"0");
        sb.append("|_");
        sb.append(""); // motionState
        return sb.toString();
    }

    public double getLongitude() {
        return longitude;
    }

    public double getRadius() {
        return radius;
    }

    /**
     * False for both null and "", true for any non-empty text.
     */
    public boolean hasAddress() {
        return address != null && address.length() > 0;
    }

    /**
     * Text of four characters or fewer counts as no cell info, as does null.
     */
    public boolean hasCellInfo() {
        return cellInfo != null && cellInfo.length() > 4;
    }

    /**
     * Returns the same flag as isHasRadius.
     */
    public boolean hasRadius() {
        return hasRadius;
    }
    public boolean isHasRadius() {
        return hasRadius;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setHasRadius(boolean hasRadius) {
        this.hasRadius = hasRadius;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocTime(String locTime) {
        this.locTime = locTime;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    /**
     * Debug form joined with single "|" that appends the current network state from PrintHelper,
     * so two calls on the same record can differ.
     */
    @Override
    public String toString() {
        return latitude + "|" + longitude + "|" + radius + "|" + locTime
                + "|" + locSource + "|" + PrintHelper.networkState();
    }

    public LocationInfo(){

    }

    /**
     * radius is set to 0 first, so copying from null gives radius 0 instead of -1 while other
     * fields keep their defaults; string fields are shared with the source.
     */
    public LocationInfo(LocationInfo src){
        radius = 0;
        if(src != null){
            latitude = src.latitude;
            longitude = src.longitude;
            address = src.address;
            radius = src.radius;
            locTime = src.locTime;
            cellInfo = src.cellInfo;
            locType = src.locType;
            locSource = src.locSource;
            hasRadius = src.hasRadius;
            province = src.province;
            city = src.city;
            cityCode = src.cityCode;
            district = src.district;
            street = src.street;
            mockLocation = src.mockLocation;
        }
    }
}
