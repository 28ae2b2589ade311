/*
 * Runs a one-shot location request on the Baidu and AMap clients side by side and delivers both
 * answers together. The constructor records privacy consent, builds each client with its cached
 * option and attaches a listener; start() then sets the target coordinate system and starts the
 * clients. Each listener converts its fix to WGS-84 or GCJ-02 as requested, copies the address
 * fields into a LocationInfo and appends it to the shared results list. It may also open a
 * forced-exit screen when a virtual app or likely mock location is detected. The second result
 * posts a LocationResult on EventBus and stops both clients.
 */
package location;

import app.network.JsonRequestManager;

import app.util.AppUtils;
import app.util.DebugLog;
import app.util.PrintHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.request.LocationDetectionRequest;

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
import com.wellavan.dhcloud.module.thirdpart.location.loc.CoordTransform;

import app.bridge.result.LocationResult;

import app.core.AppManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 定位管理类
 */

public class LocationManager {

    /**
     * Both clients are created in the constructor and nulled in stopClients. Every read and write
     * of them happens inside a block synchronized on lock.
     */
    private LocationClient baiduClient = null;
    private LocationClientOption baiduOption = null;
    private AMapLocationClient amapClient = null;
    private AMapLocationClientOption amapOption = null;
    /**
     * Receives one LocationInfo per listener callback, including failed ones. A size of 2 is the
     * only signal that both providers have answered.
     */
    private ArrayList results;
    private final Object lock = new Object();
    /**
     * Target coordinate system read by both listeners: true asks for WGS-84, false for GCJ-02. It
     * is written only by start(), before the clients start.
     */
    private boolean useWgs84 = false;

