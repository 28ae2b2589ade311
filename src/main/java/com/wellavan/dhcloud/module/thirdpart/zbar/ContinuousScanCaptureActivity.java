/*
 * Runs a continuous barcode-scanning screen: it opens the camera behind a scan box, takes each
 * decoded text through duplicate, limit and exclusion checks, and lists accepted codes newest
 * first. Decodes arrive in handleDecode, go through handleScannedCode and then addCode, which
 * either accepts the code locally or sends a CodeCheckRequest whose reply is handled in
 * handleMessage. The list view, the duplicate check and the comma list sent to the server all read
 * the same scannedCodes list, while each accepted code's JSON goes into the static scanResults
 * array. onCreate must parse the intent extras and build the views before the permission check
 * opens the camera. The camera itself starts only once both the permission and the preview surface
 * exist, and onPause tears it down again.
 */
package com.wellavan.dhcloud.module.thirdpart.zbar;

import app.core.CachePaths;
import app.network.JsonRequestManager;
import request.CodeCheckRequest;
import app.util.AppUtils;
import app.util.PrintHelper;
import app.scan.CaptureCallback;
import app.widget.CustomToast;
import view.ScanBoxView;
import zxing.camera.CameraManager;
import zxing.utils.CaptureActivityHandler;
import zxing.utils.InactivityTimer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * ClassName: ContinuousScanCaptureActivity
 * Function: 连扫页面
 *
 */

public class ContinuousScanCaptureActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks, View.OnClickListener, SurfaceHolder.Callback, CaptureCallback {

    private static final String logTag = ContinuousScanCaptureActivity.class.getSimpleName();
    static {
        // ZBar's native iconv; the Java ZBar stand-in built here has no native part.
        try {
            // A missing library is swallowed by the empty catch, so loading this class still
            // succeeds.
            System.loadLibrary("iconv");
        } catch (UnsatisfiedLinkError e) {
        }
    }
    /**
     * Rebuilt by openCamera whenever the driver is not open; the driver itself is opened only
     * inside initCamera2.
     */
    private CameraManager cameraManager;
    /**
     * Stays null until initCamera2 succeeds and is reset to null in onPause, so
     * restartPreviewAfterDelay checks it before use.
     */
    private CaptureActivityHandler captureHandler;

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; openCamera uses it to choose between
     * opening the camera at once and waiting for the surface callback.
     */
    private boolean hasSurface = false;
    private InactivityTimer inactivityTimer;


    private SurfaceView surfaceView = null;
    private ScanBoxView scanBoxView = null;

    /**
     * Stays null until computeScanBoxRect runs after the driver opens, because it depends on the
     * camera resolution.
     */
    private Rect cropRect = null;
    private ListView resultList;
    private ScanListAdapter resultAdapter;
    /**
     * Accepted codes with the newest at index 0. The adapter holds this same list, so each change
     * needs notifyDataSetChanged.
     */
    private ArrayList scannedCodes = new ArrayList<>();
    /**
     * Product codes from the "pdCodes" extra; when non-empty, a server-approved code whose
     * response pdCode is not listed here is still rejected.
     */
    private ArrayList pdCodeFilter = new ArrayList<>();
    private ArrayList excludedCodes = new ArrayList<>();  //已出库不能添加的码,这些码不能添加.不能验证物料一致
    /**
     * Replaced in initViews from the "maxCount" extra; addCode enforces the limit only while this
     * is positive.
     */
    private double maxCount = -1;
    private String maxTip = "";

    private String backUrl;
    /**
     * Static, so it outlives the instance, and onCreate replaces it with an empty array. Entries
     * are appended oldest first, unlike scannedCodes, and codes from "initList" never appear here.
     */
    public static JSONArray scanResults = new JSONArray();
    private Handler mainHandler;

    /**
     * Set in initCamera2 to a file in the camera cache directory, or to "" when "needcamera" is
     * false; exposed through getCameraPath.
     */
    private String cameraPath;
    private boolean needCamera = false;
    private TextView helpView;
    private TextView flashLabel;
    private ImageView flashIcon;
    boolean flashOff = true;

    boolean needFlashLight = false;

