/*
 * Gathers app-wide static helpers: device and app facts such as screen metrics, version, model,
 * IMEI and IMSI, plus image decoding, scaling, watermarking and saving, file and MIME handling,
 * and session values kept in AppContextHolder key-value storage. The device, version and path
 * getters work out a value on first use and keep it in a static field, so later calls return that
 * field. The session getters read storage on every call, and clearCache resets them. The bitmap
 * helpers share one pattern: decode bounds, choose a sample size, decode, scale or transform with
 * a Matrix, then let saveBitmap pick the encoder from the path suffix. Navigation helpers walk
 * AppManager's activity stack, and the language helpers turn stored preferences into the static
 * locale that getLanguage reports.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.MessageDialog;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.SplashActivity;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.login.bean.SysParms;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloud.module.mine.LanguageSettingActivity;

import app.core.AppManager;
import app.core.CachePaths;
import app.log.LogRecorder;
import app.model.MtkSimInfo;
import app.model.QualcommSimInfo;
import app.model.ShopDecorationItem;
import app.network.HttpRequestManager;
import app.network.JsonRequestManager;
import app.photo.PhotoInfo;
import app.push.PushRegistry;
import app.push.request.UnregisterRequest;
import app.request.LocationDetectionRequest;
import app.request.MenuIdRequest;
import storage.AppContextHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so the fields below act as process-wide state shared by every caller,
 * and anything cached here lasts until the process ends or a setter or clearCache replaces it.
 */
@SuppressWarnings("all")
public class AppUtils {
    /**
     * Raw cookie string, with entries separated by ';'. syncCookies splits it and pushes each
     * entry into the WebView cookie store.
     */
    private static String cookie = "";
    /**
     * Cached device identifier. getIMEI treats an empty value, "0", or any value holding ten zeros
     * in a row as unset and runs its lookup chain again.
     */
    private static String imei;
    /**
     * Cached subscriber identifier. getIMSI treats an empty value or "0" as unset.
     */
    private static String imsi;
    /**
     * Lowercased Build.MODEL, or "unknown" when it holds characters outside phoneModelPattern.
     * Starts empty so the first getPhoneModel call fills it.
     */
    private static String phoneModel = "";
    private static String sdkVersion;
    private static String softwareVersionName;
    /**
     * A value of 0 means not loaded yet. getSoftwareVersionCode replaces a 0 result from the
     * package manager with a fixed fallback, so after the first call this field is never 0.
     */
    private static int softwareVersionCode;
    /**
     * Cached internal-storage project folder built by getFileRootPath. The folder is created the
     * first time the path is built.
     */
    private static String fileRootPath;
    private static String sdFileRootPath;
    private static String sdAppRootPath;
    private static String sdcardPath;
    /****************** User Fields ******************/
    private static String filterCode1,defaultId1;
    /**
     * Each code/id pair, together with filterCode1 and defaultId1 above, becomes one JSON member
     * in getUserField, but only when the code is non-empty.
     */
    private static String filterCode2,defaultId2;
    /**
     * JSON object text that getUserField nests under "data". It is set only through
     * setUserFieldBackData.
     */
    private static String userFieldBackData;
    private static String region;

    public static MessageDialog messageDialog;
    public static MessageDialog loadingDialog;

    /****************** 缓存 ******************/
    private static int screenWidth,screenHeight;
    /**
     * Screen width divided by 240, set once together with xDensity and yDensity. For a
     * 1080-pixel-wide screen this gives 4.5.
     */
    public static double widthScale;
    /**
     * Refreshed on every getDisplayInfo call, unlike widthScale, xDensity and yDensity, which are
     * only set while one of them is still 0.
     */
    public static float density;
    public static double xDensity,yDensity;
    /**
     * Locale picked by setLanguage, or filled lazily by getLanguage through getLocale when it is
     * still null.
     */
    public static Locale locale;