    public LocationManager(Context context) {
        synchronized (lock) {
            // A capacity of 2 matches one result expected from each provider.
            results = new ArrayList<LocationInfo>(2);
            if (baiduClient == null) {
                try {
                    // Consent is recorded before the client is constructed. If construction
                    // throws, baiduClient stays null and the listener and option setup below is
                    // skipped.
                    LocationClient.setAgreePrivacy(true);
                    baiduClient = new LocationClient(context);
                } catch (Exception e) {
                }
                if (baiduClient != null) {
                    baiduClient.registerLocationListener(baiduListener);
                    baiduClient.setLocOption(buildBaiduOption());
                }
            }
            try {
                if (amapClient == null) {
                    // 隐私合规
                    AMapLocationClient.updatePrivacyShow(context, true, true);
                    AMapLocationClient.updatePrivacyAgree(context, true);
                    // Constructed only after both consent calls. Any exception leaves amapClient
                    // null, and start() then skips it.
                    amapClient = new AMapLocationClient(context);
                    amapClient.setLocationListener(amapListener);
                    amapClient.setLocationOption(buildAmapOption());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 百度定位监听
     */
    private BDAbstractLocationListener baiduListener = new com.baidu.location.BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            LocationInfo locationInfo = new LocationInfo();
            // A null location or a type of 167 skips all extraction. Only GPS, network and offline
            // types are read. Otherwise the default LocationInfo is still added below, so the
            // result count advances.
            if (location != null && location.getLocType() != 167) {
                if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation) {
                    // 取百度的位置
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    // 按需要在gcj02与wgs84之间转换
                    if (useWgs84) {
                        // Conversion depends on the type the fix reports, not the type requested.
                        // With useWgs84 true and type "gcj02", the point becomes WGS-84. With
                        // useWgs84 false and type "wgs84", it becomes GCJ-02. Any other
                        // combination keeps Baidu's values unchanged.
                        if ("gcj02".equalsIgnoreCase(PrintHelper.checkNull(location.getCoorType()))) {
                            double[] gpsval = CoordTransform.
                                    gcj02_To_Gps84(location.getLatitude(), location.getLongitude());
                            DebugLog.debugErrorMsg("桥接:百度定位gcj转换wgs84 " + latitude + "," + longitude + " to " + gpsval[0] + "," + gpsval[1]);
                            latitude = gpsval[0];
                            longitude = gpsval[1];
                        }
                    } else {
                        if ("wgs84".equalsIgnoreCase(PrintHelper.checkNull(location.getCoorType()))) {
                            double[] gcj02 = CoordTransform.
                                    gps84_To_Gcj02(location.getLatitude(), location.getLongitude());
                            DebugLog.debugErrorMsg("桥接:百度定位wgs84转换gcj " + latitude + "," + longitude + " to " + gcj02[0] + "," + gcj02[1]);
                            latitude = gcj02[0];
                            longitude = gcj02[1];
                        }
                    }
                    locationInfo.setLatitude(latitude);
                    locationInfo.setLongitude(longitude);
                    locationInfo.setRadius(location.getRadius());
                    locationInfo.setCountry(location.getCountry());
                    locationInfo.setProvince(location.getProvince());
                    locationInfo.setCity(location.getCity());
                    locationInfo.setArea(location.getDistrict());
                    locationInfo.setStreet(location.getStreet());
                    locationInfo.setAddress(location.getAddress().address);

                    int mockGnssStrategy = location.getMockGnssStrategy();
                    int orgProbability = location.getMockGnssProbability();
                    BDLocation orgLocation = location.getReallLocation();
                    // The distance to the real position and its details are logged only when Baidu
                    // reports a mock strategy and also supplies the underlying location.
                    if (location.getMockGnssStrategy() > 0 && orgLocation != null) {
                        DebugLog.debugErrorMsg("WqLocation:百度定位信息dis=" + location.getDisToRealLocation() + " "
                                + orgLocation.getLocType() + " " + orgLocation.getTime() + " " + orgLocation.getLatitude()
                                + " " + orgLocation.getLongitude() + " " + orgLocation.getCoorType());
                    }
                    DebugLog.debugErrorMsg("WqLocation:百度定位信息：" + location.toString() + " 识别码:" + mockGnssStrategy + " " + orgProbability);
                    // 标志为"1"时不跳转
                    if (!"1".equals(BaseActivity.sLastUrl)) {
                        // Exit is forced when a virtual app is detected or Baidu rates the mock
                        // probability above 1, that is 2 or 3. For example, probability 3 queues a
                        // detection request labelled high and then opens the exit screen. A
                        // virtual app with probability 0 opens the screen without any upload.
                        if (AppUtils.existVirtApp() || orgProbability > 1) {
                            if (orgProbability > 1) {
                                // 上传百度定位识别码
                                LocationDetectionRequest locationDetectionRequest = new LocationDetectionRequest(null, "0", "百度提供作弊概率：识别码：" + mockGnssStrategy + (orgProbability == 3 ? "，3：高等作弊概率" : "，2：中等作弊概率"));
                                JsonRequestManager.getInstance().addRequest(locationDetectionRequest);
                            }
                            DebugLog.debugErrorMsg("百度judgeVirt probability" + orgProbability);

                            // The exit screen is launched from the current foreground activity.
                            // With no activity, nothing is shown, but the result is still recorded
                            // below.
                            Activity activity = AppManager.getAppManager().currentActivity();
                            if (activity != null) {
                                Intent intent = new Intent(activity, ForceExitActivity.class);
                                intent.putExtra("message", activity.getString(2131689668));
                                intent.putExtra("exitApp", "1");
                                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                activity.startActivity(intent);
                                // Zero enter and exit animations make the exit screen replace the
                                // current one immediately.
                                activity.overridePendingTransition(0, 0);
                            }
                        }
                    }
                }
            }
            // This runs on every callback, successful or not. Whichever add brings the list to 2
            // posts the shared list and releases both clients.
            results.add(locationInfo);
            if (results.size() == 2) {
                //both location results arrived
                EventBus.getDefault().post(new LocationResult(results));
                stopClients();
            }
        }
    };

    /**
     * 高德定位监听
     */
    private AMapLocationListener amapListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation location) {
            LocationInfo locationInfo = new LocationInfo();
            // Error code 0 is AMap's success value. Any other code leaves a default LocationInfo
            // that still counts toward the two results.
            if (location != null && location.getErrorCode() == 0) {
                // 取高德的位置
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // Worked cases: a fix outside China with useWgs84 false is converted to GCJ-02,
                // and one with true is kept. A fix inside China with true is converted to WGS-84,
                // and one with false is kept.
                if (CoordTransform.isOutOfChina(location.getLatitude(), location.getLongitude())) {
                    // 境外按wgs84处理，境内按gcj02处理
                    if (!useWgs84) {
                        double[] baiduval = CoordTransform.gps84_To_Gcj02(location.getLatitude(), location.getLongitude());
                        DebugLog.debugErrorMsg("桥接：高德定位wgs84转换gcj " + latitude + "," + longitude + " to " + baiduval[0] + "," + baiduval[1]);
                        latitude = baiduval[0];
                        longitude = baiduval[1];
                    }
                } else {
                    if (useWgs84) {
                        double[] gps = CoordTransform.gcj02_To_Gps84(location.getLatitude(), location.getLongitude());
                        DebugLog.debugErrorMsg("桥接：高德定位gcj转换wgs84 " + latitude + "," + longitude + " to " + gps[0] + "," + gps[1]);
                        latitude = gps[0];
                        longitude = gps[1];
                    }
                }
                locationInfo.setLatitude(latitude);
                locationInfo.setLongitude(longitude);
                // AMap's accuracy goes into the same radius field that Baidu's radius fills, so
                // both results compare directly.
                locationInfo.setRadius(location.getAccuracy());
                locationInfo.setCountry(location.getCountry());
                locationInfo.setProvince(location.getProvince());
                locationInfo.setCity(location.getCity());
                locationInfo.setArea(location.getDistrict());
                locationInfo.setStreet(location.getStreet());
                locationInfo.setAddress(location.getAddress());
                // 标志为"1"时不跳转
                if (!"1".equals(BaseActivity.sLastUrl)) {
                    // Unlike the Baidu path, only the virtual-app check applies here and nothing
                    // is uploaded.
                    if (AppUtils.existVirtApp()) {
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
            }
            // Same counting as the Baidu listener, over the same shared list.
            results.add(locationInfo);
            if (results.size() == 2) {
                //both location results arrived
                EventBus.getDefault().post(new LocationResult(results));
                stopClients();
            }
        }
    };

    /**
     * 百度定位参数
     */
    private LocationClientOption buildBaiduOption() {
        // Built once and cached. stopClients clears the cache, so a later call would build a fresh
        // option.
        if (baiduOption == null) {
            baiduOption = new LocationClientOption();
            baiduOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // GCJ-02 is requested, yet the listener still checks each fix's reported type before
            // converting.
            baiduOption.setCoorType("gcj02");

            baiduOption.setScanSpan(0);

            baiduOption.setIsNeedAddress(true);
            baiduOption.setIsNeedLocationDescribe(true);

            baiduOption.setNeedDeviceDirect(false);
            baiduOption.setLocationNotify(false);
            baiduOption.setIgnoreKillProcess(true);

            baiduOption.setIsNeedLocationPoiList(true);
            baiduOption.SetIgnoreCacheException(false);
            baiduOption.setIsNeedAltitude(false);
        }
        return baiduOption;
    }

    /**
     * 高德定位参数
     */
    private AMapLocationClientOption buildAmapOption() {
        // Cached like the Baidu option and cleared by stopClients.
        if (amapOption == null) {
            amapOption = new AMapLocationClientOption();
            amapOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            amapOption.setGpsFirst(false);
            // 20000 ms network timeout. Once-location mode is switched on below, so a single fix
            // is requested per start.
            amapOption.setHttpTimeOut(20000);
            amapOption.setInterval(2000);
            amapOption.setNeedAddress(true);
            amapOption.setOnceLocation(true);
            amapOption.setOnceLocationLatest(false);
            // This setter is static, so the HTTPS choice applies to AMap location as a whole, not
            // just to this option object.
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);
            amapOption.setSensorEnable(false);
            amapOption.setWifiScan(true);
            amapOption.setMockEnable(false);
            amapOption.setLocationCacheEnable(false);
        }
        return amapOption;
    }

    /**
     * Listeners are unregistered before stopping, so no further callbacks reach results. Clients
     * and cached options are nulled, so a later start() finds no client to start.
     */
    private void stopClients() {
        synchronized (lock) {
            // Baidu is torn down only when it reports being started. AMap is torn down whenever it
            // is present, and onDestroy releases it.
            if (baiduClient != null && baiduClient.isStarted()) {
                baiduClient.unRegisterLocationListener(baiduListener);
                baiduClient.stop();
                baiduClient = null;
                baiduOption = null;
            }
            if (amapClient != null) {
                amapClient.unRegisterLocationListener(amapListener);
                amapClient.stopLocation();
                amapClient.onDestroy();
                amapClient = null;
                amapOption = null;
            }
        }
    }

    /**
     * Must follow construction. The coordinate choice is stored before the clients start, so both
     * listeners read it. Baidu is started only if it is not already running, while AMap's
     * startLocation runs on every call while the client exists.
     */
    public void start(boolean isWgs84) {
        synchronized (lock) {
            useWgs84 = isWgs84;
            if (baiduClient != null && !baiduClient.isStarted())
                baiduClient.start();
            if (amapClient != null)
                amapClient.startLocation();
        }
    }
}