    /**
     * Time of the last brightness sample; handleLightshow skips frames that arrive sooner than
     * lightCheckInterval milliseconds after it.
     */
    long lastLightCheckTime = System.currentTimeMillis();
    int lightSampleIndex = 0;
    /**
     * Ring buffer of the last four average brightness values. It starts bright (255), so low light
     * is reported only after four real samples are all at or below darkThreshold.
     */
    long[] lightSamples = new long[]{255,255,255,255};

    int lightCheckInterval = 300;
    int darkThreshold = 60;
    boolean lowLight;
    /**
     * 确认按钮
     */
    private TextView actionButton;

    /**
     * Set only by permissionJudge; without it initCamera2 leaves the camera closed.
     */
    private boolean hasCameraPermission = false;

    boolean isBusy = false;

    /**
     * True while a server check is in flight. handleScannedCode drops every decode until
     * setSubmitting clears it one second after the reply.
     */
    private boolean isRequesting = false;

    /**
     * Decided in onCreate: true only when "ignoreCheck" is false and "outCodeCheckUrl" is
     * non-empty.
     */
    private boolean checkOnServer = false;
    /**
     * Request body for the server check. It is required (onCreate closes the screen without it)
     * and is updated after each approved code through checkParamMappings.
     */
    private JSONObject checkParams = null;
    /**
     * Optional array of objects with "requestKey", "initValue" and "resultKey" fields, used to
     * fill and accumulate entries in checkParams.
     */
    private JSONArray checkParamMappings = null;

    public final String uuid = UUID.randomUUID().toString();

    @Override
    public int getLayoutId() {
        return R.layout.capture_continuous;
    }

    @Override
    public Activity getActivity() {
        return ContinuousScanCaptureActivity.this;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read in this method before initViews, and permissionJudge runs last, because
        // opening the camera needs the surface view and inactivity timer that initViews creates.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.capture_continuous);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initializeHandler();
        // The static array is reset so results from an earlier visit to this screen are not
        // carried into this one.
        scanResults = new JSONArray();  //结果集初始化
        checkOnServer = false;  //默认不在服务器上验证码

        //检测参数以及参数映射
        if(getIntent().hasExtra("outCodeCheckParam")){
            try{
                // Malformed JSON closes the screen right away, before any view is built.
                checkParams = new JSONObject(getIntent().getStringExtra("outCodeCheckParam"));
            }catch (Exception e){
                showToast(getString(R.string.parmsError));
                finish();
                return;
            }
            try{
                // A missing or malformed mapping leaves checkParamMappings null, which turns off
                // both filling in defaults and accumulating response values.
                checkParamMappings = new JSONArray(getIntent().getStringExtra("outCodeParamParse"));
            }catch (Exception ex){
                // 没有参数映射，不用管
            }
        }

        // Reached when the "outCodeCheckParam" extra is absent, so that extra is required to open
        // the screen.
        if(checkParams == null){
            showToast(getString(R.string.parmsError));
            finish();
            return;
        }

        if(!getIntent().getBooleanExtra("ignoreCheck", false) && !PrintHelper.isEmpty(getIntent().getStringExtra("outCodeCheckUrl"))){
            checkOnServer = true;
        }

        // 已经出库不能添加的码
        String canNotAddCodes = getIntent().getStringExtra("canNotAddCodes");
        if(!PrintHelper.isEmpty(canNotAddCodes)){
            // A comma list such as "A,B" becomes [A, B]; addCode compares against these entries by
            // exact string equality.
            excludedCodes.addAll(new ArrayList<String>(Arrays.asList(canNotAddCodes.split(","))));
        }
        backUrl = getIntent().getStringExtra("backUrl");
        String pdCodeFilterStr = getIntent().getStringExtra("pdCodes");
        if(!PrintHelper.isEmpty(pdCodeFilterStr)){
            pdCodeFilter.addAll(new ArrayList<String>(Arrays.asList(pdCodeFilterStr.split(","))));
        }
        // initViews must run before bindClickListeners, because the listeners are attached to
        // views looked up there.
        initViews();
        bindClickListeners();
        initHandler();
        permissionJudge();
    }

