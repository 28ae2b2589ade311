/*
 * Gets one position fix from the Baidu and AMap (Gaode) location SDKs, using one as the primary
 * provider and the other as the fallback, and hands the result to a LocationCallback. Callers
 * choose a mode with the set*Prior or set*Only methods, call init to build the enabled clients,
 * then call start to begin requesting updates every 2000 ms. Each listener callback raises the
 * shared retryCount and keeps the most accurate fix in location. It then ends the session when the
 * accuracy is within maxRadius or the count reaches 2, or else passes control to the other
 * provider through handleBdFlow or handleGdFlow. The stopped flag limits OnReceivedLocation to at
 * most one delivery per start, and an optional Timer calls onTimeOut instead if no result ends the
 * session in time.
 */
package com.wellavan.dhcloud.module.thirdpart.location.loc;

import app.core.AppManager;
import app.network.JsonRequestManager;
import app.request.LocationDetectionRequest;
import app.util.AppUtils;
import app.util.DebugLog;
import app.util.PrintHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.CellLocation;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.main.ForceExitActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class HybridLocationManager {
    private Context context;
    /**
     * Delay in milliseconds before the timeout fires; 0 or less means start schedules no timer.
     */
    private int timeout = 0;
    private BaiduLocationListener baiduListener = null;
    private LocationClient baiduClient = null;
    private AmapLocationListener amapListener = null;
    private Timer timeoutTimer;
    public boolean useBaidu = false;
    public boolean useGaode = false;
    public boolean baiduPrior = false;
    public boolean gaodePrior = false;
    /**
     * Accuracy radius at or below which a fix ends the session at once; it is static, so all
     * instances share it.
     */
    public static int maxRadius = 150;
    /**
     * True while no session is active; it guards OnReceivedLocation so that each start delivers at
     * most once.
     */
    private boolean stopped = true;
    private LocationCallback callback = null;
    /**
     * Best fix of the current session; it is replaced only by a first fix or one with a strictly
     * smaller radius, and init and start reset it to null.
     */
    private LocationInfo location = null;
    /**
     * Counts callbacks in the session, and a value of 2 or more ends it; a fallback sets it to 1
     * so the other provider's first callback reaches 2.
     */
    private int retryCount = 0;
    private boolean isKaoqin = false;
    /**
     * Public, so callers can adjust the AMap client or options; initGdClient applies amapOption to
     * the client.
     */
    public AMapLocationClient amapClient = null;
    public AMapLocationClientOption amapOption = null;
    public LocationClientOption baiduOption = null;
    /**
     * Configures both SDKs for high-accuracy continuous updates every 2000 ms with address data,
     * with Baidu returning gcj02 coordinates. The constructor ends in Baidu-priority mode, so a
     * later setGdPrior leaves baiduPrior true as well.
     */
    public HybridLocationManager(LocationCallback callback) {
        CellLocation.requestLocationUpdate();
        this.callback = callback;
        this.retryCount = 0;
        amapOption = new AMapLocationClientOption();
        amapOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        amapOption.setNeedAddress(true);
        amapOption.setOnceLocation(false);
        amapOption.setWifiActiveScan(true);
        amapOption.setMockEnable(false);
        amapOption.setInterval(2000);
        amapOption.setLocationCacheEnable(false);
        baiduOption = new LocationClientOption();
        baiduOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        baiduOption.setCoorType("gcj02");
        baiduOption.setScanSpan(2000);
        baiduOption.setIsNeedAddress(true);
        baiduOption.setIsNeedLocationPoiList(true);
        this.setBdPrior();
    }
    /**
     * Call this after choosing a mode and before start, because only the providers enabled at this
     * point get clients here; a fallback builds the other client later. It resets session state
     * without starting anything.
     */
    public void init(Context context) {
        if (this.useBaidu) {
            initBdClient(context);
        }
        if (this.useGaode) {
            initGdClient(context);

        }
        this.context = context;
        this.retryCount = 0;
        this.location = null;
        this.stopped = true;
    }

    private void initBdClient(Context context) {
        if (this.baiduClient == null) {
            try {
                // Privacy consent is set before the client is constructed; if construction throws,
                // baiduClient stays null and startBd does nothing.
                LocationClient.setAgreePrivacy(true);
                this.baiduClient = new LocationClient(context.getApplicationContext());
            } catch (Exception e) {
            }
        }
        if (this.baiduListener == null) {
            this.baiduListener = new HybridLocationManager.BaiduLocationListener();
        }
        // Runs on every call, including the fallback from handleBdFlow, so the option and listener
        // are applied again to an existing client.
        if (this.baiduClient != null) {
            this.baiduClient.setLocOption(this.baiduOption);
            this.baiduClient.registerLocationListener(this.baiduListener);
        }
    }

    private void initGdClient(Context context)  {
        if (this.amapListener == null) {
            this.amapListener = new AmapLocationListener();
        }
        try {
            if (this.amapClient == null) {
                // Privacy display and consent flags are set before the AMap client is built; if
                // building throws, amapClient stays null and the option and listener are not set.
                AMapLocationClient.updatePrivacyShow(context, true, true);
                AMapLocationClient.updatePrivacyAgree(context, true);
                this.amapClient = new AMapLocationClient(context);
            }
            this.amapClient.setLocationOption(this.amapOption);
            this.amapClient.setLocationListener(this.amapListener);
        } catch (Exception e) {
        }
    }
    // Falls back to Baidu when Gaode has priority, or finishes after the second attempt.
    private void handleBdFlow() {
        // Example in Gaode-priority mode: the first AMap callback fails with retryCount 1, so
        // Baidu starts with retryCount reset to 1, and its first callback raises it to 2 and ends
        // the session. Without gaodePrior and below 2, nothing happens here and AMap keeps
        // reporting, since it was set for continuous updates.
        if (this.retryCount < 2 && this.gaodePrior) {
            useBaidu = true;
            stopBdClient();
            stopGdClient();
            this.retryCount = 1;
            initBdClient(context);
            startBd();
            return;
        }
        if (this.retryCount >= 2) {
            cancelTimeoutTimer();
            stopBdClient();
            stopGdClient();
            // Delivers the best fix so far, which is null if no fix was accepted; stopped prevents
            // a second delivery after a timeout or an earlier finish.
            if (!this.stopped) {
                this.stopped = true;
                this.callback.OnReceivedLocation(this.location);
            }
        }
    }

    // Falls back to Gaode when Baidu has priority, or finishes after the second attempt.
    private void handleGdFlow() {
        // Mirror of handleBdFlow for Baidu priority: a failed or too-coarse first Baidu fix starts
        // AMap with retryCount 1, so the first AMap callback finishes the session.
        if (this.retryCount < 2 && this.baiduPrior) {
            useGaode = true;
            stopGdClient();
            stopBdClient();
            this.retryCount = 1;
            initGdClient(context);
            startGd();
            return;
        }
        if (this.retryCount >= 2) {
            cancelTimeoutTimer();
            stopGdClient();
            stopBdClient();
            if (!this.stopped) {
                this.stopped = true;
                this.callback.OnReceivedLocation(this.location);
            }
        }
    }
    private void stopBdClient() {
        if (this.baiduClient != null) {
            this.baiduClient.stop();
        }
    }
    private void stopGdClient() {
        if (this.amapClient != null) {
            this.amapClient.stopLocation();
        }
    }
    private void cancelTimeoutTimer() {
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
    }
    public boolean isStop() {
        return stopped;
    }
    public void onResume() {}
    public void setTimeout(int value) {
        timeout = value;
    }
    /**
     * Selects Baidu as primary with AMap as fallback; gaodePrior is not cleared, so it keeps any
     * earlier value.
     */
    public void setBdPrior() {
        this.useBaidu = true;
        this.useGaode = false;
        this.baiduPrior = true;
    }
    /**
     * Selects AMap as primary with Baidu as fallback; baiduPrior keeps its value, which the
     * constructor set to true.
     */
    public void setGdPrior() {
        this.useBaidu = false;
        this.useGaode = true;
        this.gaodePrior = true;
    }
    /**
     * Leaves the priority flags untouched, so the baiduPrior set by the constructor still lets a
     * failed Baidu fix fall back to AMap.
     */
    public void setBdOnly() {
        this.useBaidu = true;
        this.useGaode = false;
    }
    public void setGdOnly() {
        this.useBaidu = false;
        this.useGaode = true;
    }
    public void setIsKaoqin(boolean isKq) {
        isKaoqin = isKq;
    }
    /**
     * Runs on the Timer's background thread, so onTimeOut is called off the main thread; it stops
     * both clients and marks the session stopped so later fixes are not delivered.
     */
    protected void onTimer() {
        cancelTimeoutTimer();
        stopBdClient();
        stopGdClient();
        stopped = true;
        if (this.callback != null) {
            this.callback.onTimeOut();
        }
    }
    /**
     * Starts the enabled clients first, then resets retryCount, location and stopped. The timer is
     * scheduled only when timeout is positive and none is pending.
     */
    public void start() {
        if (this.useBaidu) {
            startBd();
        }
        if (this.useGaode) {
            startGd();
        }
        try {
            CellLocation.requestLocationUpdate();
        } catch (Exception oex) {
        }
        if (this.timeout > 0 && this.timeoutTimer == null) {
            this.timeoutTimer = new Timer();
            this.timeoutTimer.schedule(new LocationTimerTask(), (long) this.timeout);
        }
        this.retryCount = 0;
        this.location = null;
        this.stopped = false;
    }

    public void startBd() {
        if (this.baiduClient != null) {
            this.baiduClient.start();

        }
    }

    public void startGd() {
        if (this.amapClient != null) {
            this.amapClient.startLocation();
        }
    }
    /**
     * Stops only the providers currently enabled; a fallback sets its provider's use flag, so that
     * provider is covered too.
     */
    public void stop() {
        if (this.useBaidu) {
            stopBdClient();
        }
        if (this.useGaode) {
            stopGdClient();
        }
        this.stopped = true;
        cancelTimeoutTimer();
    }
    /**
     * The AMap client is destroyed, while the Baidu client is only dereferenced, so stopping Baidu
     * is left to stop.
     */
    public void destroy() {
        if (this.amapClient != null) {
            this.amapClient.onDestroy();
        }
        if (this.baiduClient != null) {
            this.baiduClient = null;
        }
    }
    private class LocationTimerTask extends TimerTask {
        public LocationTimerTask() {
        }
        @Override
        public void run() {
            // If onTimer throws, the callback still gets onTimeOut.
            try {
                HybridLocationManager.this.onTimer();
            } catch (Exception oe) {
                if (HybridLocationManager.this.callback != null) {
                    HybridLocationManager.this.callback.onTimeOut();
                }
            }
        }
    }
    private class AmapLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation Location) {
            // Counted before any check, so every AMap callback, good or bad, moves the session
            // toward the limit of 2.
            ++retryCount;
            if (Location != null) {

                double lat = Math.abs(Location.getLatitude());
                // A position near (0, 0) is treated as an invalid fix.
                if (Math.abs(Location.getLongitude()) < 0.5 &&  lat < 0.5) {
                    // The extra increment means a near-(0, 0) fix always reaches 2 here (0 to 2,
                    // or 1 to 3 after a fallback), so the session ends and delivers the previous
                    // best fix, or null.
                    ++retryCount;
                    if (retryCount >= 2) {
                        cancelTimeoutTimer();
                        HybridLocationManager.this.stopGdClient();
                        HybridLocationManager.this.stopBdClient();
                        if (!stopped) {
                            stopped = true;
                            callback.OnReceivedLocation(location);
                        }
                    }
                    return;
                }
                Date sysDate = new Date();
                Date currentLocTime = new Date();
                currentLocTime.setTime(Location.getTime());
                sysDate.setTime(System.currentTimeMillis());
            }
            // A null fix, an error code, or a fix older than 5*60*1000 = 300000 ms goes to
            // handleBdFlow; for example, a fix from six minutes ago is rejected.
            if (Location == null || Location.getErrorCode() != 0 || System.currentTimeMillis() - Location.getTime() > 5*60*1000) {
                HybridLocationManager.this.handleBdFlow();
                return;
            } else if (HybridLocationManager.this.location == null || (double) Location.getAccuracy() < HybridLocationManager.this.location.getRadius()) {
                HybridLocationManager.this.location = new LocationInfo();
                double lat = Location.getLatitude();
                double lng = Location.getLongitude();
                // WGS-84 fixes are converted to GCJ-02 so both providers report in the coordinate
                // system Baidu was configured for.
                if ("wgs84".equalsIgnoreCase(PrintHelper.checkNull(Location.getCoordType()))) {
                    double[] dd = CoordTransform.gps84_To_Gcj02(Location.getLatitude(), Location.getLongitude());
                    DebugLog.debugErrorMsg("WqLocation:高德定位wgs84转换gcj "+lat+","+lng+" to "+dd[0] + ","+ dd[1]);
                    lat = dd[0];
                    lng = dd[1];
                }
                HybridLocationManager.this.location.setLatitude(lat);
                HybridLocationManager.this.location.setLongitude(lng);
                // The fix time is rendered in GMT+8 as yyyy-MM-dd HH:mm:ss, whatever the device
                // time zone.
                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sd.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                String time = sd.format(Location.getTime());
                HybridLocationManager.this.location.setLocTime(time);
                HybridLocationManager.this.location.setAddress(PrintHelper.processGaodeAddr(Location));
                // Radius is set only when AMap reports an accuracy value.
                if (Location.hasAccuracy()) {
                    HybridLocationManager.this.location.setRadius((double) Location.getAccuracy());
                }
                if (Location.getProvider().equalsIgnoreCase("gps")) {
                    HybridLocationManager.this.location.locSource = LocationInfo.LOC_TYPE_GPS;
                } else {
                    HybridLocationManager.this.location.locSource = LocationInfo.LOC_TYPE_CELL;
                }
                HybridLocationManager.this.location.province = Location.getProvince() == null ? "" : Location.getProvince();
                HybridLocationManager.this.location.city = Location.getCity() == null ? "" : Location.getCity();
                HybridLocationManager.this.location.cityCode = Location.getCityCode() == null ? "" : Location.getCityCode();
                HybridLocationManager.this.location.district = Location.getDistrict() == null ? "" : Location.getDistrict();
                HybridLocationManager.this.location.street = Location.getStreet() == null ? "" : Location.getStreet();
                HybridLocationManager.this.location.mockLocation = LocationUtils.isMockSettingsON(HybridLocationManager.this.context);
                HybridLocationManager.this.location.locType = LocationInfo.LOC_TYPE_FUSED;

                // When sLastUrl is not "1" and AppUtils.existVirtApp reports true, the current
                // activity opens ForceExitActivity with exitApp "1" and no transition animation.
                // This happens only when this fix replaced the stored one, and processing
                // continues below.
                if(!"1".equals(BaseActivity.sLastUrl) && AppUtils.existVirtApp()) {
                    DebugLog.debugErrorMsg("高德judgeVirt弹出框");
                    Activity activity = AppManager.getAppManager().currentActivity();
                    if (activity != null) {
                        Intent intent = new Intent(activity, ForceExitActivity.class);
                        intent.putExtra("message", activity.getString(2131689668));
                        intent.putExtra("exitApp", "1");
                        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                }
            }

            // Example: a first fix with radius 80 is within maxRadius 150 and ends the session,
            // while a fix with radius 300 goes to handleBdFlow with retryCount 1. A radius of 0
            // never qualifies.
            if ((HybridLocationManager.this.location.getRadius() > 0 && HybridLocationManager.this.location.getRadius() <= HybridLocationManager.this.maxRadius) || HybridLocationManager.this.retryCount >= 2) {
                HybridLocationManager.this.cancelTimeoutTimer();
                HybridLocationManager.this.stopBdClient();
                HybridLocationManager.this.stopGdClient();
                if (!HybridLocationManager.this.stopped) {
                    HybridLocationManager.this.stopped = true;
                    HybridLocationManager.this.callback.OnReceivedLocation(HybridLocationManager.this.location);
                }
            } else {
                HybridLocationManager.this.handleBdFlow();
            }
        }
    }

    public class BaiduLocationListener extends BDAbstractLocationListener{
        public BaiduLocationListener() {
        }
        @Override
        public void onReceiveLocation(BDLocation Location) {
            // Same counting as the AMap listener: every Baidu callback increments retryCount
            // first.
            ++retryCount;
            if (Location != null) {
                double lat = Math.abs(Location.getLatitude());
                // A position near (0, 0) is treated as an invalid fix.
                if (Math.abs(Location.getLongitude()) < 0.5 &&  lat < 0.5) {
                    // As with AMap, this extra step always brings the count to 2 or more, so the
                    // session ends with the previous best fix.
                    ++retryCount;
                    if (retryCount >= 2) {
                        cancelTimeoutTimer();
                        HybridLocationManager.this.stopGdClient();
                        HybridLocationManager.this.stopBdClient();
                        if (!stopped) {
                            stopped = true;
                            callback.OnReceivedLocation(location);
                        }
                    }
                    return;
                }
            }
            // Only GPS and network fix types are accepted; any other Baidu type goes to
            // handleGdFlow.
            if (Location != null && (Location.getLocType() == BDLocation.TypeGpsLocation || Location.getLocType() == BDLocation.TypeNetWorkLocation)) {
                // Replaces the stored fix only when none exists or the new radius is strictly
                // smaller.
                if (location == null || Location.getRadius() < location.getRadius()) {
                    location = new LocationInfo();
                    double lat = Location.getLatitude();
                    double lng = Location.getLongitude();
                    if ("wgs84".equalsIgnoreCase(PrintHelper.checkNull(Location.getCoorType()))) {
                        double[] dd = CoordTransform.gps84_To_Gcj02(Location.getLatitude(), Location.getLongitude());
                        DebugLog.debugErrorMsg("WqLocation:百度定位wgs84转换gcj "+lat+","+lng+" to "+dd[0] + ","+ dd[1]);
                        lat = dd[0];
                        lng = dd[1];
                    }
                    location.setLatitude(lat);
                    location.setLongitude(lng);
                    location.setLocTime(PrintHelper.processBaiduTime(Location.getTime()));
                    location.setAddress(PrintHelper.processBaiduAddr(Location));
                    if (Location.hasRadius()) {
                        location.setRadius((double) Location.getRadius());
                    }
                    if (Location.getLocType() == BDLocation.TypeGpsLocation) {
                        location.locSource = LocationInfo.LOC_TYPE_GPS;
                    } else {
                        location.locSource = LocationInfo.LOC_TYPE_CELL;
                    }
                    location.locType = LocationInfo.LOC_TYPE_NETWORK;
                    location.province = Location.getProvince() == null ? "" : Location.getProvince();
                    location.city = Location.getCity() == null ? "" : Location.getCity();
                    location.cityCode = Location.getCityCode() == null ? "" : Location.getCityCode();
                    location.district = Location.getDistrict() == null ? "" : Location.getDistrict();
                    // The street number is appended directly to the street name.
                    location.street = (Location.getStreet() == null ? "" : Location.getStreet()) + (Location.getStreetNumber() == null ? "" : Location.getStreetNumber());
                    location.mockLocation = LocationUtils.isMockSettingsON(HybridLocationManager.this.context);
                    // Baidu's mock GNSS strategy and probability; a probability above 1 forces
                    // mockLocation true even when the system mock setting is off.
                    int strategy = Location.getMockGnssStrategy(),probability = Location.getMockGnssProbability();
                    BDLocation realLoc = Location.getReallLocation();
                    // Debug log only, written when Baidu reports a strategy and a real location
                    // alongside the fix.
                    if (Location.getMockGnssStrategy() > 0 && realLoc != null) {
                        DebugLog.debugErrorMsg("WqLocation:百度定位信息dis="+Location.getDisToRealLocation()
                                +" "+realLoc.getLocType()+" "+realLoc.getTime()+" "+realLoc.getLatitude()
                                +" "+realLoc.getLongitude()+" "+realLoc.getCoorType());
                    }
                    if ( probability > 1) {
                        location.mockLocation = true;
                    }
                    DebugLog.debugErrorMsg("WqLocation:百度定位信息："+location.toString()+" 识别码:"+strategy+" "+probability);
                    // Opens the same forced-exit screen as the AMap path, also when Baidu's
                    // probability is above 1; in that case a LocationDetectionRequest with
                    // strategy and probability is queued first.
                    if(!"1".equals(BaseActivity.sLastUrl) && (AppUtils.existVirtApp() || probability > 1)){
                        if(probability>1)
                            JsonRequestManager.getInstance().addRequest(new LocationDetectionRequest(null,"0","百度提供作弊概率：识别码：" + strategy+(probability == 3 ? "，3：高等作弊概率" : "，2：中等作弊概率")));
                        DebugLog.debugErrorMsg("百度judgeVirt probability" + probability);
                        Activity activity = AppManager.getAppManager().currentActivity();
                        if(activity != null){
                            Intent intent = new Intent(activity, ForceExitActivity.class);
                            intent.putExtra("message", activity.getString(2131689668));
                            intent.putExtra("exitApp", "1");
                            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(0, 0);
                        }
                    }
                }
                // Same finish rule as AMap: a radius in (0, maxRadius] or a retryCount of 2 ends
                // the session, and otherwise control moves to handleGdFlow.
                if ((location.getRadius() > 0 && location.getRadius() <= maxRadius) || retryCount >= 2) {
                    cancelTimeoutTimer();
                    stopGdClient();
                    stopBdClient();
                    if (!stopped) {
                        stopped = true;
                        callback.OnReceivedLocation(location);
                    }
                } else {
                    handleGdFlow();
                }
            } else {
                handleGdFlow();
            }
        }
    }
}
