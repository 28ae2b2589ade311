// Stand-in for the AMap location SDK (com.amap.api.location): the options the app sets. The
// stand-in client reads whether one fix or a fix every interval is wanted, whether an address is
// wanted and whether a fix from a mock provider may be reported.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    public enum AMapLocationProtocol { HTTP, HTTPS }

    boolean onceLocation, needAddress = true, mockEnable = true;
    long interval = 2000;

    public static void setLocationProtocol(AMapLocationProtocol protocol) {
    }

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setOnceLocation(boolean once) {
        onceLocation = once;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setMockEnable(boolean enable) {
        mockEnable = enable;
    }

    public void setGpsFirst(boolean first) {
    }

    public void setHttpTimeOut(long timeout) {
    }

    public void setOnceLocationLatest(boolean latest) {
    }

    public void setSensorEnable(boolean enable) {
    }

    public void setWifiScan(boolean scan) {
    }

    public void setWifiActiveScan(boolean scan) {
    }

    public void setLocationCacheEnable(boolean enable) {
    }
}