    /**
     * After the user grants request code 2, EasyPermissions calls this method again, which then
     * takes the first branch and opens the camera.
     */
    @AfterPermissionGranted(2)
    private void permissionJudge() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            hasCameraPermission = true;
            openCamera();
        } else {
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, 2, Manifest.permission.CAMERA)
                            .setRationale(R.string.PermissionDenied)
                            .setTheme(R.style.my_fancy_style)
                            .build());
        }
    }

    private void bindClickListeners() {
        // flash light on or off
        flashIcon.setOnClickListener(this);
        flashLabel.setOnClickListener(this);
        helpView.setOnClickListener(this);

        // The close button shares closeScreen with the back key, so both set the cancel result for
        // callers from "jsbridge".
        findViewById(R.id.title_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeScreen();
            }
        });
    }


    /**
     * 验证条码是否合法(服务器端验证条码)
     */
    private void checkCodeOnServer(String code) {
        // Set before the request goes out so that decodes arriving in the meantime are ignored by
        // handleScannedCode.
        isRequesting = true;
        showProgressDialog("");
        if(checkParams != null){
            //重新设置参数
            StringBuilder resultBuffer = new StringBuilder();
            // Joins the codes already accepted, newest first, e.g. [B, A] becomes "B,A"; the code
            // being checked is sent separately.
            for(int i=0; i<scannedCodes.size(); i++){
                resultBuffer.append((String)scannedCodes.get(i));
                if(i != scannedCodes.size()-1){
                    resultBuffer.append(",");
                }
            }
            // Each mapping with a non-empty requestKey whose current value in checkParams is empty
            // gets its initValue; values already present are left alone.
            if(checkParamMappings != null){
                for(int p=0; p<checkParamMappings.length(); p++){
                    JSONObject object = checkParamMappings.optJSONObject(p);
                    if(object == null){
                        continue;
                    }
                    String key = object.optString("requestKey", "");
                    String defaultValue = object.optString("initValue","");
                    if(PrintHelper.isEmpty(key)){
                        continue;
                    }
                    try{
                        String value = PrintHelper.optJSONObject(checkParams, key, "");
                        if(PrintHelper.isEmpty(value)){
                            checkParams.put(key, defaultValue);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            // handleMessage receives the reply, checks for message code 47, casts the object to
            // CodeCheckRequest and decides whether the code is accepted.
            CodeCheckRequest request = new CodeCheckRequest(handler,code, resultBuffer.toString() , getIntent().getStringExtra("outCodeCheckUrl"), checkParams);
            JsonRequestManager.getInstance().addRequest(request);
        }
    }

    /**
     * 摄像头错误提示
     */
    private void showCameraError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("Camera error");
        // OK and cancel both finish the activity, so a camera failure always ends the screen.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }

    private void openCamera() {
        // onCreate (through permissionJudge) and onResume both call this method; the guard keeps
        // an open driver from being replaced.
        if (cameraManager != null && cameraManager.isOpen()) {
            return;
        }
        cameraManager = new CameraManager(getApplication());
        Log.e("camera", "instance~~~~~~~~");
        // Cleared so that initCamera2 builds a fresh capture handler for this camera instance.
        captureHandler = null;
        // When the surface survived, as on resume, the camera starts at once; otherwise
        // surfaceCreated starts it later through the registered callback.
        if (hasSurface) {
            // Activity是在resume打开(重新打开)
            // 再次初始化Camera
            initCamera2(surfaceView.getHolder());
            Log.e("camera", "2~~~~~~~~");
        } else {
            surfaceView.getHolder().addCallback(this);
        }
        inactivityTimer.onResume();
    }

    private void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        scanBoxView = (ScanBoxView) findViewById(R.id.scan_box_view);
        flashIcon = (ImageView)findViewById(R.id.flash_light);
        flashLabel = (TextView)findViewById(R.id.flash_label);
        // The flash controls start hidden and are shown only when handleLightshow measures
        // sustained low light.
        flashLabel.setText(getResources().getString(R.string.flashlight_open));
        flashIcon.setVisibility(View.INVISIBLE);
        flashLabel.setVisibility(View.INVISIBLE);

        helpView = (TextView)findViewById(R.id.capture_how_to_scan);

        // title
        if(getIntent().hasExtra("title")){
            TextView tv = (TextView)findViewById(R.id.sc_title);
            tv.setText(getIntent().getStringExtra("title"));
        }

        // tips
        if(getIntent().hasExtra("tips")){
            TextView tv = (TextView)findViewById(R.id.sc_tips);
            tv.setText(getIntent().getStringExtra("tips"));
        }

        // button text
        if(getIntent().hasExtra("buttonText")){
            TextView tv = (TextView)findViewById(R.id.sc_btn_left);
            tv.setText(getIntent().getStringExtra("buttonText"));
        }

        // need camera to capture
        needCamera = getIntent().getBooleanExtra("needcamera",false);

        // need flash light
        needFlashLight = getIntent().getBooleanExtra("isNeedFlashLight",false);

        // String concatenation turns a missing extra into "null" before parsing, with 100 given as
        // the second argument to parseToDouble.
        double maxCount1 = PrintHelper.parseToDouble(getIntent().getExtras().get("maxCount") + "", 100);
        maxCount = maxCount1;
        maxTip = getIntent().getStringExtra("maxTip");
        if(PrintHelper.isEmpty(maxTip)){
            maxTip = getString(R.string.scanLimit);
        }
        // init barcode list
        String initCodes = getIntent().getStringExtra("initList");
        if (!PrintHelper.isEmpty(initCodes)) {
            ArrayList<String> list = new ArrayList<String>(Arrays.asList(initCodes.split(",")));
            // Reversed so the last code of the extra comes first, matching the newest-first order;
            // "A,B,C" is listed as C, B, A.
            Collections.reverse(list);
            scannedCodes.addAll(list);
        }
        resultAdapter = new ScanListAdapter(this, scannedCodes);
        resultList = (ListView) findViewById(R.id.resultList);
        resultList.setVisibility(View.VISIBLE);
        resultList.setAdapter(resultAdapter);
        actionButton = (TextView)findViewById(R.id.sc_btn_left);
        actionButton.setOnClickListener(this);
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    public CameraManager getCameraManager(){
        return  cameraManager;
    }

    @Override
    public String getCameraPath(){
        return cameraPath;
    }

    @Override
    public Rect getCropRect() {
        return cropRect;
    }

    @Override
    public Handler getHandler() {
        return captureHandler;
    }

    @Override
    public void handleDecode(Result result) {
        // Each decode counts as user activity for the inactivity timer.
        inactivityTimer.onActivity();
        handleScannedCode(result.getText());
        // The preview restarts one second later, so scanning continues and successive decodes are
        // at least that far apart.
        restartPreviewAfterDelay(1000L);
    }

    @Override
    public void handleLightshow(byte[] imageData) {

        long start = System.currentTimeMillis();
        // Throttles brightness checks to one every 300 ms. The timestamp is updated even when the
        // flash feature is off.
        if ((start - lastLightCheckTime) < lightCheckInterval) {
            return;
        }
        lastLightCheckTime = start;


        if(!needFlashLight)
            return;

        // 计算整个预览框中的平均亮度
        final long frame = cameraManager.getCamera().getParameters().getPreviewSize().width * cameraManager.getCamera().getParameters().getPreviewSize().height;
        // An NV21 frame holds 1.5 bytes per pixel, so only buffers of exactly that size are
        // sampled; any other length is ignored.
        if(Math.abs(imageData.length - frame*1.5f) < 0.00001f) {
            //预览帧格式一定要采用NV21，
            //这种格式的Y数据在整个图片的的前frame个字节。
            //所以直接从前frame个字节中采样计算。
            long lightLevel = 0;
            // Samples every tenth luma byte. A 640×480 preview gives 307200 bytes, about 30720
            // samples, and the sum is divided by 30720.
            for(int i=0; i<frame; i+=10) {
                int mV = imageData[i] & 0xFF;
                lightLevel += mV;
            }
            lightLevel /= (frame / 10);

            // Wraps the write position over the four slots, so the oldest sample is overwritten.
            lightSampleIndex %= lightSamples.length;
            lightSamples[lightSampleIndex] = lightLevel;
            lightSampleIndex = lightSampleIndex + 1;
            // Low light holds only if none of the four samples is above darkThreshold (60).
            lowLight = true;
            for(int i=0; i<lightSamples.length; i++) {
                if(lightSamples[i] > darkThreshold)
                    lowLight = false;
            }
            Log.e(logTag, "摄像头环境亮度为 ： " + lightLevel);
            if (! isFinishing()) {
                // View visibility is changed on the UI thread through runOnUiThread, and the post
                // is skipped once the activity is finishing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(lowLight) {
                            getFlashIcon(ContinuousScanCaptureActivity.this).setVisibility(View.VISIBLE);
                            getFlashLabel(ContinuousScanCaptureActivity.this).setVisibility(View.VISIBLE);
                        } else if(flashOff) {
                            getFlashIcon(ContinuousScanCaptureActivity.this).setVisibility(View.GONE);
                            getFlashLabel(ContinuousScanCaptureActivity.this).setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

    }

    /**
     * Static accessors that let the anonymous Runnable reach the flash views.
     */
    static TextView getFlashLabel(ContinuousScanCaptureActivity activity) {
        return activity.flashLabel;
    }

    static ImageView getFlashIcon(ContinuousScanCaptureActivity activity) {
        return activity.flashIcon;
    }

    /**
     * 初始化Camera
     *
     * @param surfaceHolder
     */
    private void initCamera2(SurfaceHolder surfaceHolder) {
        // Callers must pass a holder; a null holder throws here.
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // A late surface callback can arrive after the camera was already opened, so a second open
        // is skipped.
        if (cameraManager.isOpen()) {
            Log.w(logTag, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }

        // Without permission nothing happens. When permission is later granted, permissionJudge
        // calls openCamera, and because the surface already exists the camera opens then.
        if(hasCameraPermission){
            try {
                cameraManager.openDriver(surfaceHolder);
                // Creating the handler starts the preview, which can also throw a
                // RuntimeException.

                if (captureHandler == null) {

                    // Any earlier capture file is deleted each time a new capture handler is
                    // built; the path is then emptied when "needcamera" is false.
                    cameraPath = String.format("%s%s", CachePaths.cameraTmpPath,"/continuous_scan.jpg");
                    if(new File(cameraPath).exists())
                        new File(cameraPath).delete();
                    if(!needCamera)
                        cameraPath = "";

                    captureHandler = new CaptureActivityHandler(this, cameraManager, 768);
                }
                // Runs after openDriver because the crop rectangle uses the resolution the driver
                // picked.
                computeScanBoxRect();
            } catch (IOException ioe) {
                Log.w(logTag, ioe);
                showCameraError();
            } catch (RuntimeException e) {
                // Barcode Scanner has seen crashes in the wild of this variety:
                // java.?lang.?RuntimeException: Fail to connect to camera service
                Log.w(logTag, "Unexpected error initializing camera", e);
                showCameraError();
            }
        }

    }

    /**
     * 根据布局重新获取截取的扫码框
     */
    private void computeScanBoxRect() {
        // Fails if called before openDriver has set the camera resolution.
        int cameraHeight = cameraManager.getCameraResolution().height;
        int cameraWidth = cameraManager.getCameraResolution().width;
        /** 获取布局中扫描框的位置信息 */
        cropRect = scanBoxView.getScanBoxAreaRect(cameraHeight, cameraWidth);
    }

    private void initHandler() {
        // Created once; later calls keep the existing handler.
        if(mainHandler == null){
            mainHandler = new Handler();
        }
    }

    private void addCode(String code) {
        // 如果超过了最大个数
        if((maxCount > 0) && (scannedCodes.size() >= maxCount)) {
            CustomToast.showToastStatic(this, PrintHelper.isEmpty(maxTip)?getString(R.string.scanLimitReached):maxTip, Toast.LENGTH_SHORT);
            return;
        }
        // Excluded codes are rejected silently unless a "canNotAddTips" extra supplies a message.
        if(excludedCodes.size() > 0){
            if(excludedCodes.contains(code)) {
                if(!PrintHelper.isEmpty(getIntent().getStringExtra("canNotAddTips"))){
                    CustomToast.showToastStatic(this, getIntent().getStringExtra("canNotAddTips"), Toast.LENGTH_SHORT);
                }
                return;
            }
        }
        // On the server path the code is not added here; handleMessage adds it only after the
        // server approves it.
        if(checkOnServer){
            checkCodeOnServer(code);
        }
        else{
            scannedCodes.add(0, code);

            JSONObject object = new JSONObject();
            try {
                // With check parameters only scan_code is stored; without them the object also
                // carries empty product fields.
                if(checkParams != null){
                    object.put("scan_code", code);
                }
                else{
                    object.put("scan_code", code);
                    object.put("baseUnitNum", "");
                    object.put("pdCode", "");
                    object.put("pdId", "");
                    object.put("pdUnit", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            scanResults.put(object);
            resultAdapter.notifyDataSetChanged();
        }

    }


    @Override
    public void handleMessage(Message msg) {
        // The progress dialog shown by checkCodeOnServer is dismissed for every message, not only
        // for message 47.
        this.dismissProgressDialog();

        if (msg.what == 47) {
            CodeCheckRequest request = (CodeCheckRequest) msg.obj;
            String codeTextTmp = request.errorMessage;
            // A code is accepted only when the request is valid and both statusCode and resultCode
            // equal "0"; every other outcome shows a server or error message.
            if (request.isValid()) {
                if ("0".equals(request.statusCode)) {  // 请求成功
                    if("0".equals(request.resultCode)){

                        // 在 pdCodeFilter 存在的情况下
                        try{
                            // The filter applies only when "pdCodes" was given; a response missing
                            // pdCode compares as "" and is rejected.
                            if(pdCodeFilter.size() > 0){
                                String itemPdCode = request.response.optString("pdCode", "");
                                if(!pdCodeFilter.contains(itemPdCode)){
                                    CustomToast.showToastStatic(this, getString(R.string.codeNotValidate), Toast.LENGTH_SHORT);
                                    // The early return skips the final clearing step, so the busy
                                    // flag is cleared here on the same one-second delay.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setSubmitting(ContinuousScanCaptureActivity.this, false);
                                        }
                                    }, 1000);
                                    return;
                                }
                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }

                        scannedCodes.add(0, request.code);
                        // The full server response object is stored, rather than the minimal
                        // object built in addCode.
                        scanResults.put(request.response);
                        resultAdapter.notifyDataSetChanged();
                        // 重新设置参数
                        if(checkParamMappings != null && checkParams != null){
                            for(int i=0; i<checkParamMappings.length(); i++){
                                JSONObject object = checkParamMappings.optJSONObject(i);
                                if(object == null){continue;}
                                String key = object.optString("requestKey", "");
                                String value = object.optString("resultKey","");
                                if(PrintHelper.isEmpty(key) || PrintHelper.isEmpty(value)){continue;}
                                String oldVal = checkParams.optString(key, "");
                                String vlueToAdd = request.response.optString(value, "");
                                String newVal = "";
                                if(PrintHelper.isEmpty(oldVal)){
                                    newVal = oldVal + vlueToAdd;
                                }
                                else{
                                    if(!PrintHelper.isEmpty(vlueToAdd)){
                                        newVal = oldVal +",";
                                        newVal = newVal + vlueToAdd;
                                    }
                                    else{
                                        newVal = oldVal;
                                    }
                                }
                                try{
                                    checkParams.put(key, newVal);
                                }
                                catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        showToast(request.serverMessage);
                    }
                } else {   //请求未成功
                    showToast(request.errorMessage);
                }
            } else { //请求无效
                showToast(request.errorMessage);
            }
            // The busy flag clears one second after any reply, accepted or not, so the next decode
            // can be processed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSubmitting(ContinuousScanCaptureActivity.this, false);
                }
            }, 1000);
        }
    }
    static void setSubmitting(ContinuousScanCaptureActivity activity, boolean submitting) {
        activity.isRequesting = submitting;
    }

    /**
     * Holds the activity's scannedCodes list by reference, so changes there appear after
     * notifyDataSetChanged.
     */
    class ScanListAdapter extends BaseAdapter{
        private Context context;
        private ArrayList<String> items;

        ScanListAdapter(Context context1, ArrayList<String> items1){
            context = context1;
            items = items1;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        public void setData(ArrayList<String> newData){
            items = newData;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                // Rows are plain TextViews created only when no recycled view is supplied.
                convertView = new TextView(context);
                ((TextView)convertView).setTextSize((float)14);
                ((TextView)convertView).setTextColor(Color.parseColor("#333333"));
            }

            ((TextView)convertView).setText(String.format("%s、%s", items.size()-position, getItem(position)));

            // The newest row is blue. Other rows reset their color because a recycled view may
            // have been the blue one.
            if(position==0){
                ((TextView)convertView).setTextColor(Color.BLUE);
            }
            else {
                ((TextView)convertView).setTextColor(Color.parseColor("#333333"));
            }
            return convertView;
        }
    }

    private void handleScannedCode(String code) {
        // 有一个请求未返回停止操作
        if(isRequesting){
            return;
        }

        if(TextUtils.isEmpty(code)){
            return;
        }

        // Duplicates are found by a linear scan of accepted codes only, so a code the server
        // rejected can be scanned again.
        for(int i=0; scannedCodes != null && i<scannedCodes.size(); i++){
            if(code.equals((String)scannedCodes.get(i))){
                ((TextView)findViewById(R.id.cur_code)).setText(code+getString(R.string.ami_pproc_repeat));
                return;
            }
        }
        ((TextView)findViewById(R.id.cur_code)).setText("");
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
        addCode(code);
    }

    // 闪光灯
    protected  void light(){
        // flashOff records the torch state; handleLightshow reads it to decide whether the toggle
        // may be hidden.
        if(flashOff){
            cameraManager.enableFlash();
            flashOff = false;
            flashIcon.setImageDrawable(getResources().getDrawable(R.drawable.flash_light_on));
            flashLabel.setText(getResources().getString(R.string.flashlight_close));
        }
        else{
            cameraManager.disableFlash();
            flashOff = true;
            flashIcon.setImageDrawable(getResources().getDrawable(R.drawable.flash_light_off));
            flashLabel.setText(getResources().getString(R.string.flashlight_open));
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeScreen();
    }

    private void closeScreen(){
        // Only callers from "jsbridge" get an explicit RESULT_CANCELED before the screen finishes.
        if("jsbridge".equals(getIntent().getStringExtra("from"))){
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }
    protected void onDestroy() {
        super.onDestroy();
        if (inactivityTimer != null) {  // null when onCreate closed the screen for missing parameters
            inactivityTimer.shutdown();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The capture handler is stopped synchronously before the driver is closed, so no decode
        // is still running on the closed camera.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        cameraManager.closeDriver();
        // If the surface never appeared, the callback is removed so a late surfaceCreated does not
        // open a camera for a paused screen.
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flash_light:
            case R.id.flash_label:
                try{
                    // Any exception from toggling the flash is swallowed, leaving flashOff and the
                    // icon as they were.
                    light();
                } catch(Exception e){

                }
                break;
            case R.id.capture_how_to_scan:
                Intent it = new Intent(ContinuousScanCaptureActivity.this, CaptureHelpActivity.class);
                startActivity(it);
                overridePendingTransition(R.anim.activity_slide_in_left,
                        R.anim.activity_slide_out_left);
                break;
            case R.id.sc_btn_left:
                // Without "backUrl" the screen returns result code 10087; with it, a web page is
                // opened at the server URL plus backUrl. The screen finishes in both cases.
                if(PrintHelper.isEmpty(backUrl)){
                    setResult(10087);
                }else {
                    Intent intent = new Intent(context, H5ContentActivity.class);
                    intent.putExtra("url", AppUtils.getServerUrl() + backUrl);
                    startActivity(intent);
                }

                finish();
                break;
            default:

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the camera after onPause closed it; openCamera's guard makes the call right
        // after onCreate harmless.
        openCamera();
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanent denial ends the screen; any other denial asks again through permissionJudge.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            CustomToast.showToast(this, getString(R.string.PermissionDenied));
            finish();
        } else {
            permissionJudge();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {
        CustomToast.showToast(this, getString(R.string.PermissionDenied));
        finish();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the results to EasyPermissions, which calls the callbacks above and re-runs the
        // @AfterPermissionGranted method on a grant.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public void restartPreviewAfterDelay(long delayMS) {
        // Does nothing when no capture handler exists, for example while paused or before the
        // camera opened.
        if (captureHandler != null) {
            captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }
    // 初始化数据
    @Override
    public void initData() {
    }
    // 初始化视图
    @Override
    public void initView() {
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(logTag, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Only the first creation starts the camera; the flag also tells openCamera on resume that
        // the surface can be used at once.
        if (!hasSurface) {
            hasSurface = true;
            initCamera2(holder);
            Log.e("camera", "3~~~~~~~~");
        }
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next openCamera waits for a new surfaceCreated callback.
        hasSurface = false;
    }
}