    /**
     * Copies the current DisplayMetrics into the static fields. getScreenWidth_ and
     * getScreenHeight_ call it lazily when their value is still 0.
     */
    public static void getDisplayInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // The scale and density values are filled only while any of them is 0, so later calls, for
        // example after rotation, update the screen size and density but keep the first scale.
        if (widthScale == 0 || xDensity == 0 || yDensity == 0) {
            widthScale = (screenWidth / 240.0);
            xDensity = dm.density;
            yDensity = dm.density;
        }
        density=dm.density;
    }

    /**
     * Cache of approved decoration items keyed by id, filled lazily by getShopDecoration and
     * rebuilt by setShopDecoration. LinkedHashMap keeps the order in which ids first appear in the
     * JSON array.
     */
    private static LinkedHashMap<String, ShopDecorationItem> shopDecorations = new LinkedHashMap<>();
    /**
     * Fallback identifiers returned when no real IMSI or IMEI can be found. getIMSI and getIMEI
     * choose the emulator one when the lowercased model contains "sdk", and the default one
     * otherwise.
     */
    private static String defaultImsi = "X0000000000100X";
    private static String emulatorImsi = "100000000000004";
    private static String defaultImei = "X0000000000200X";
    private static String emulatorImei = "s00000000000004";

    /**
     * Logs the user out locally: it blanks token, refresh token, uid, user name, token times and
     * tenant keys in storage, then deletes the auto-cache folder. The cookie and the other static
     * fields of this class are left as they are.
     */
    public static void clearCache() {
        setToken("");
        DebugLog.debugTokenMsg("token clear...");
        setRetoken("");
        setUid(0);
        setUserName("");
        setValidTime(0);
        setExpireTime(0);
        setRetokenExpireTime(0);
        setTenantId("");
        setTenantUid("");
        // The coupon date is also reset, so coupon state from the previous user does not carry
        // over.
        AppContextHolder.setKeyValue("dhcloud_coupon_date", "");


        // The folder is deleted only when it exists. FileUtils.deleteFolder receives the directory
        // itself.
        String cache = CachePaths.autoCachePath;
        File f = new File(cache);
        if (f.exists()) {
            FileUtils.deleteFolder(f);
        }
    }

    /**
     * Builds a JSON string from the two filter pairs and the stored back data. For example,
     * filterCode1 "store" with defaultId1 "9" and back data {"x":1} gives
     * {"store":"9","data":{"x":1}}. On Android's JSONObject, putting a null id removes that key.
     * Back data that fails to parse is skipped by the empty catch, and members added before the
     * failure are kept.
     */
    public static String getUserField(){
        JSONObject root=new JSONObject();
        try {
            if(!TextUtils.isEmpty(filterCode1)){
                root.put(filterCode1,defaultId1);
            }
            if(!TextUtils.isEmpty(filterCode2)){
                root.put(filterCode2,defaultId2);
            }
            if(!TextUtils.isEmpty(userFieldBackData)){
                root.put("data",new JSONObject(userFieldBackData));
            }
        }catch (Exception e){}

        return root.toString();
    }

    /**
     * Serves a file bundled in assets to the WebView, using the URL as the asset path. It throws
     * IOException when no such asset exists. The returned response holds the open asset stream.
     */
    public static WebResourceResponse getWebResourceResponse(Context context, String url) throws
            IOException {
        InputStream is  = context.getApplicationContext().getResources().getAssets().open(url);
        String contentType;

        // The type is chosen by substring, not suffix, so any path containing ".css" is served as
        // CSS. Anything that is neither CSS nor TTF is labeled JavaScript.
        if(url.contains(".css")){
            contentType = "text/css";
        }else if(url.contains(".ttf")){
            contentType = "application/octet-stream";
        }else {
            //default js
            contentType = "text/javascript";
        }
        WebResourceResponse webResourceResponse = new WebResourceResponse(contentType, "UTF-8", is);
        return webResourceResponse;
    }
    /**
     * Decodes JPEG or PNG bytes, stretches them to a canvas of height edge with width scaled to
     * keep the aspect ratio, then applies the matrix, usually a rotation. For a 4000x3000 image
     * with edge 600 the canvas is 800x600.
     */
    public static Bitmap getTFBitmapUpload(byte[] Bitmapbyte, Matrix matrix, int edge, int quality) throws OutOfMemoryError, Exception {
        BitmapFactory.Options factory = new BitmapFactory.Options();
        factory.inSampleSize = quality;

        // destiny 仅仅保存大小
        factory.inJustDecodeBounds = true;
        // 解释大小
        BitmapFactory.decodeByteArray(Bitmapbyte, 0, Bitmapbyte.length, factory);
        // The dimensions come from a bounds-only decode with inSampleSize already set, so they are
        // the sampled size. The ratio used below is almost unchanged by sampling.
        int bmpWidth = factory.outWidth;
        int bmpHeight = factory.outHeight;
        // Must be reset before the real decode, or decodeByteArray would return null again and
        // drawBitmap would fail.
        factory.inJustDecodeBounds = false;

        Bitmap image = BitmapFactory.decodeByteArray(Bitmapbyte, 0, Bitmapbyte.length, factory);
        // The width is worked out in double and truncated. For example 3000/4000 times 600 gives
        // 450.
        int nn =(int)((double)bmpWidth/ bmpHeight * edge);
        Bitmap skbm = Bitmap.createBitmap(nn, edge, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(skbm);
        RectF rectBg = new RectF(0.0f, 0.0f, nn, edge);
        // A null source rect draws the whole decoded image scaled into the target rect, which
        // resizes it to the canvas.
        cv.drawBitmap(image, null, rectBg, null);
        // Passing the full canvas with the matrix and filter=true gives a smoothly transformed
        // copy. With a 90-degree rotation the output's width and height swap.
        Bitmap rotateBmp = Bitmap.createBitmap(skbm, 0, 0, nn, edge, matrix, true);
        return rotateBmp;
    }

    /**
     * Like getTFBitmapUpload, but the canvas is always edge by edge, so a non-square photo is
     * stretched to a square before the matrix is applied.
     */
    public static Bitmap getTFBitmap(byte[] Bitmapbyte, Matrix matrix, int edge, int quality) throws OutOfMemoryError, Exception {
        // 这里长宽是一样,如果特殊需要长宽不一样执行拉伸
        BitmapFactory.Options factory = new BitmapFactory.Options();
        factory.inSampleSize = quality;

        // destiny 仅仅保存大小
        factory.inJustDecodeBounds = true;
        // 解释大小
        BitmapFactory.decodeByteArray(Bitmapbyte, 0, Bitmapbyte.length, factory);
        factory.inJustDecodeBounds = false;

        Bitmap image = BitmapFactory.decodeByteArray(Bitmapbyte, 0, Bitmapbyte.length, factory);
        // The bounds decode above does not affect this size: the target is square no matter what
        // the source dimensions are.
        Bitmap skbm = Bitmap.createBitmap(edge, edge, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(skbm);
        RectF rectBg = new RectF(0.0f, 0.0f, edge, edge);
        cv.drawBitmap(image, null, rectBg, null);
        Bitmap rotateBmp = Bitmap.createBitmap(skbm, 0, 0, edge, edge, matrix, true);
        return rotateBmp;
    }

    // 得到SDK版本
    public static String getSdkVersion() {
        // Caches the OS release string. An empty release would be looked up again on the next
        // call.
        if (sdkVersion == null || sdkVersion.length() == 0) {
            sdkVersion = android.os.Build.VERSION.RELEASE;
        }
        return sdkVersion;
    }

    /**
     * 获取版本号
     *
     * @param context 上下文
     * @return 当前应用的版本号
     */
    private static int getVersionCode(Context context) {

        String pName = context.getPackageName();
        try {
            // versionCode is read from PackageInfo. The flag passed does not change which fields
            // hold the version.
            int versionCode = context.getPackageManager().getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS).versionCode;
            return versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

        // A return of 0 tells getSoftwareVersionCode that the lookup failed.
        return 0;
    }

    /**
     * 获取版本名
     *
     * @param context 上下文
     * @return 当前应用的版本名
     */
    private static String getVersionName(Context context) {

        String pName = context.getPackageName();
        try {
            String versionName = context.getPackageManager().getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS).versionName;
            return versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

        // An empty name tells getSoftwareVersionName to use its fallback.
        return "";
    }

    // 得到应用软件版本名
    public static String getSoftwareVersionName() {
        // Falls back to "1.0.0" when the package manager gives no version name, so callers always
        // get a non-empty string.
        if (softwareVersionName == null || softwareVersionName.length() == 0) {
            softwareVersionName = getVersionName(BaseApplication.getAppContext());
            if (softwareVersionName == null || softwareVersionName.length() == 0) {
                softwareVersionName = "1.0.0";
            }
        }
        return softwareVersionName;
    }

    // 得到应用软件版本号
    public static int getSoftwareVersionCode() {
        // Because 0 marks both "not loaded" and "lookup failed", a failed lookup is replaced by
        // the fixed fallback constant here and that constant is cached.
        if (softwareVersionCode == 0) {
            softwareVersionCode = getVersionCode(BaseApplication.getAppContext());
            if (softwareVersionCode == 0) {
                softwareVersionCode = 20170901;
            }
        }
        return softwareVersionCode;
    }

    // 得到手机型号
    private static Pattern phoneModelPattern = Pattern.compile("[0-9a-zA-Z_.()\\-+* ]+");

    /**
     * Whole-string match: every character must be an ASCII letter, digit, space or one of _ . ( )
     * - + *. An empty model does not match.
     */
    private static boolean isValidModel(String model) {
        return phoneModelPattern.matcher(model).matches();
    }

    public static String getPhoneModel() {
        if (phoneModel == null || phoneModel.length() == 0) {
            phoneModel = android.os.Build.MODEL;

            // The model is lowercased before validation and before getIMEI and getIMSI test for
            // "sdk". A model like "Pixel 7" becomes "pixel 7", which passes.
            phoneModel = phoneModel.toLowerCase();

            if (!isValidModel(phoneModel)) {
                phoneModel = "unknown";
            }
        }
        return phoneModel;
    }

    /**
     * Finds the device id through a fallback chain: the telephony device id, then the stored
     * imei_value, then ANDROID_ID if it is exactly 16 characters, then a fixed fallback. A real
     * value found in the first three steps is saved under imei_value for later runs.
     */
    public static String getIMEI() {
        // Both fallback constants contain ten zeros in a row. So when a fallback ends up cached,
        // this test still sees it as unset and the whole chain runs again on the next call.
        if (TextUtils.isEmpty(imei) || "0".equals(imei)|| imei.contains("0000000000")) {
            imei="";
            Context ctx = BaseApplication.getAppContext();

            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            int permissionCheck = ContextCompat.checkSelfPermission(BaseApplication.getAppContext(),
                    Manifest.permission.READ_PHONE_STATE);
            // getDeviceId is only tried with READ_PHONE_STATE granted and below Android 10.
            // Otherwise imei stays "" and the chain continues.
            if (permissionCheck == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                imei = telephonyManager.getDeviceId();
            }
            // A telephony value that passes this test goes to the else branch and is saved. A
            // placeholder-like value falls through to the stored value.
            if (TextUtils.isEmpty(imei) || "0".equals(imei) || imei.contains("0000000000")) {
                imei = AppContextHolder.getKeyValue("imei_value", "");
                if (TextUtils.isEmpty(imei) || "0".equals(imei)|| imei.contains("0000000000")) {
                    // ANDROID_ID is used only when it is exactly 16 characters. Any other length,
                    // or null, leads to the fallback constants, which are not saved.
                    imei = Settings.Secure.getString(ctx.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    if (imei == null || imei.length() == 0 || imei.length() != 16) {
                        String phoneModel = AppUtils.getPhoneModel();
                        // Uses getPhoneModel, so the test is against the lowercased, validated
                        // model. A model that failed validation is "unknown" and gets defaultImei.
                        if (phoneModel.contains("sdk")) {
                            imei = emulatorImei;
                        } else {
                            imei = defaultImei;
                        }
                    }else{
                        AppContextHolder.setKeyValue("imei_value", imei);
                    }
                }
            }else{
                AppContextHolder.setKeyValue("imei_value", imei);
            }
        }
        return imei;
    }

    /**
     * Resolves the subscriber id through getImsi. If that gives nothing and a SIM is present, it
     * tries the stored imsi_value, then falls back to a constant. Only a value returned directly
     * by getImsi is written back to storage.
     */
    public static String getIMSI() {
        if (TextUtils.isEmpty(imsi) || "0".equals(imsi)) {
            Context ctx = BaseApplication.getAppContext();
            imsi = getImsi(ctx);
            if (TextUtils.isEmpty(imsi) || "0".equals(imsi)) {
                TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                // With no SIM inserted the stored value is skipped, so a previous card's IMSI is
                // not reused.
                if(telephonyManager.getSimState()!= TelephonyManager.SIM_STATE_ABSENT) {//存在sim卡，去缓存
                    imsi = AppContextHolder.getKeyValue("imsi_value", "");
                }
                // A fallback constant gets cached in the static field, and since it is neither
                // empty nor "0", later calls return it without looking again.
                if (TextUtils.isEmpty(imsi) || "0".equals(imsi)) {
                    String phoneModel = AppUtils.getPhoneModel();
                    if (phoneModel.contains("sdk")) {
                        imsi = emulatorImsi;
                    } else {
                        imsi = defaultImsi;
                    }
                }
            }else{
                AppContextHolder.setKeyValue("imsi_value", imsi);
            }
        }
        return imsi;
    }
    /**
     * Probes the dual-SIM telephony class via reflection for slots 0 and 1. The returned object's
     * flag says whether the probe worked, and the object is returned either way, so callers check
     * isGaotongDoubleSim before trusting the values.
     */
    public static QualcommSimInfo initQualcommDoubleSim(Context context) {//高通
        QualcommSimInfo simInfo=new QualcommSimInfo();
        simInfo.setSimId_1(0);
        simInfo.setSimId_2(1);
        try {
            // 获取android.telephony.MSimTelephonyManager类
            Class<?> mSimTelephonyClass = Class.forName("android.telephony.MSimTelephonyManager");
            // getSystemService returns null when there is no such service, so the first invoke
            // throws and the catch marks the probe as failed.
            Object telephony = context.getSystemService("phone_msim");
            // 获取MSimTelephonyManager类中的“getDeviceId”方法method
            Method get_DeviceId_Method = mSimTelephonyClass.getMethod(
                    "getDeviceId", int.class);
            Method getSubscriberIdMethod = mSimTelephonyClass.getMethod(
                    "getSubscriberId", int.class);

            // Slot ids come from the object set above, so the values read here line up with slots
            // 0 and 1.
            String imei_1 = (String) get_DeviceId_Method.invoke(telephony,
                    simInfo.getSimId_1());
            String imei_2 = (String) get_DeviceId_Method.invoke(telephony,
                    simInfo.getSimId_2());
            simInfo.setImei_1(imei_1);
            simInfo.setImei_2(imei_2);

            String imsi_1 = (String) getSubscriberIdMethod.invoke(telephony,
                    simInfo.getSimId_1());
            String imsi_2 = (String) getSubscriberIdMethod.invoke(telephony,
                    simInfo.getSimId_2());

            simInfo.setImsi_1(imsi_1);
            simInfo.setImsi_2(imsi_2);
            simInfo.setGaotongDoubleSim(true);
            return simInfo;
        }
        catch (Exception e) {
            // Any reflection failure lands here: missing class, missing method or a null service.
            // IMEI or IMSI values stored before the failure stay in simInfo.
            simInfo.setGaotongDoubleSim(false);
            return simInfo;
        }
    }

    /**
     * Reads the slot constants GEMINI_SIM_1 and GEMINI_SIM_2 from the internal Phone class, then
     * calls hidden TelephonyManager methods for each slot's IMSI, IMEI and phone type. The first
     * missing member throws, and the catch marks the result as not dual-SIM.
     */
    public static MtkSimInfo initMtkDoubleSim(Context context) {//mtk
        MtkSimInfo mtkSimInfo=new MtkSimInfo();
        try {
            TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> clazz = Class.forName("com.android.internal.telephony.Phone");
            Field fields1[] = clazz.getFields();
            System.out.println(fields1.length);

            // getField only finds public fields. f.get(null) reads a static value, so the slot ids
            // come from the platform, not fixed 0 and 1.
            Field f = clazz.getField("GEMINI_SIM_1");
            f.setAccessible(true);
            int simId_1 = (Integer)f.get(null);
            mtkSimInfo.setSimId_1(simId_1);

            Field f1 = clazz.getField("GEMINI_SIM_2");
            f1.setAccessible(true);
            int simId_2 = (Integer)f1.get(null);
            mtkSimInfo.setSimId_2(simId_2);

            // 获取方法
            Method getDefaultMethod=TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini",int.class);

            // getDeclaredMethod looks only at TelephonyManager itself. On builds without these
            // hidden methods the exception ends the probe here.
            String Mobile_1 = (String) getDefaultMethod.invoke(tm,mtkSimInfo.getSimId_1()); //卡1的IMSI（移动网络识别卡---身份识别）
            String Mobile_2 = (String) getDefaultMethod.invoke(tm,mtkSimInfo.getSimId_2());//卡2的IMSI（移动网络识别卡---身份识别）
            mtkSimInfo.setImsi_1(Mobile_1);
            mtkSimInfo.setImsi_2(Mobile_2);


            // 获取方法
            Method getImeiMethod=TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini",int.class);

            String imei_1 = (String) getImeiMethod.invoke(tm,mtkSimInfo.getSimId_1()); //卡1的IMEI
            String imei_2 = (String) getImeiMethod.invoke(tm,mtkSimInfo.getSimId_2());//卡2的IMEI
            mtkSimInfo.setImei_1(imei_1);
            mtkSimInfo.setImei_2(imei_2);
            // 获取方法
            Method getPhoneTypeMethod=TelephonyManager.class.getDeclaredMethod("getPhoneTypeGemini",int.class);

            int phoneType_1 = (Integer) getPhoneTypeMethod.invoke(tm,mtkSimInfo.getSimId_1()); //卡1的phoneType
            int phoneType_2 = (Integer) getPhoneTypeMethod.invoke(tm,mtkSimInfo.getSimId_2()); //卡2的phoneType
            mtkSimInfo.setPhoneType_1(phoneType_1);
            mtkSimInfo.setPhoneType_2(phoneType_2);

            // defaultImsi is set only when exactly one slot has an IMSI. With both or neither
            // filled it stays as the object left it.
            if(TextUtils.isEmpty(mtkSimInfo.getImsi_1())&&!TextUtils.isEmpty(mtkSimInfo.getImsi_2())){
                //卡一获取imsi为空,卡二获取imsi不为空
                mtkSimInfo.setDefaultImsi(mtkSimInfo.getImsi_2());
            }

            if(TextUtils.isEmpty(mtkSimInfo.getImsi_2())&&!TextUtils.isEmpty(mtkSimInfo.getImsi_1())){
                //卡二获取imsi为空,卡一获取imsi不为空
                mtkSimInfo.setDefaultImsi(mtkSimInfo.getImsi_1());

            }
            // The flag is set only after all three method pairs succeeded, so true means every
            // field above was filled by the platform.
            mtkSimInfo.setMtkDoubleSim(true);
            return mtkSimInfo;
        } catch (Exception e) {
            mtkSimInfo.setMtkDoubleSim(false);
            return mtkSimInfo;
        }

    }


    /**
     * Picks an IMSI. The stored value is kept while it still equals one of the current slots'
     * IMSIs; otherwise slot 1, then slot 2, then the standard subscriber id. Both dual-SIM probes
     * run on every call, and the first probe takes priority when both succeed.
     */
    public static String getImsi(Context context){
        String imsi=AppContextHolder.getKeyValue("imsi_value", "");
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        QualcommSimInfo qualcommSimInfo=initQualcommDoubleSim(context);
        MtkSimInfo mtkSimInfo=initMtkDoubleSim(context);
        boolean isGaotongDoubleSim=qualcommSimInfo.isGaotongDoubleSim();
        boolean isMtkDoubleSim=mtkSimInfo.isMtkDoubleSim();
        if(isGaotongDoubleSim){//高通双卡
            // Checking the stored value against both slots means a card swap invalidates the
            // cache: the old IMSI no longer matches and the current slot's value wins.
            if(!TextUtils.isEmpty(imsi)&&(imsi.equals(qualcommSimInfo.getImsi_1())||(imsi.equals(qualcommSimInfo.getImsi_2())))){
                //有缓存值 imsi不为空并且与SIM1 imsi或sim2 imsi值相等
                return imsi;
            }else{
                if(!TextUtils.isEmpty(qualcommSimInfo.getImsi_1())){
                    //缓存不存在 sim1 imsi不为空
                    return qualcommSimInfo.getImsi_1();
                }else if(!TextUtils.isEmpty(qualcommSimInfo.getImsi_2())){//sim2 imsi不为空
                    return qualcommSimInfo.getImsi_2();
                }else{
                    // The standard API is only called with READ_PHONE_STATE and below Android 10.
                    // Otherwise "" is returned, which getIMSI treats as unset.
                    int permissionCheck = ContextCompat.checkSelfPermission(BaseApplication.getAppContext(),
                            Manifest.permission.READ_PHONE_STATE);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        return tm.getSubscriberId();
                    }else{
                        return "";
                    }
                }
            }
        }
        else if(isMtkDoubleSim){//mtk双卡
            if(!TextUtils.isEmpty(imsi)&&(imsi.equals(mtkSimInfo.getImsi_1())||(imsi.equals(mtkSimInfo.getImsi_2())))){
                //有缓存值 imsi不为空并且与SIM1 imsi或sim2 imsi值相等
                return imsi;
            }else{
                if(!TextUtils.isEmpty(mtkSimInfo.getImsi_1())){
                    //缓存不存在 sim1 imsi不为空
                    return mtkSimInfo.getImsi_1();
                }else if(!TextUtils.isEmpty(mtkSimInfo.getImsi_2())){//sim2 imsi不为空
                    return mtkSimInfo.getImsi_2();
                }else{
                    int permissionCheck = ContextCompat.checkSelfPermission(BaseApplication.getAppContext(),
                            Manifest.permission.READ_PHONE_STATE);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        return tm.getSubscriberId();
                    }else{
                        return "";
                    }
                }
            }

        }else{ //非高通、mtk双卡
            // Single-SIM or unrecognised devices go straight to the standard subscriber id under
            // the same permission and API-level rule.
            int permissionCheck = ContextCompat.checkSelfPermission(BaseApplication.getAppContext(),
                    Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return tm.getSubscriberId();
            }else{
                return "";
            }
        }
    }

    /**
     * 返回应用程序包名
     *
     * @return
     */
    public static String getPackageName() {
        // Comes from a string resource rather than Context.getPackageName. It is also the prefix
        // of the FileProvider authority used by openFileByAbsolutePath and installPackage.
        return BaseApplication.getAppContext().getString(R.string.package_name);
    }

    public static String getProjectName() {
        return BaseApplication.getAppContext().getString(R.string.project_name);
    }

    // 取得根路径
    public static String getFileRootPath() {
        // Builds <filesDir>/<project_name>/ once, creating the directory if needed. The path
        // always ends with "/", so callers append file names directly.
        if (TextUtils.isEmpty(fileRootPath)) {
            StringBuilder sb_path = new StringBuilder();
            sb_path.append(BaseApplication.getAppContext().getFilesDir().getAbsolutePath());
            sb_path.append(System.getProperty("file.separator"));
            sb_path.append(getProjectName());
            sb_path.append("/");
            fileRootPath = sb_path.toString();
            File filePath = new File(fileRootPath);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
        }
        return fileRootPath;
    }

    // 取得sdcard根路径
    public static String getSDcardPath() {

        if (sdcardPath == null || sdcardPath.length() == 0) {
            // Cached root of shared external storage as reported by Environment.
            sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return sdcardPath;
    }

    // 取得sdcard下的项目根路径
    public static String getSdFileRootPath() {

        // Same layout as getFileRootPath but under shared external storage:
        // <sdcard>/<project_name>/, created on first use.
        if (sdFileRootPath == null || sdFileRootPath.equals("")) {
            StringBuilder sb_path = new StringBuilder();
            sb_path.append(getSDcardPath());
            sb_path.append(System.getProperty("file.separator"));
            sb_path.append(getProjectName());
            sb_path.append("/");
            sdFileRootPath = sb_path.toString();
            File filePath = new File(sdFileRootPath);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
        }
        return sdFileRootPath;
    }

    // 取得应用外部存储目录下的项目根路径
    public static String getSdAppRootPath() {

        if (sdAppRootPath == null || sdAppRootPath.equals("")) {
            StringBuilder sb_path = new StringBuilder();
            // getExternalFilesDir(null) can return null when external storage is unavailable, and
            // StringBuilder then writes the text "null" into the path.
            sb_path.append(BaseApplication.getAppContext().getExternalFilesDir(null));
            sb_path.append(System.getProperty("file.separator"));
            sb_path.append(getProjectName());
            sb_path.append("/");
            sdAppRootPath = sb_path.toString();
            File filePath = new File(sdAppRootPath);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
        }
        return sdAppRootPath;
    }

    /**
     * The hint, client, upgrade and URL values below are stored strings with "" as the default,
     * written as given by their setters.
     */
    public static String getHintUrl() {
        return AppContextHolder.getKeyValue("dhcloud_hint_url", "");
    }
    public static void setHintUrl(String url) {
        AppContextHolder.setKeyValue("dhcloud_hint_url", url);
    }

    public static String getHintVersion() {
        return AppContextHolder.getKeyValue("dhcloud_hint_version", "");
    }

    public static void setHintVersion(String ver) {
        AppContextHolder.setKeyValue("dhcloud_hint_version", ver);
    }

    /**
     * Defaults to false when nothing has been stored.
     */
    public static boolean isForce() {
        return AppContextHolder.getKeyValue("dhcloud_is_force_upgrade", false);
    }

    public static void setForce(boolean force) {
        AppContextHolder.setKeyValue("dhcloud_is_force_upgrade", force);
    }

    public static String getClientUrl() {
        return AppContextHolder.getKeyValue("dhcloud_client_url", "");
    }

    public static void setClientUrl(String url) {
        AppContextHolder.setKeyValue("dhcloud_client_url", url);
    }

    public static String getClientVersion() {
        return AppContextHolder.getKeyValue("dhcloud_client_version", "");
    }

    public static void setClientVersion(String ver) {
        AppContextHolder.setKeyValue("dhcloud_client_version", ver);
    }

    public static String getUpgradeMessage() {
        return AppContextHolder.getKeyValue("dhcloud_upgrade_msg", "");
    }

    public static void setUpgradeMessage(String message) {
        AppContextHolder.setKeyValue("dhcloud_upgrade_msg", message);
    }

    /**
     * Defaults to the built-in server URL resource until setServerUrl or changeServerUrl stores
     * another one.
     */
    public static String getServerUrl() {
        return AppContextHolder.getKeyValue("dhcloud_server_url", BaseApplication.getAppContext().getString(R.string.server_url_dh));
    }

    public static void setServerUrl(String url) {
        AppContextHolder.setKeyValue("dhcloud_server_url", url);
    }

    public static String getUploadUrl() {
        return AppContextHolder.getKeyValue("dhcloud_uploadurl", "");
    }

    public static void setUploadUrl(String url) {
        AppContextHolder.setKeyValue("dhcloud_uploadurl", url);
    }

    public static String getPnsUrl() {
        return AppContextHolder.getKeyValue("dhcloud_pnsurl", "");
    }

    public static void setPnsUrl(String url) {
        AppContextHolder.setKeyValue("dhcloud_pnsurl", url);
    }

    public static String getImageUrl() {
        return AppContextHolder.getKeyValue("dhcloud_imageurl", "");
    }

    public static void setImageUrl(String url) {
        AppContextHolder.setKeyValue("dhcloud_imageurl", url);
    }

    public static String getPwd() {
        return AppContextHolder.getKeyValue("dhcloud_pwd", "");
    }

    public static void setPwd(String pwd) {
        AppContextHolder.setKeyValue("dhcloud_pwd", pwd);
    }

    // 过滤特殊字符,特殊为"'&\
    public static String filterText(String str) {
        // Removes every single quote, double quote, ampersand and backslash. For example a'b&"c\d
        // becomes abcd. A null input throws.
        Pattern pat = Pattern.compile("['\"&\\\\]+");
        Matcher mat = pat.matcher(str);
        String OUT = mat.replaceAll("");
        return OUT;
    }

    /**
     * Returns 0 when the long-to-short side ratio is closer to 4:3 and 1 when closer to 16:9, with
     * ties going to 0. For example 1920x1080 gives 1.778, so 1; 640x480 gives 1.333, so 0. One
     * zero side gives an infinite ratio, so 0; two zero sides give NaN, so 1.
     */
    public static int aspectRatio(int width, int height) {
        double aspectRatio = (double) Math.max(width, height) / (double) Math.min(width, height);

        double aspectRatio4_3 = 4d / 3d;
        double aspectRatio16_9 = 16d / 9d;

        double diff4_3 = Math.abs(aspectRatio - aspectRatio4_3);
        double diff16_9 = Math.abs(aspectRatio - aspectRatio16_9);

        return diff4_3 <= diff16_9 ? 0 : 1;
    }

    /**
     * Maps only the low four bits of the byte to a lowercase hex digit, so callers shift first to
     * get the high digit.
     */
    public static char Hex2Chr(byte i) {
        char hex[] = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        return (hex[i & 0xf]);
    }

    // 计算MD5值
    public static String md5(String strSrc) {
        // Returns the 32-character lowercase hex MD5 of the string, or "" if MD5 is unavailable.
        MessageDigest md5;
        String strDes = new String();
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input hashes to whatever
            // bytes that charset produces.
            byte[] bt = strSrc.getBytes();
            md5.update(bt);
            byte[] tt = md5.digest();
            for (int i = 0; i < tt.length; i++) {
                // The byte is sign-extended, shifted and cast back, and Hex2Chr masks to four
                // bits, so the high digit comes out right even for negative bytes. For example
                // 0xA5 gives 'a' here and '5' on the next line.
                strDes += Hex2Chr((byte) (tt[i] >>> 4));
                strDes += Hex2Chr(tt[i]);
            }
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return (strDes);
    }

    // 照片文件命名规则：yyyyMMddHHmmssSSS_用户ID_android_分类_文件名+后缀
    public static String joinPhotoName(String appCategory, String fileName, String fileFormat) {
        // Builds <yyyyMMddHHmmssSSS>_<uid>_android_<category>_<fileName><fileFormat>. For example
        // uid 42, category "visit", name "a" and format ".jpg" give
        // <timestamp>_42_android_visit_a.jpg. fileFormat must carry its own dot.
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
        sb.append(dateFormat.format(new Date(System.currentTimeMillis())));
        sb.append("_");
        sb.append(AppUtils.getUid());
        sb.append("_");
        sb.append("android");
        sb.append("_");
        sb.append(appCategory);
        sb.append("_");
        sb.append(fileName);
        sb.append(fileFormat);
        return sb.toString();
    }

    // 超出宽度时只在最后一个能放下的字符之前断开一次，分成两行
    private static List splitTextLines(String text, TextPaint textPaint, float needWidth) {
        // Returns one line when the text fits, otherwise breaks once into two lines; the second
        // line is not measured again, so it can still be too wide. A null text gives an empty
        // list.
        List lineList = new ArrayList();
        // The measure is in pixels at the paint's current text size, so the text size must be set
        // before calling.
        if (text != null && textPaint.measureText(text) <= needWidth) {
            lineList.add(text);
            return lineList;
        }
        for (int i = 0; text != null && i < text.length(); i++) {
            // Finds the first prefix of i+1 characters that is too wide. The break goes one
            // character earlier, at i-1, for margin. If 10 characters fit and 11 do not, i is 10
            // and the first line keeps 9 characters.
            if (textPaint.measureText(text.substring(0, i + 1)) > needWidth) {
                lineList.add(text.substring(0, i - 1));
                lineList.add(text.substring(i - 1));
                return lineList;
            }
        }
        return lineList;
    }

    /**
     * Draws white text lines, 9dp high, on a copy of the bitmap near its bottom-left corner with
     * no background. A null bitmap gives null and the source is not changed.
     */
    private static Bitmap drawTextWatermark(Bitmap bitmap, List textList) {
        Bitmap resultBitmap = null;
        if (bitmap == null) {
            return resultBitmap;
        }
        // At density 3 these give 27, 6 and 21 pixels after dip2px rounding.
        float textSize = dip2px(BaseApplication.getAppContext(), 9.0f);
        float textInnerGap = dip2px(BaseApplication.getAppContext(), 2.0f);
        float textMargin = dip2px(BaseApplication.getAppContext(), 7.0f);
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        List tmpTextList = new ArrayList();
        for (int i = 0; textList != null && i < textList.size(); i++) {
            // Lines are wrapped to the bitmap width minus twice the text size, which leaves one
            // text-size margin on each side.
            tmpTextList.addAll(splitTextLines((String) textList.get(i), textPaint, bitmap.getWidth() - 2 * textSize));
        }
        // A new ARGB_8888 bitmap of the same size is drawn over with the source, so the caller's
        // bitmap stays unchanged.
        resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setAlpha(255);
        for (int i = 0; i < tmpTextList.size(); i++) {
            canvas.drawText((String) tmpTextList.get(i), 0, ((String) tmpTextList.get(i)).length(), textSize,
                    canvas.getHeight() - (tmpTextList.size() - i) * textSize - (tmpTextList.size() - i - 1) *
                            textInnerGap + textMargin, paint);
        }

        return resultBitmap;
    }

    /**
     * Like drawTextWatermark, but the text size scales with the image and a translucent black band
     * is drawn under the lines.
     */
    private static Bitmap drawTextWatermarkWithBg(Bitmap bitmap, List textList) {
        if (bitmap == null) {
            return null;
        }

        // copy with mutable=true lets the Canvas draw into it, and the source is left unchanged.
        Bitmap resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        float textSize = 0;
        float textInnerGap = 0;

        Canvas canvas = new Canvas(resultBitmap);
        // Size is one thirtieth and gap one forty-fifth of the shorter side. A 900x1200 image gets
        // 30 pixel text and a 20 pixel gap.
        textSize = Math.min(canvas.getWidth(), canvas.getHeight()) / 30.0f;
        textInnerGap = Math.min(canvas.getWidth(), canvas.getHeight()) / 45.0f;

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        List tmpTextList = new ArrayList();
        for (int i = 0; textList != null && i < textList.size(); i++) {
            tmpTextList.addAll(splitTextLines((String) textList.get(i), textPaint, canvas.getWidth() - 2 * textSize));
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setAlpha(80);
        // The band starts (n+2) text sizes and (n-1) gaps above the bottom, one size more than the
        // text block. With two lines at 30/20 pixels it starts at H-140.
        canvas.drawRect(0, canvas.getHeight() - (tmpTextList.size() + 2) * textSize - (tmpTextList.size() - 1) *
                        textInnerGap, canvas.getWidth(),
                canvas.getHeight(), paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setAlpha(255);
        for (int i = 0; i < tmpTextList.size(); i++) {
            // Same baseline formula without the extra margin, so with two lines at 30/20 pixels
            // the baselines fall at H-80 and H-30 inside the band.
            canvas.drawText((String) tmpTextList.get(i), 0, ((String) tmpTextList.get(i)).length(), textSize,
                    canvas.getHeight() - (tmpTextList.size() - i) * textSize - (tmpTextList.size() - i - 1) *
                            textInnerGap, paint);
        }

        return resultBitmap;
    }

    /**
     * Chooses the banded or plain watermark. Both return a new bitmap, or null when src is null.
     */
    public static Bitmap createTextBitmapWithWaterMark(Bitmap src, List<String> textList, boolean drawWithBackground) {
        Bitmap resultBitmap = null;
        if (drawWithBackground) {
//        带背景色的文字水印
            resultBitmap = drawTextWatermarkWithBg(src, textList);
        } else {
//        无背景的白色文字水印
            resultBitmap = drawTextWatermark(src, textList);
        }
        return resultBitmap;
    }

    /**
     * Stretches an already decoded bitmap into an edge by edge square, then applies the matrix
     * with filtering, like the byte-array version.
     */
    public static Bitmap getTFBitmap(Bitmap image, Matrix matrix, int edge) throws OutOfMemoryError, Exception {
        // 这里长宽是一样,如果特殊需要长宽不一样执行拉伸
        int bmpWidth = image.getWidth();
        int bmpHeight = image.getHeight();

        Bitmap skbm = Bitmap.createBitmap(edge, edge, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(skbm);
        RectF rectBg = new RectF(0.0f, 0.0f, edge, edge);
        cv.drawBitmap(image, null, rectBg, null);
        Bitmap rotateBmp = Bitmap.createBitmap(skbm, 0, 0, edge, edge, matrix, true);
        return rotateBmp;
    }

    /**
     * 得到保存的Bitmap对
     *
     * @param bitmap 要保存的对象
     * @param filPath 要保存的对象
     * @param bitmapQuality 保存图片的质量
     * @return true false
     */
    public static boolean saveBitmap(Bitmap bitmap, int bitmapQuality, String filPath) {
        // Writes the bitmap to filPath with the format from the path suffix. Returns false for a
        // null bitmap, when the file cannot be created, or on any exception, including an
        // unsupported suffix where getFormat returns null.
        if (bitmap == null) {
            return false;
        }

        // FileUtils.createFile prepares the target file, and null means it could not.
        File file = FileUtils.createFile(filPath);
        if (file == null) {
            return false;
        }
        try {
            FileOutputStream outStream = new FileOutputStream(file);
            try {
                // The quality argument has effect for JPEG and WEBP; PNG encoding is lossless and
                // ignores it.
                boolean isTrue = bitmap.compress(getFormat(filPath), bitmapQuality, outStream);
                outStream.flush();
                return isTrue;
            } finally {
                // The finally closes the stream even when compress fails, and the outer catch
                // turns that failure into false.
                outStream.close();
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Lowers quality in steps of 5 from defaultBitmapQuality until the in-memory result is at most
     * toSizeKb kilobytes or the minimum quality has been tried, then encodes once more at the last
     * quality used and writes that to the file.
     */
    public static boolean saveBitmap(Bitmap bitmap, int defaultBitmapQuality, int deTaultBitmapMinQuality, int toSizeKb, String filPath) {
        if (bitmap == null) {
            return false;
        }
        File file = FileUtils.createFile(filPath);
        if (file == null) {
            return false;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // This first encode only measures the size. The file is written after the loop.
            bitmap.compress(getFormat(filPath), defaultBitmapQuality, baos);
            int bitmapQuality = defaultBitmapQuality - 5;
            int usedQuality = defaultBitmapQuality;
            // 以递减的方式压缩质量,不低于最小质量
            boolean boo = false;
            // Size is compared in whole kilobytes, so 200.9 KB counts as 200 and passes a 200 KB
            // target. With PNG the size does not change with quality, so the loop runs down to the
            // minimum.
            while ((baos.toByteArray().length) / 1024 > toSizeKb && bitmapQuality > 0 && boo == false) {
                // 重置ByteArrayOutputStream
                baos.reset();
                // 压缩状态
                usedQuality = bitmapQuality;
                bitmap.compress(getFormat(filPath), bitmapQuality, baos);
                // boo ends the loop after an encode at the clamped minimum quality, so the minimum
                // is tried exactly once.
                if (bitmapQuality == Math.max(1, deTaultBitmapMinQuality)) {
                    boo = true;
                }
                // 每次迭代减5质量大小
                bitmapQuality -= 5;
                // After each step the next quality is clamped to at least max(1, min). With
                // default 90, min 60 and a large image the qualities tried are 90, 85, 80 down to
                // 60.
                if (bitmapQuality <= Math.max(1, deTaultBitmapMinQuality)) {
                    bitmapQuality = Math.max(1, deTaultBitmapMinQuality);
                }
            }
            FileOutputStream outStream = new FileOutputStream(file);
            // Compressing again at usedQuality recreates the bytes measured last, since the buffer
            // was only used for measuring.
            boolean isTrue = bitmap.compress(getFormat(filPath), usedQuality, outStream);
            outStream.flush();
            outStream.close();
            return isTrue;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 根据路径后缀名判断图片压缩格式
     *
     * @param path
     * @return
     */
    public static CompressFormat getFormat(String path) {
        // Chooses the encoder from the path's ending, ignoring case. ".jpg" and anything ending in
        // "jpeg" give JPEG; ".png" gives PNG; ".webp" gives WEBP; anything else gives null.
        CompressFormat rslt = null;
        path = path.toLowerCase();
        // The jpeg test has no leading dot, so a name like "xjpeg" also maps to JPEG.
        if (path.endsWith(".jpg") || path.endsWith("jpeg")) {
            rslt = CompressFormat.JPEG;
        }
        else if (path.endsWith(".png")) {
            rslt = CompressFormat.PNG;
        }
        else if (path.endsWith(".webp")) {
            rslt = CompressFormat.WEBP;
        }
        return rslt;
    }

    //************************************************************************************************************
    // 压缩后输出
    //************************************************************************************************************
    /**
     * 质量压缩方法
     *
     * @param image
     * @return
     */
    public static Bitmap compressImage(Bitmap image) {
        // Re-encodes as JPEG, lowering quality by 10 from 90 while the result is over 100 KB, then
        // decodes the final bytes into a new bitmap.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 90;

        // The last pass uses quality 0, after which options becomes -10 and the loop stops. So a
        // very large image ends at quality 0 even if it is still over 100 KB.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
            // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset(); // 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos); // 这里压缩options%，把压缩后的数据存放到baos中

            options -= 10;// 每次都减少10
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * Maps inputView's bounds from a backWidth by backHeight container onto the bitmap's pixels,
     * crops that area and saves it at quality 100 through saveBitmap.
     */
    public static boolean cropImage(Bitmap para_bitmap, int backWidth, int backHeight, View inputView, String filePath) {
        int bitmapWidth = para_bitmap.getWidth(); // 获取原图片的宽
        int bitmapHeight = para_bitmap.getHeight(); // 获取原图片的高

        // Multiplying before dividing keeps integer precision. A 3000-pixel-wide bitmap shown 1000
        // wide maps a view left of 100 to pixel 300.
        int left = (inputView.getLeft()) * bitmapWidth / backWidth;
        int right = (inputView.getRight()) * bitmapWidth / backWidth;
        int top = (inputView.getTop()) * bitmapHeight / backHeight;
        int bottom = (inputView.getBottom()) * bitmapHeight / backHeight;

        Bitmap croppedBitmap = Bitmap.createBitmap(para_bitmap, left, top, right - left, bottom - top);

        return saveBitmap(croppedBitmap, 100, filePath);
    }

    /**
     * MD5 of "<uid>_<timestamp>". For example uid "7" and timestamp 1000 hash the string "7_1000".
     */
    public static String generateHash(String uid, long timestamp) {
        return md5(String.format("%s_%d", uid, timestamp));
    }

    /**
     * Stores {"offset": srcInfo, "path": <absolute path>} under the file's name, omitting offset
     * when srcInfo is empty. A second file with the same name overwrites the entry, and errors are
     * swallowed.
     */
    public static void savePicInfo(Context ctx, File freg, String srcInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(srcInfo)) {
                jsonObject.put("offset", srcInfo);
            }
            jsonObject.put("path", freg.getAbsolutePath());
            AppContextHolder.setKeyValue(freg.getName(), jsonObject.toString());
        } catch (Exception ex) {
        }
    }

    /**
     * True when the installed app carries FLAG_DEBUGGABLE.
     */
    public static boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Reads a filesystem path through readFileBytes, not an asset, and decodes it with the default
     * charset. Returns null when the file cannot be opened.
     */
    public static String readFile(String assetsFilename, Context context) {
        byte[] content = readFileBytes(assetsFilename, context);
        if (content != null) {
            return new String(content);
        }
        return null;
    }

    /**
     * Reads the whole file in 1024-byte chunks. An IOException mid-read is logged and the bytes
     * read so far are returned.
     */
    public static byte[] readFileBytes(String uri, Context ctx) {
        InputStream inputStream = getFileInputStream(uri, ctx);
        if (inputStream != null) {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream output = new ByteArrayOutputStream(buffer.length);
            int n;
            try {
                while ((n = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            // Reached after the finally closed the stream, so the partial or full bytes are
            // returned either way.
            return output.toByteArray();
        }
        return null;
    }

    /**
     * Returns null for a null or empty path, a missing file, a directory, or an open failure. The
     * caller must close the returned stream.
     */
    public static InputStream getFileInputStream(String uri, Context ctx) {
        try {
            if (uri == null || uri.length() == 0) {
                return null;
            }
            File file = new File(uri);
            if (!file.exists() || file.isDirectory()) {
                return null;
            }
            return new FileInputStream(file);
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Opens a local file with whatever app handles its MIME type. Returns false when the file is
     * missing or starting the activity throws, for example when no activity handles the type.
     */
    public static boolean openFileByAbsolutePath(Context ctx, String uri) {
        File f = new File(uri);
        if (!f.exists()) {
            return false;
        }
        try {
            Intent intent2 = new Intent("android.intent.action.VIEW");
            String type = getMIMEType(f);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                // From Android 7 a content Uri from FileProvider with a read grant is required.
                // setFlags replaces the whole flag set, so NEW_TASK is not added in this branch.
                intent2.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                intent2.setDataAndType(FileProvider.getUriForFile(ctx,
                        getPackageName() + ctx.getString(R.string.package_suffix), f), type);
            }else {
                // Older versions accept a file Uri directly, and NEW_TASK allows starting from a
                // non-Activity context.
                intent2.setDataAndType(Uri.fromFile(f), type);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(intent2);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }


    /**
     * 根据文件后缀名获得对应的MIME类型。
     *
     * @param file
     */
    public static String getMIMEType(File file) {

        String type = "*";
        String fName = file.getName();
        /* 获取文件的后缀名 */
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
        // 在MIME和文件类型的匹配表中找到对应的MIME类型。
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio";
        }
        else if (end.equals("3gp") || end.equals("mp4") || end.equals("swf") || end.equals("flv") || end.equals("avi")) {
            type = "video";
        }
        else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
            type = "image";
        }
        else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        }
        else if (end.equalsIgnoreCase("doc")) {
            type = "application/msword";
        }
        else if (end.equalsIgnoreCase("docx")) {
            type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        }
        else if (end.equalsIgnoreCase("xls")) {
            type = "application/vnd.ms-excel";
        }
        else if (end.equalsIgnoreCase("xlsx")) {
            type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        }
        else if (end.equalsIgnoreCase("txt")) {
            type = "text/plain";
        }
        else if (end.equalsIgnoreCase("pdf")) {
            type = "application/pdf";
        }
        else if (end.equalsIgnoreCase("ppt")) {
            type = "application/vnd.ms-powerpoint";
        }
        else if (end.equalsIgnoreCase("pptx")) {
            type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        }
        else {
            type = "*";
        }
        // apk或已是完整类型则直接返回，否则补上"/*"
        if (end.equals("apk") || type.lastIndexOf("/") != -1) {
        }
        else {
            type += "/*";
        }
        return type;
    }


    /**
     * Reads the system status_bar_height dimension in pixels through the application resources.
     */
    public static int getStatusBarHeight() {
        Resources resources = BaseApplication.getAppContext().getResources();
        int identifier = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        int height = resources.getDimensionPixelSize(identifier);
        return height;
    }


    /**
     * Rounds to the nearest pixel. At density 2.75, 9dp gives 24.75 + 0.5, truncated to 25.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 设置状态栏的颜色
     */
    public static void setStatusbarColor(Activity activity, View view, int resId) {
        // The layout must contain a view with id view_statusbar. It is shown and sized to the
        // system status bar height.
        View statusbarView = view.findViewById(R.id.view_statusbar);
        statusbarView.setVisibility(View.VISIBLE);
        // The int is passed straight to setBackgroundColor, so callers must pass a resolved color
        // value, not a resource id.
        statusbarView.setBackgroundColor(resId);
        int statusBarHeightId = activity.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        // getIdentifier returns 0 when the dimension is not defined, and then the view keeps its
        // layout height.
        if (statusBarHeightId > 0) {
            statusbarView.getLayoutParams().height = activity.getResources().getDimensionPixelOffset
                    (statusBarHeightId);
        }
    }


    /**
     * 获取屏幕宽高
     */
    public static int getScreenWidth_() {
        // 0 means getDisplayInfo has not run yet, so the first call reads the display metrics.
        if (screenWidth == 0) {//
            AppUtils.getDisplayInfo(BaseApplication.getAppContext());
        }
        return screenWidth;
    }

    public static int getScreenHeight_() {
        if (screenHeight == 0) {//
            AppUtils.getDisplayInfo(BaseApplication.getAppContext());
        }
        return screenHeight;
    }

    /**
     * Encodes the text's UTF-8 bytes. The fallback to default-charset bytes only runs if UTF-8
     * were missing.
     */
    public static String base64Encode(String content) {
        byte[] data;
        try {
            data = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            data = content.getBytes();
        }
        return base64Encode(data);
    }

    public static String base64Encode(byte[] data) {
        // NO_WRAP keeps the output on one line with no line breaks. The result is plain ASCII.
        byte[] base64Data = android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
        return new String(base64Data);
    }

    public static String base64Decode(String content) {
        byte[] data = base64DecodeBytes(content);
        // The decoded bytes are turned into text with the platform default charset. Invalid Base64
        // makes android.util.Base64 throw IllegalArgumentException.
        return new String(data);
    }

    public static byte[] base64DecodeBytes(String content) {
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        // DEFAULT accepts input with or without line breaks and padding, so it can read NO_WRAP
        // output from base64Encode.
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }

    /**
     * Shrinks the image at srcPath to at most maxWidth pixels wide and writes it to dstPath as
     * quality 85 in the format of dstPath's suffix. An image already narrow enough is copied or
     * moved instead. Unless copyOnly is set, a successful call removes the source.
     */
    public static boolean scaleAndSaveBitmapByWidth(String srcPath, int maxWidth, String dstPath, boolean copyOnly) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        boolean ret = false;
        try {
            File srcFile = new File(srcPath);
            if (!srcFile.exists()) {
                return false;
            }

            fis = new FileInputStream(srcFile);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inPurgeable only matters on old platform versions and is ignored on newer ones.
            opts.inPurgeable = true;
            try {
                // The inNativeAlloc field is set by reflection because it does not exist on every
                // platform version. When it is missing the exception is printed and decoding goes
                // on without it.
                Field field = BitmapFactory.Options.class.getField("inNativeAlloc");
                field.setBoolean(opts, true);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            // Bounds-only decode reads just the header to get the width. It leaves the stream at
            // its end, which is why the stream is closed and reopened before the real decode.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(fis, null, opts);
            int width = opts.outWidth;
            int sampleSize = 1;

            // maxWidth 0 means no limit: it becomes the image width, so the no-scaling branch
            // below is taken.
            if (maxWidth == 0) {
                maxWidth = width;
            }

            // A narrow-enough image is not re-encoded. It returns true without checking whether
            // the copy or rename worked.
            if (width <= maxWidth) {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e) {
                }
                File dstFile = new File(dstPath);
                // copyOnly keeps the source. This return is inside the try, so the finally still
                // runs, but ret is false there and the source is not deleted.
                if (copyOnly) {
                    FileUtils.copyFile(srcPath, dstPath);
                    return true;
                }
                // Rename is tried first. When it fails, for example across filesystems, the file
                // is copied and the source deleted instead.
                ret = srcFile.renameTo(dstFile);
                if (ret == false) {
                    FileUtils.copyFile(srcPath, dstPath);
                    FileUtils.deleteFile(srcPath);
                }
                return true;
            }

            // The bounds-decode stream is closed here because a fresh stream is opened for the
            // full decode below.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }

            // Picks the smallest integer sample size that brings the width to maxWidth or below. A
            // 4000 wide image with max 1280 gets 4, because 4000/3 = 1333 is still too wide.
            while (width / sampleSize > maxWidth) {
                sampleSize++;
            }

            // A fresh Options object drops the inJustDecodeBounds flag and the out fields of the
            // bounds decode.
            opts = new BitmapFactory.Options();
            opts.inPurgeable = true;
            try {
                Field field = BitmapFactory.Options.class.getField("inNativeAlloc");
                field.setBoolean(opts, true);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            opts.inSampleSize = sampleSize;
            // Reopened stream for the full decode. The finally closes it, so it does not leak on
            // the return paths below.
            fis = new FileInputStream(srcFile);

            try {
                bitmap = BitmapFactory.decodeStream(fis, null, opts);
            } catch (Exception e) {
                // 解码失败时按路径重新解码，并降低分辨率
                try {
                    // If stream decoding throws, the path is decoded again with 2 more added to
                    // the sample size. Any second failure returns false.
                    opts.inSampleSize = opts.inSampleSize + 2;
                    bitmap = BitmapFactory.decodeFile(srcPath, opts);
                } catch (Exception ex) {
                    ret = false;
                    return ret;
                } catch (OutOfMemoryError ex) {
                    ret = false;
                    return ret;
                }
            } catch (OutOfMemoryError errer) {
                try {
                    //内存不足时按路径重新解码，并进一步降低分辨率
                    opts.inSampleSize = opts.inSampleSize + 4;
                    // Path decode retried after an OutOfMemoryError with 4 more added to the
                    // sample size, which gives a much smaller bitmap.
                    bitmap = BitmapFactory.decodeFile(srcPath, opts);
                } catch (Exception ex) {
                    ret = false;
                    return ret;
                } catch (OutOfMemoryError ex) {
                    ret = false;
                    return ret;
                }
            }

            if (bitmap == null) {
                ret = false;
                return ret;
            }

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            Bitmap scaledBitmap = null;
            // BitmapFactory may round the sample size down to a power of two, so the decoded width
            // can still exceed maxWidth. The matrix then scales it down exactly; in the 4000 by
            // 1280 example a size of 4 gives 1000 wide and no scaling.
            if (w > maxWidth) {
                float scale = ((float) maxWidth) / w;
                Matrix matrix = new Matrix();
                //缩小
                matrix.postScale(scale, scale); // 长和宽放大缩小的比例
                try {
                    scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
                } catch (OutOfMemoryError error) {
                }
                // If createBitmap ran out of memory, scaledBitmap is null and saveBitmap returns
                // false, so the call fails without deleting the source.
                ret = saveBitmap(scaledBitmap, 85, dstPath);
                if (scaledBitmap != null) {
                    scaledBitmap.recycle();
                }
            } else {
                ret = saveBitmap(bitmap, 85, dstPath);
            }
            bitmap.recycle();
        } catch (Exception ex) {
            ret = false;
        } catch (OutOfMemoryError error) {
            ret = false;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                // The source is deleted only when the result was written successfully and copyOnly
                // is false.
                if (ret == true && !copyOnly) {
                    File srcFile = new File(srcPath);
                    srcFile.delete();
                }
            } catch (IOException e) {
            }

        }
        return ret;
    }

    /**
     * Splits a count of seconds into days and HH:MM:SS with "天" after the day count. For example
     * 90061 gives "1天01:01:01". Negative input gives negative parts.
     */
    public static String secondToTime(long second) {
        long days = second / 86400;            //转换天数
        second = second % 86400;            //剩余秒数
        long hours = second / 3600;            //转换小时
        second = second % 3600;                //剩余秒数
        long minutes = second / 60;            //转换分钟
        second = second % 60;                //剩余秒数
        return days + "天" + String.format("%02d:%02d:%02d", hours, minutes, second);

    }

    /**
     * Returns a power-of-two sample size. It keeps doubling while both half-dimensions divided by
     * it still exceed the request. A 4000x3000 image with a 1000x750 request gives 2, since 1000
     * is not greater than 1000.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height <= reqHeight && width <= reqWidth) {
            return 1;
        }
        int halfHeight = height / 2;
        int halfWidth = width / 2;
        // Both sides must stay above the request, so the decoded image is never smaller than
        // requested on either side.
        while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Scales to exactly the given size without filtering, ignoring the aspect ratio. The source is
     * recycled unless createScaledBitmap returned the same object, so callers must not reuse src
     * afterwards.
     */
    private static Bitmap resizeBitmap(Bitmap src, int dstWidth, int dstHeight) {
        Bitmap dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, false);
        if (src != dst) {
            src.recycle();
        }
        return dst;
    }

    /**
     * Decodes a file close to reqWidth x reqHeight with little memory: bounds first, then the
     * power-of-two sample size, then an exact resize. In the 4000x3000 example the decode gives
     * 2000x1500, which is resized to 1000x750.
     */
    public static Bitmap decodeSampledBitmapFromFd(String pathName, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return resizeBitmap(BitmapFactory.decodeFile(pathName, options), reqWidth, reqHeight);
    }

    /**
     * Goes back to the main screen. If MainActivity is in the stack, everything above it is closed
     * and it is told to go home with the refresh flag; otherwise, if an H5ContentActivity is at
     * the bottom, it returns to that first activity. With neither, nothing happens.
     */
    public static void backToHome(boolean refresh) {
        if (AppManager.getAppManager().isOpenActivity(MainActivity.class)) {
            AppManager.getAppManager().returnToActivity(MainActivity.class);
            Activity activity = AppManager.getAppManager().currentActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).backToHome(refresh);
            }
        } else if (AppManager.getAppManager().isFirstActivity(H5ContentActivity.class)) {
            AppManager.getAppManager().returnToFirst();
        }
    }

    /**
     * Logs out: queues a push unregister request, unregisters from push, clears the logged-in
     * flag, then sends whichever root screen is present to login. This is MainActivity, a bottom
     * H5 page that finishes everything, or a current SplashActivity.
     */
    public static void backToLogin() {
        UnregisterRequest request = new UnregisterRequest(null);
        HttpRequestManager.getInstance().addRequest(request);
        PushRegistry.unregister(BaseApplication.getAppContext());
        DHApplication.loggedIn = false;
        // The stack checks are tried in order, so when MainActivity is open it handles login even
        // if an H5 page is also present.
        if (AppManager.getAppManager().isOpenActivity(MainActivity.class)) {
            AppManager.getAppManager().returnToActivity(MainActivity.class);
            Activity activity = AppManager.getAppManager().currentActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).gotoLogin();
            }
        } else if (AppManager.getAppManager().isFirstActivity(H5ContentActivity.class)) {
            AppManager.getAppManager().finishAlltoLogin();
        } else {
            Activity activity = AppManager.getAppManager().currentActivity();
            if (activity instanceof SplashActivity) {
                ((SplashActivity) activity).gotoLogin();
            }
        }
    }

    // 依次切换到下一个备用服务器
    public static void changeServerUrl() {
        // Moves the stored server URL to the next of four alternate hosts in a fixed cycle,
        // choosing by which host label the URL contains. The checks run in order and the first
        // match wins. A URL matching none of them is left unchanged.
        String serverUrl = getServerUrl();
        if (serverUrl.contains("app1")) {
            setServerUrl("https://app2.service.example:443");
            return;
        }
        if (serverUrl.contains("app2")) {
            setServerUrl("https://app3.service.example:443");
            return;
        }
        if (serverUrl.contains("app3")) {
            setServerUrl("https://app4.service.example:443");
            return;
        }
        if (serverUrl.contains("app4")) {
            setServerUrl("https://app1.service.example:443");
        }
    }

    /**
     * Makes a small bitmap: JPEG-encode, drop to quality 50 when over 3072 KB, sample so the long
     * side is about 300 pixels, then run compressImage to aim for 100 KB. Returns null on any
     * exception.
     */
    public static Bitmap comp(Bitmap image) {
        try {
            new Date().getTime();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // The bytes kept here are what gets decoded below, so the second encode at quality 50
            // replaces the first.
            if (baos.toByteArray().length / 1024 > 3072) {
                baos.reset();
                image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                new Date().getTime();
            }
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(isBm, null, newOpts);
            newOpts.inJustDecodeBounds = false;
            int w = newOpts.outWidth;
            int h = newOpts.outHeight;
            // 按长边缩放到约300像素
            int be;
            // Truncating long-side/300 gives the sample size: 4000x3000 gives 13. A square image
            // hits the final else and is not sampled, since neither strict comparison holds.
            if (w > h && w > 300f) {
                be = (int) (w / 300f);
            } else if (w < h && h > 300f) {
                be = (int) (h / 300f);
            } else {
                be = 1;
            }
            // The sample size is kept at 1 or more because integer division of a side just over
            // 300 can still give 1, and any value below 1 is replaced.
            newOpts.inSampleSize = be > 0 ? be : 1;
            // A fresh ByteArrayInputStream is needed because the bounds decode used up the first
            // one.
            return compressImage(BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null,
                    newOpts));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Compares dot-separated versions part by part as integers. Non-numeric or empty parts count
     * as 0 and extra parts matter only when non-zero. For example 1.10 vs 1.9 gives 1, 1.2 vs
     * 1.2.0 gives 0, 1.2 vs 1.2.1 gives -1.
     */
    public static int compareVersion(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        int count = parts1.length > parts2.length ? parts2.length : parts1.length;
        for (int i = 0; i < count; i++) {
            int value1 = parseToInt(parts1[i], 0);
            int value2 = parseToInt(parts2[i], 0);
            if (value1 > value2) {
                return 1;
            }
            if (value1 < value2) {
                return -1;
            }
        }
        // Left-over parts of the longer version decide the result only when one of them is
        // positive, so trailing zeros are ignored.
        for (int i = count; i < parts1.length; i++) {
            if (parseToInt(parts1[i], 0) > 0) {
                return 1;
            }
        }
        for (int i = count; i < parts2.length; i++) {
            if (parseToInt(parts2[i], 0) > 0) {
                return -1;
            }
        }
        return 0;
    }

    // 检测虚拟定位、多开及hook类应用
    public static boolean existVirtApp() {
        // Checks for any installed app from a built-in package list, extended by an optional
        // config file. On the first hit it queues a detection report with the app's name and
        // package, logs it and returns true; with no hit it returns false.
        ArrayList<String> packages = new ArrayList<>();
        packages.add("com.lerist.fakelocation");
        packages.add("io.xudwoftencentmm");
        packages.add("cn.i4.mobile");
        packages.add("com.lxzs");
        packages.add("md.sfic.kfc.lutu");
        packages.add("com.loc.e");
        packages.add("com.txy.anywhere");
        packages.add("com.qihoo.magic");
        packages.add("com.topjohnwu.magisk");
        packages.add("de.robv.android.xposed");
        packages.add("org.lsposed");
        packages.add("icu.nullptr.applistdetector");
        packages.add("com.variable.apkhook");
        packages.add("com.pdwl.mockgps");
        packages.add("mockloc");
        packages.add("com.deniu");
        packages.add("info.red.virtual");
        packages.add("com.hy.clone");
        packages.add("com.douzhuanduokai.m");
        packages.add("com.bly.dkplat");
        packages.add("com.yuxi.fakergps");
        packages.add("top.xuante.moloc");
        packages.add("com.mobilesec.pvcp");
        packages.add("com.location.jiaotu");
        packages.add("com.xzj.multiapps");
        packages.add("com.xmstudio.locationmock");
        packages.add("com.pdwl.quickmock");
        packages.add("com.droi.adocker.pro.addon.arm64");
        packages.add("com.droi.adocker.pro");
        packages.add("com.zcshou.gogogo");
        // Optional extra list: the file is read as text, Base64-decoded, parsed as a JSON object,
        // and its "ea" array adds package names not already listed. Any failure leaves the
        // built-in list as is.
        String configPath = CachePaths.configPath + "sa.so";
        if (new File(configPath).exists()) {
            try {
                JSONArray array = new JSONObject(base64Decode(readFile(configPath, BaseApplication.getAppContext())))
                        .optJSONArray("ea");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        String packageName = array.getString(i);
                        if (!packages.contains(packageName)) {
                            packages.add(packageName);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // First pass: exact package-name lookups, which only need getPackageInfo for each name.
        for (String packageName : packages) {
            if (isExistApp(BaseApplication.getAppContext(), packageName)) {
                LocationDetectionRequest request = new LocationDetectionRequest(null, "1",
                        "\u865a\u62df\u5b9a\u4f4d\u8f6f\u4ef6\u540d\u79f0\uff1a"
                                + getAppName(BaseApplication.getAppContext(), packageName)
                                + "\uff0c\u865a\u62df\u5b9a\u4f4d\u8f6f\u4ef6\u5305\u540d:" + packageName);
                JsonRequestManager.getInstance().addRequest(request);
                DebugLog.debugErrorMsg("judgeVirt checkapp " + packageName);
                return true;
            }
        }
        // Second pass: lists installed packages and matches names by substring, so an entry like
        // "mockloc" catches any package whose name contains it.
        PackageManager packageManager = BaseApplication.getAppContext().getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        for (int i = 0; i < installedPackages.size(); i++) {
            PackageInfo info = installedPackages.get(i);
            // FLAG_SYSTEM is a single bit, so a masked value of 0 means a non-system app. System
            // apps are skipped in this pass.
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                for (String packageName : packages) {
                    try {
                        if (info.applicationInfo.packageName.contains(packageName)) {
                            LocationDetectionRequest request = new LocationDetectionRequest(null, "1",
                                    "\u865a\u62df\u5b9a\u4f4d\u8f6f\u4ef6\u540d\u79f0\uff1a"
                                            + getAppName(BaseApplication.getAppContext(), info.applicationInfo.packageName)
                                            + "\uff0c\u865a\u62df\u5b9a\u4f4d\u8f6f\u4ef6\u5305\u540d:" + info.applicationInfo.packageName);
                            JsonRequestManager.getInstance().addRequest(request);
                            DebugLog.debugErrorMsg("judgeVirt checkapp " + info.applicationInfo.loadLabel(packageManager)
                                    + " " + info.applicationInfo.packageName);
                            return true;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads the device's maximum number of active subscriptions by reflection. Any failure,
     * including older platforms, returns 1.
     */
    public static int getActiveSubscriptionInfoCountMax() {
        try {
            Class<?> subscriptionManagerClass = Class.forName("android.telephony.SubscriptionManager");
            Object subscriptionManager = subscriptionManagerClass.getMethod("from", Context.class)
                    .invoke(null, BaseApplication.getAppContext());
            return (Integer) subscriptionManagerClass.getMethod("getActiveSubscriptionInfoCountMax")
                    .invoke(subscriptionManager);
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Lists images from the media store newest first by date taken, keeping only rows whose file
     * still exists on disk. A null cursor gives an empty list, and the cursor is closed even if
     * reading throws.
     */
    public static ArrayList<PhotoInfo> getAllPhonePhotoList(Context context) {
        ArrayList<PhotoInfo> photoList = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {"_id", "_data", "title"};
        // The _data column holds the file path, which is needed for the exists check and for
        // PhotoInfo.setPath.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                "datetaken desc");
        if (cursor == null) {
            return photoList;
        }
        try {
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex("_id");
                int dataIndex = cursor.getColumnIndex("_data");
                int titleIndex = cursor.getColumnIndex("title");
                do {
                    int id = cursor.getInt(idIndex);
                    String path = cursor.getString(dataIndex);
                    if (new File(path).exists()) {
                        String title = cursor.getString(titleIndex);
                        PhotoInfo photo = new PhotoInfo();
                        photo.setImage_id("" + id);
                        photo.setPath(path);
                        photo.setName(title);
                        photoList.add(photo);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return photoList;
    }

    /**
     * Returns the app's label, or "" when the package is not installed.
     */
    public static String getAppName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Decodes bytes with the caller's options, scales so the shorter side equals edge when it is
     * larger, then applies the matrix. A 4000x3000 image with edge 1080 becomes 1440x1080 before
     * the transform.
     */
    public static Bitmap getBitmap(BitmapFactory.Options options, byte[] data, Matrix matrix, int edge)
            throws OutOfMemoryError, Exception {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int dstWidth = options.outWidth;
        int dstHeight = options.outHeight;
        options.inJustDecodeBounds = false;
        DebugLog.debugErrorMsg("pwidth=" + edge);
        DebugLog.debugErrorMsg("bpwidth bpheight=" + dstWidth + "--" + dstHeight);
        int min = Math.min(dstWidth, dstHeight);
        Bitmap source;
        // Only shrinks: when the short side is already edge or smaller, or edge is 0 or negative,
        // the decoded size is kept.
        if (min > edge && edge > 0) {
            double target = edge;
            double current = min;
            dstWidth = (int) (dstWidth * target / current);
            dstHeight = (int) (dstHeight * target / current);
            source = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length, options), dstWidth,
                    dstHeight, true);
        } else {
            source = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // When the bounds decode gave no size, the crop falls back to an edge by edge square.
            if (dstWidth <= 0 || dstHeight <= 0) {
                DebugLog.debugErrorMsg("dstw dsth =" + edge + "--" + edge);
                dstWidth = edge;
                dstHeight = dstWidth;
            }
        }
        DebugLog.debugErrorMsg("dstw dsth 2=" + dstWidth + "--" + dstHeight);
        // Uses the full scaled size with filtering, so the output is the source transformed by the
        // matrix, for example rotated.
        return Bitmap.createBitmap(source, 0, 0, dstWidth, dstHeight, matrix, true);
    }

    /**
     * Same result as getBitmap. It exists as a separately named entry point.
     */
    public static Bitmap getOpenCvBitmap(BitmapFactory.Options options, byte[] data, Matrix matrix, int edge)
            throws OutOfMemoryError, Exception {
        return getBitmap(options, data, matrix, edge);
    }

    /**
     * Chooses the display name from the supplier's parameters. The first entry with the fixed app
     * id and code "mendian.homepage.show" sets the show type; "2" gives the custom name, "3" the
     * tenant name, and anything else, including no match, the supplier name.
     */
    public static String getCompanyName(SelectedSupplier supplier) {
        ArrayList<SysParms> sysParms = supplier.getSysParms();
        String showType = "1";
        for (int i = 0; i < sysParms.size(); i++) {
            if ("5922063325506058008".equals(sysParms.get(i).getAppId())
                    && "mendian.homepage.show".equals(sysParms.get(i).getCode())) {
                showType = sysParms.get(i).getValue();
                break;
            }
        }
        if ("2".equals(showType)) {
            return supplier.getCustomName();
        }
        if ("3".equals(showType)) {
            return supplier.getTenantName();
        }
        return supplier.getSupplierName();
    }

    public static String getCookie() {
        return cookie;
    }

    public static void setCookie(String value) {
        cookie = value;
    }

    public static String getDefaultId1() {
        return defaultId1;
    }

    public static void setDefaultId1(String value) {
        defaultId1 = value;
    }

    public static String getDefaultId2() {
        return defaultId2;
    }

    public static void setDefaultId2(String value) {
        defaultId2 = value;
    }

    public static String getFilterCode1() {
        return filterCode1;
    }

    public static void setFilterCode1(String value) {
        filterCode1 = value;
    }

    public static String getFilterCode2() {
        return filterCode2;
    }

    public static void setFilterCode2(String value) {
        filterCode2 = value;
    }

    public static void setUserFieldBackData(String value) {
        userFieldBackData = value;
    }

    public static String getRegion() {
        return region;
    }

    public static void setRegion(String value) {
        region = value;
    }

    public static long getExpireTime() {
        return AppContextHolder.getKeyValue("dhcloud_token_expiretime", 0L);
    }

    public static void setExpireTime(long time) {
        AppContextHolder.setKeyValue("dhcloud_token_expiretime", time);
    }

    /**
     * Maps the current locale to a language tag. Only exact matches of the English, traditional
     * Chinese, Vietnamese and Japanese locales set by getLocale or setLanguage are recognised; any
     * other locale, including simplified Chinese, gives "zh_CN".
     */
    public static String getLanguage() {
        if (locale == null) {
            locale = getLocale();
        }
        if (Locale.ENGLISH.equals(locale)) {
            return "en_US";
        }
        if (Locale.TRADITIONAL_CHINESE.equals(locale)) {
            return "zh_HK";
        }
        if (new Locale("vi").equals(locale)) {
            return "vi_VN";
        }
        if (Locale.JAPAN.equals(locale)) {
            return "ja_JP";
        }
        return "zh_CN";
    }

    public static String getLastMenuHashCode() {
        return AppContextHolder.getKeyValue("dhcloud_menu_hashcode", "");
    }

    public static void setLastMenuHashCode(String hashCode) {
        AppContextHolder.setKeyValue("dhcloud_menu_hashcode", hashCode);
    }

    public static long getLastSessionCheck() {
        return AppContextHolder.getKeyValue("dhcloud_last_session_check", 0L);
    }

    public static void setLastSessionCheck(long time) {
        AppContextHolder.setKeyValue("dhcloud_last_session_check", time);
    }

    /**
     * The explicit language setting wins. With the auto setting, the system language recorded by
     * setLanguage is used, and English is both that record's default and the final fallback.
     */
    public static Locale getLocale() {
        String setting = getPreference(BaseApplication.getAppContext().getApplicationContext(),
                LanguageSettingActivity.settingPreferenceKey, LanguageSettingActivity.autoLanguageCode);
        if (LanguageSettingActivity.englishCode.equals(setting)) {
            return Locale.ENGLISH;
        }
        if (LanguageSettingActivity.hongKongCode.equals(setting)) {
            return Locale.TRADITIONAL_CHINESE;
        }
        if (LanguageSettingActivity.chineseCode.equals(setting)) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        if (LanguageSettingActivity.vietnameseCode.equals(setting)) {
            return new Locale("vi");
        }
        if (LanguageSettingActivity.japaneseCode.equals(setting)) {
            return Locale.JAPAN;
        }
        // 跟随系统时使用保存的系统语言
        String systemLanguage = getPreference(BaseApplication.getAppContext().getApplicationContext(),
                LanguageSettingActivity.autoTypePreferenceKey, LanguageSettingActivity.englishCode);
        // The English code has no branch of its own here because it falls through to the final
        // English return.
        if (LanguageSettingActivity.hongKongCode.equals(systemLanguage)) {
            return Locale.TRADITIONAL_CHINESE;
        }
        if (LanguageSettingActivity.chineseCode.equals(systemLanguage)) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        if (LanguageSettingActivity.vietnameseCode.equals(systemLanguage)) {
            return new Locale("vi");
        }
        if (LanguageSettingActivity.japaneseCode.equals(systemLanguage)) {
            return Locale.JAPAN;
        }
        return Locale.ENGLISH;
    }

    /**
     * Zips whichever of the three log files exist into dhlog.zip in the log folder and returns its
     * path, or "" when zipping fails. Any old zip is deleted first so stale contents are not
     * returned.
     */
    public static String getLogPath() {
        String logDir = CachePaths.logPath;
        String zipPath = logDir + "dhlog.zip";
        File zipFile = new File(zipPath);
        if (zipFile.exists()) {
            zipFile.delete();
        }
        ArrayList<File> files = new ArrayList<>();
        File debugLog = new File(logDir + DebugLog.errorLogName);
        if (debugLog.exists()) {
            files.add(debugLog);
        }
        File tokenLog = new File(logDir + DebugLog.tokenLogName);
        if (tokenLog.exists()) {
            files.add(tokenLog);
        }
        File recordLog = new File(logDir + LogRecorder.logFileName);
        if (recordLog.exists()) {
            files.add(recordLog);
        }
        try {
            ZipUtils.zipFiles(files, zipFile);
            return zipPath;
        } catch (IOException e) {
            return "";
        }
    }

    public static String getMobile() {
        return AppContextHolder.getKeyValue("dhcloud_mobile", "");
    }

    public static void setMobile(String mobile) {
        AppContextHolder.setKeyValue("dhcloud_mobile", mobile);
    }

    // 合并两组cookie，同名时后者覆盖前者
    public static String getMultCookie(String cookie1, String cookie2) {
        // Merges two "k=v;k=v" strings, with cookie2 winning on duplicate names. For example
        // "a=1;b=2" and "b=3;c=4" give a=1, b=3 and c=4. Order follows HashMap iteration reversed,
        // so it is not stable. If only one string is non-empty it is returned unchanged.
        String result = "";
        if (cookie1 != null && cookie1.length() > 0) {
            if (cookie2 != null && cookie2.length() > 0) {
                HashMap<String, String> map = new HashMap<>();
                for (String item : cookie1.split(";")) {
                    if (item.indexOf("=") < 0) {
                        continue;
                    }
                    // The split happens at the first '=', so "t=x=y" keeps "x=y" as the value.
                    // Items without '=' are dropped.
                    map.put(item.substring(0, item.indexOf("=")), item.substring(item.indexOf("=") + 1));
                }
                for (String item : cookie2.split(";")) {
                    if (item.indexOf("=") < 0) {
                        continue;
                    }
                    map.put(item.substring(0, item.indexOf("=")), item.substring(item.indexOf("=") + 1));
                }
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // Each entry is put in front of the result, so the first one formatted leaves
                    // a trailing ';', which is removed below.
                    result = String.format("%s;%s",
                            String.format("%s=%s", entry.getKey(), entry.getValue()), result);
                }
                if (result.endsWith(";")) {
                    return result.substring(0, result.length() - 1);
                }
                return result;
            }
            // Returned as given, with no parsing, so items without '=' survive on this path.
            return cookie1;
        }
        if (cookie2 != null && cookie2.length() > 0) {
            return cookie2;
        }
        return "";
    }

    /**
     * System navigation_bar_height in pixels, read from the application resources.
     */
    public static int getNavigationBarHeight() {
        Resources resources = BaseApplication.getAppContext().getResources();
        return resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
    }

    /**
     * Returns "WIFI", a generation label for mobile links, the raw subtype name for unlisted
     * mobile subtypes, or "" when offline or on another type of connection.
     */
    public static String getNetworkType() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) BaseApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String subtypeName = activeNetworkInfo.getSubtypeName();
                // The numeric cases are telephony network subtype values, grouped by generation as
                // the code lists them.
                switch (activeNetworkInfo.getSubtype()) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                        return "2G";
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                        return "3G";
                    case 13:
                        return "4G";
                    default:
                        // An unlisted subtype is reported by its name, except that the three names
                        // tested here are counted as 3G.
                        if (!subtypeName.equalsIgnoreCase("TD-SCDMA") && !subtypeName.equalsIgnoreCase("WCDMA")
                                && !subtypeName.equalsIgnoreCase("CDMA2000")) {
                            return subtypeName;
                        }
                        return "3G";
                }
            }
        }
        return "";
    }

    public static String getOCRApikey() {
        return AppContextHolder.getKeyValue("dhcloud_ocrapikey", "");
    }

    public static void setOCRApikey(String key) {
        AppContextHolder.setKeyValue("dhcloud_ocrapikey", key);
    }

    public static String getOCRSecretkey() {
        return AppContextHolder.getKeyValue("dhcloud_ocrsecretkey", "");
    }

    public static void setOCRSecretkey(String key) {
        AppContextHolder.setKeyValue("dhcloud_ocrsecretkey", key);
    }

    /**
     * Linear search for the first photo with this exact name, returning its id or "" when none
     * matches.
     */
    public static String getPhotoIDByName(ArrayList<PhotoInfo> photoList, String name) {
        for (int i = 0; i < photoList.size(); i++) {
            if (name.equals(photoList.get(i).getName())) {
                return photoList.get(i).getImage_id();
            }
        }
        return "";
    }

    public static ArrayList<String> getPhotoIDsByNames(ArrayList<PhotoInfo> photoList, ArrayList<String> names) {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < photoList.size(); i++) {
            // Results follow photoList order, not the order of names, and a name shared by several
            // photos adds each of their ids.
            if (names.contains(photoList.get(i).getName())) {
                ids.add(photoList.get(i).getImage_id());
            }
        }
        return ids;
    }

    public static String getPhotoNameByID(ArrayList<PhotoInfo> photoList, String id) {
        for (int i = 0; i < photoList.size(); i++) {
            if (id.equals(photoList.get(i).getImage_id())) {
                return photoList.get(i).getName();
            }
        }
        return "";
    }

    public static String getPhotoPathByID(ArrayList<PhotoInfo> photoList, String id) {
        for (int i = 0; i < photoList.size(); i++) {
            if (id.equals(photoList.get(i).getImage_id())) {
                return photoList.get(i).getPath();
            }
        }
        return "";
    }

    public static ArrayList<String> getPhotoPathsByIDs(ArrayList<PhotoInfo> photoList, ArrayList<String> ids) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < photoList.size(); i++) {
            if (ids.contains(photoList.get(i).getImage_id())) {
                paths.add(photoList.get(i).getPath());
            }
        }
        return paths;
    }

    /**
     * These three helpers share one private preferences file named PreferenceCache. apply writes
     * asynchronously, but later reads in the same process see the new value at once.
     */
    public static String getPreference(Context context, String key, String defaultValue) {
        return context.getSharedPreferences("PreferenceCache", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void savePreference(Context context, String key, String value) {
        context.getSharedPreferences("PreferenceCache", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void removePreference(Context context, String key) {
        context.getSharedPreferences("PreferenceCache", Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    public static String getRetoken() {
        return AppContextHolder.getKeyValue("dhcloud_retoken", "");
    }

    public static void setRetoken(String retoken) {
        AppContextHolder.setKeyValue("dhcloud_retoken", retoken);
    }

    public static long getRetokenExpireTime() {
        return AppContextHolder.getKeyValue("dhcloud_retoken_expiretime", 0L);
    }

    public static void setRetokenExpireTime(long time) {
        AppContextHolder.setKeyValue("dhcloud_retoken_expiretime", time);
    }

    /**
     * Loads approved items from storage the first time the cache is empty. Only entries with a
     * non-empty id and check_status "1" are kept. An empty or invalid stored string leaves the map
     * empty, so the next call tries again.
     */
    public static LinkedHashMap<String, ShopDecorationItem> getShopDecoration() {
        if (shopDecorations.isEmpty()) {
            try {
                String json = AppContextHolder.getKeyValue("dhcloud_shopdecoration", "");
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    ShopDecorationItem item = new ShopDecorationItem();
                    item.id = jsonObject.optString("id", "");
                    item.checkStatus = jsonObject.optString("check_status", "");
                    item.name = jsonObject.optString("name", "");
                    item.sequ = jsonObject.optString("sequ", "");
                    item.status = jsonObject.optString("status", "");
                    // A repeated id replaces the item but keeps its first position in the
                    // LinkedHashMap.
                    if (!TextUtils.isEmpty(item.id) && "1".equals(item.checkStatus)) {
                        shopDecorations.put(item.id, item);
                    }
                }
            } catch (Exception e) {
            }
        }
        return shopDecorations;
    }

    /**
     * Saves the raw JSON first, then rebuilds the cache from it. If parsing fails partway, the map
     * keeps only the items added so far, and getShopDecoration reparses the stored JSON later only
     * if the map is empty.
     */
    public static void setShopDecoration(String json) {
        AppContextHolder.setKeyValue("dhcloud_shopdecoration", json);
        try {
            shopDecorations.clear();
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                ShopDecorationItem item = new ShopDecorationItem();
                // Only id, checkStatus and name are read on this path, so sequ and status are not
                // set for items loaded here.
                item.id = jsonObject.optString("id", "");
                item.checkStatus = jsonObject.optString("check_status", "");
                item.name = jsonObject.optString("name", "");
                if (!TextUtils.isEmpty(item.id) && "1".equals(item.checkStatus)) {
                    shopDecorations.put(item.id, item);
                }
            }
        } catch (Exception e) {
        }
    }

    public static String getTenantId() {
        return AppContextHolder.getKeyValue("dhcloud_tenantid", "");
    }

    public static void setTenantId(String tenantId) {
        AppContextHolder.setKeyValue("dhcloud_tenantid", tenantId);
    }

    public static String getTenantUid() {
        return AppContextHolder.getKeyValue("dhcloud_tenantuid", "");
    }

    public static void setTenantUid(String tenantUid) {
        AppContextHolder.setKeyValue("dhcloud_tenantuid", tenantUid);
    }

    public static String getToken() {
        return AppContextHolder.getKeyValue("dhcloud_token", "");
    }

    public static void setToken(String token) {
        AppContextHolder.setKeyValue("dhcloud_token", token);
    }

    /**
     * Random 64-bit value: the low half of a random UUID with its sign flipped. The sign is still
     * random, and Long.MIN_VALUE stays unchanged when negated.
     */
    public static long getUUID2Long() {
        return UUID.randomUUID().getLeastSignificantBits() * -1L;
    }

    /**
     * 0 means no user is stored. clearCache writes 0 here.
     */
    public static long getUid() {
        return AppContextHolder.getKeyValue("dhcloud_uid", 0L);
    }

    public static void setUid(long uid) {
        AppContextHolder.setKeyValue("dhcloud_uid", uid);
    }

    public static String getUserName() {
        return AppContextHolder.getKeyValue("dhcloud_user_name", "");
    }

    public static void setUserName(String userName) {
        AppContextHolder.setKeyValue("dhcloud_user_name", userName);
    }

    public static long getValidTime() {
        return AppContextHolder.getKeyValue("dhcloud_token_validtime", 0L);
    }

    public static void setValidTime(long time) {
        AppContextHolder.setKeyValue("dhcloud_token_validtime", time);
    }

    public static boolean isMenuNeedRefresh() {
        return AppContextHolder.getKeyValue("dhcloud_menu_need_refresh", false);
    }

    public static void setMenuNeedRefresh(boolean refresh) {
        AppContextHolder.setKeyValue("dhcloud_menu_need_refresh", refresh);
    }

    // 将经纬度转换为EXIF需要的"度/1,分/1,秒/1"格式
    private static String toExifDms(double value) {
        // Location.convert gives "D:M:S.sss" for the absolute value. Fractional seconds are
        // dropped, so 31.2304 gives "31:13:49.44" and then "31/1,13/1,49/1".
        String[] parts = Location.convert(Math.abs(value), Location.FORMAT_SECONDS).split(":");
        // Splits on a period or a comma because the seconds' decimal separator follows the default
        // locale.
        String[] secondParts = parts[2].split("[.,]");
        String seconds = secondParts.length == 0 ? parts[2] : secondParts[0];
        return parts[0] + "/1," + parts[1] + "/1," + seconds + "/1";
    }

    /**
     * Writes the GPS tags to the image file in place. The hemisphere letters come from the sign,
     * and an I/O failure is only printed.
     */
    public static void writeLocEXIF(String path, double latitude, double longitude) {
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute("GPSLongitude", toExifDms(longitude));
            // Exactly 0 counts as W, and 0 latitude as S, because only strictly positive values
            // give E and N.
            exif.setAttribute("GPSLongitudeRef", longitude > 0.0 ? "E" : "W");
            exif.setAttribute("GPSLatitude", toExifDms(latitude));
            exif.setAttribute("GPSLatitudeRef", latitude > 0.0 ? "N" : "S");
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches the system installer for an APK path, with the same content-Uri rule as
     * openFileByAbsolutePath. A missing file is ignored, but a failure to start the activity is
     * thrown to the caller.
     */
    public static void installPackage(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(context,
                    getPackageName() + context.getString(R.string.package_suffix), file),
                    "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * True when the package manager has the package. A null context or an unknown package gives
     * false.
     */
    public static boolean isExistApp(Context context, String packageName) {
        if (context != null) {
            PackageInfo info = null;
            try {
                info = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (info != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the package_name string resource with one fixed package name to pick a build
     * variant.
     */
    public static boolean isKSFapp() {
        return BaseApplication.getAppContext().getString(R.string.package_name).equals("com.wellavan.dhcloudksffbm");
    }

    /**
     * True if any network the connectivity service reports is in the CONNECTED state.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
        if (allNetworkInfo != null) {
            for (int i = 0; i < allNetworkInfo.length; i++) {
                if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isShowNavigationBar(View view) {
        if (view == null) {
            return false;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) BaseApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRealMetrics(metrics);
        // Guesses that a navigation bar is shown when the real screen height exceeds the view
        // height plus the status bar by more than 100 pixels.
        return metrics.heightPixels - view.getHeight() - getStatusBarHeight() > 100;
    }

    /**
     * Checks only the active network's type, not whether it is connected.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Stores the chosen supplier's tenant ids, then opens the native main screen or the H5 home
     * page depending on BaseActivity.useH5Main, and finishes the calling activity. The tenant ids
     * are saved before the intent starts so the next screen can read them.
     */
    public static void judgeJumpMain(Activity activity, String messageId, SelectedSupplier supplier, boolean fromLogin) {
        setTenantId(supplier.getTenantId());
        setTenantUid(supplier.getTenantUid());
        // The native screen receives the supplier object and flags as extras. The H5 screen
        // instead receives only a URL built from the stored server URL.
        if (!BaseActivity.useH5Main) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("supplier_info", supplier);
            intent.putExtra("cachelogin", true);
            intent.putExtra("fromLogin", fromLogin);
            if (!TextUtils.isEmpty(messageId)) {
                intent.putExtra("messageId", messageId);
            }
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, H5ContentActivity.class);
            // The message id is added as a URL parameter only when present, for example
            // "&msgId=12".
            String msgParam = !TextUtils.isEmpty(messageId) ? "&msgId=" + messageId : "";
            String url;
            if ("true".equals(BaseActivity.isMerp)) {
                url = getServerUrl() + "/merp/#/main/home?isFromApp=1" + msgParam;
            } else {
                url = getServerUrl() + "/h5fw/#/_react_/main/home?isFromApp=1" + msgParam;
            }
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }
        // overridePendingTransition must follow startActivity to apply to this switch. finish then
        // removes the login or splash screen from the back stack.
        activity.overridePendingTransition(R.anim.activity_exit, R.anim.activity_enter);
        activity.finish();
    }

    /**
     * Accepts only Double, truncated toward zero, and Integer. Any other type, such as Long or
     * String, fails the cast and returns defaultValue, so 3.9 gives 3 and a Long 5 gives the
     * default.
     */
    public static int parseObjToInt(Object value, int defaultValue) {
        if (value != null) {
            try {
                if (value instanceof Double) {
                    return ((Double) value).intValue();
                }
                return (Integer) value;
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Trims first, so " 12 " gives 12. Text such as "12a", an out-of-range number, null or ""
     * gives defaultValue.
     */
    public static int parseToInt(String value, int defaultValue) {
        if (value != null && value.length() != 0) {
            try {
                return Integer.parseInt(value.trim());
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static long parseToLong(String value, long defaultValue) {
        if (value != null && value.length() != 0) {
            try {
                return Long.parseLong(value.trim());
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    // 把url中的参数放入intent，已存在的参数不覆盖；没有查询参数时尝试解析fragment中的参数
    public static void putUrlParamsToIntent(Intent intent, String url) {
        if (intent == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri;
        Set<String> names;
        try {
            uri = Uri.parse(url);
            names = uri.getQueryParameterNames();
        } catch (Exception e) {
            return;
        }
        // getQueryParameterNames throws for opaque URIs, which the catch above handles by giving
        // up. An empty set sends the code to the fragment check.
        if (names == null || names.isEmpty()) {
            String fragment = uri.getFragment();
            if (!TextUtils.isEmpty(fragment)) {
                int start = fragment.indexOf("?");
                if (start >= 0) {
                    start++;
                    if (start < fragment.length()) {
                        String query = fragment.substring(start);
                        try {
                            // The fragment query is put behind a placeholder host so Uri can parse
                            // it. uri is replaced, so the getQueryParameter calls below read the
                            // fragment's parameters.
                            uri = Uri.parse("http://localhost/?" + query);
                            names = uri.getQueryParameterNames();
                        } catch (Exception e) {
                            return;
                        }
                    }
                }
            }
        }
        if (names != null && !names.isEmpty()) {
            for (String name : names) {
                // hasExtra keeps values the caller already set. Empty names are skipped, and
                // values come back URL-decoded from getQueryParameter.
                if (!TextUtils.isEmpty(name) && !intent.hasExtra(name)) {
                    String value = uri.getQueryParameter(name);
                    if (value != null) {
                        intent.putExtra(name, value);
                    }
                }
            }
        }
    }

    /**
     * Queues a MenuIdRequest on the shared HTTP queue. Results go to the given handler.
     */
    public static void sendMenuId(Handler handler, String menuId) {
        MenuIdRequest request = new MenuIdRequest(handler, menuId);
        HttpRequestManager.getInstance().addRequest(request);
    }

    /**
     * Applies the stored language choice to the application resources and to the static locale.
     * With the auto setting, it also records the current system language so getLocale can resolve
     * it later.
     */
    public static void setLanguage() {
        Resources resources = BaseApplication.getAppContext().getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        String setting = getPreference(BaseApplication.getAppContext().getApplicationContext(),
                LanguageSettingActivity.settingPreferenceKey, LanguageSettingActivity.autoLanguageCode);
        // An explicit choice sets both the configuration and the static locale, and nothing is
        // written to preferences.
        if (LanguageSettingActivity.englishCode.equals(setting)) {
            configuration.locale = locale = Locale.ENGLISH;
        } else if (LanguageSettingActivity.hongKongCode.equals(setting)) {
            configuration.locale = locale = Locale.TRADITIONAL_CHINESE;
        } else if (LanguageSettingActivity.chineseCode.equals(setting)) {
            configuration.locale = locale = Locale.SIMPLIFIED_CHINESE;
        } else if (LanguageSettingActivity.vietnameseCode.equals(setting)) {
            locale = new Locale("vi");
            configuration.locale = new Locale("vi");
        } else if (LanguageSettingActivity.japaneseCode.equals(setting)) {
            configuration.locale = locale = Locale.JAPAN;
        } else {
            // 跟随系统语言，并记录当前系统语言
            Configuration systemConfiguration = Resources.getSystem().getConfiguration();
            // The setting is written back as auto, so a missing preference becomes an explicit
            // auto value.
            savePreference(BaseApplication.getAppContext(), LanguageSettingActivity.settingPreferenceKey,
                    LanguageSettingActivity.autoLanguageCode);
            // Chinese from TW, HK or MO, or any other Chinese locale whose tag contains "zh-hant",
            // maps to traditional Chinese; the rest maps to simplified.
            if (systemConfiguration.locale.getLanguage().equals(LanguageSettingActivity.chineseCode)) {
                if (!systemConfiguration.locale.getCountry().equals("TW")
                        && !systemConfiguration.locale.getCountry().equals("HK")
                        && !systemConfiguration.locale.getCountry().equals("MO")) {
                    if (systemConfiguration.locale.toLanguageTag().toLowerCase().contains("zh-hant")) {
                        savePreference(BaseApplication.getAppContext(), LanguageSettingActivity.autoTypePreferenceKey,
                                LanguageSettingActivity.hongKongCode);
                        configuration.locale = locale = Locale.TRADITIONAL_CHINESE;
                    } else {
                        savePreference(BaseApplication.getAppContext(), LanguageSettingActivity.autoTypePreferenceKey,
                                LanguageSettingActivity.chineseCode);
                        configuration.locale = locale = Locale.SIMPLIFIED_CHINESE;
                    }
                } else {
                    savePreference(BaseApplication.getAppContext(), LanguageSettingActivity.autoTypePreferenceKey,
                            LanguageSettingActivity.hongKongCode);
                    configuration.locale = locale = Locale.TRADITIONAL_CHINESE;
                }
            } else if (systemConfiguration.locale.getLanguage().equals(LanguageSettingActivity.vietnameseCode)) {
                savePreference(BaseApplication.getAppContext(), LanguageSettingActivity.autoTypePreferenceKey,
                        LanguageSettingActivity.vietnameseCode);
                locale = new Locale("vi");
                configuration.locale = new Locale("vi");
            } else if (systemConfiguration.locale.getLanguage().equals(LanguageSettingActivity.japaneseCode)) {
                savePreference(BaseApplication.getAppContext(), LanguageSettingActivity.autoTypePreferenceKey,
                        LanguageSettingActivity.japaneseCode);
                configuration.locale = locale = Locale.JAPAN;
            } else {
                savePreference(BaseApplication.getAppContext(), LanguageSettingActivity.autoTypePreferenceKey,
                        LanguageSettingActivity.englishCode);
                configuration.locale = locale = Locale.ENGLISH;
            }
        }
        // The branches above all set configuration.locale, so the locale used below is never left
        // unset.
        Locale selectedLocale = configuration.locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(new Locale[]{selectedLocale});
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            BaseApplication.getAppContext().getApplicationContext().createConfigurationContext(configuration);
            Locale.setDefault(selectedLocale);
        }
        // updateConfiguration applies the locale to these resources on every version. From Android
        // 7 the default LocaleList and Locale are set first so new configurations inherit the
        // choice.
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * Appends the pieces of str split on the separator to result without clearing it, keeping
     * empty pieces: "a;;b;" adds "a", "", "b" and "". An empty string adds nothing, and a null
     * string adds nothing because the exception is swallowed.
     */
    public static void splitStr(String str, char separator, ArrayList<String> result) {
        try {
            if (str.length() >= 1) {
                int start = 0;
                for (int index = str.indexOf(separator, 0); index >= 0; index = str.indexOf(separator, start)) {
                    result.add(str.substring(start, index));
                    start = index + 1;
                }
                result.add(str.substring(start));
            }
        } catch (Exception e) {
        }
    }

    // 同步cookie到WebView，并用当前token替换或补充x-token
    public static void syncCookies(Context context, WebView webView, String url) {
        // Pushes the stored cookies into the WebView cookie store for the URL, each with Path=/.
        // The x-token entry is replaced by the current token when one is stored. flush at the end
        // persists the cookies.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        ArrayList<String> cookies = new ArrayList<>();
        splitStr(getCookie(), ';', cookies);
        DebugLog.debugTokenMsg("token cockpit url:" + url);
        String token = getToken();
        boolean hasToken = false;
        for (int i = 0; i < cookies.size(); i++) {
            String item = cookies.get(i);
            // The test is on the raw piece, so the entry must start with "x-token=" with no
            // leading space.
            if (item.startsWith("x-token=")) {
                if (!TextUtils.isEmpty(token)) {
                    item = String.format("x-token=%s", token);
                    DebugLog.debugTokenMsg("token cockpit after replace");
                } else {
                    DebugLog.debugTokenMsg("token cockpit noreplace");
                }
                hasToken = true;
            }
            // Every piece is set, including empty ones from ";;" or a trailing ';'.
            cookieManager.setCookie(url, item + ";Path=/");
        }
        // Without an x-token entry one is added from the current token even when that token is "",
        // which gives an empty x-token cookie.
        if (!hasToken) {
            cookieManager.setCookie(url, String.format("x-token=%s", token) + ";Path=/");
            DebugLog.debugTokenMsg("token cockpit add");
        }
        cookieManager.flush();
    }

    /**
     * Opens the H5 supplier-selection page. isFormLogin is "1" when fromMain is "0" and "0"
     * otherwise, and the raw fromMain value is passed along as an extra.
     */
    public static void toKSFSelectSupplier(Activity activity, String fromMain) {
        Intent intent = new Intent(activity, H5ContentActivity.class);
        intent.putExtra("url", getServerUrl()
                + "/h5_fw/custom.html#/ksf/businessEntrance?navigationStyle=custom&isFromApp=1&isFormLogin="
                + ("0".equals(fromMain) ? "1" : "0"));
        intent.putExtra("navigationStyle", "custom");
        intent.putExtra("fromMain", fromMain);
        activity.startActivity(intent);
    }
}
