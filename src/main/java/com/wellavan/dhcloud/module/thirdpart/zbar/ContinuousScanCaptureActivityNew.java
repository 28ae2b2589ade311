/*
 * Runs a continuous barcode scanning screen with two tabs: a camera tab that decodes codes through
 * a zxing CaptureActivityHandler, and a list tab that takes codes from a hardware scanner
 * broadcast and shows everything collected. Both sources feed handleScannedCode, which drops
 * duplicates, and then addScannedCode, which applies the maximum count and the blocked codes.
 * addScannedCode either stores the code directly or posts a ScanCodeCheckRequest, whose reply is
 * handled in handleMessage. Accepted codes are kept newest first in scannedCodes, which the list
 * adapter shares, and their JSON results are added to ContinuousScanCaptureActivity.scanResults.
 * The camera opens only once camera permission is granted, the activity is resumed and the preview
 * surface exists; startCamera and stopCamera follow tab switches and the resume/pause lifecycle.
 */
package com.wellavan.dhcloud.module.thirdpart.zbar;

import app.core.CachePaths;
import app.network.JsonRequestManager;
import app.request.ScanCodeCheckRequest;
import app.scan.CaptureCallback;
import app.util.AppUtils;
import app.util.PermissionUtils;
import app.util.PrintHelper;
import app.widget.CustomToast;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import view.ScanBoxView;
import zxing.camera.CameraManager;
import zxing.utils.CaptureActivityHandler;
import zxing.utils.InactivityTimer;

/**
 * As the CaptureCallback, this activity supplies the camera manager, crop rectangle, output path
 * and handler that the decoding code reads, and it receives decoded results in handleDecode and
 * raw preview frames in handleLightshow.
 */
public class ContinuousScanCaptureActivityNew extends BaseActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks, SurfaceHolder.Callback, View.OnClickListener, CaptureCallback {
    /**
     * Set from the isNeedFlashLight extra; while false, handleLightshow never measures brightness,
     * so the flash controls stay hidden.
     */
    boolean needFlashLight = false;
    private static final String TAG = "ContinuousScanCaptureActivityNew";
    //flash lignt
    private ImageView flashIcon;
    private TextView flashText;
    /**
     * Torch state toggled by light(); while the torch is on, handleLightshow leaves the flash
     * controls visible even in bright light so the torch can still be switched off.
     */
    boolean flashOff = true;
    private CameraManager cameraManager;
    /**
     * Drives decoding for the open camera; it is null whenever the camera is stopped, and
     * restartPreviewAfterDelay does nothing while it is null.
     */
    private CaptureActivityHandler captureHandler;
    private InactivityTimer activityTimer;
    /**
     * Path handed out through getCameraPath; initCamera3 sets it to an empty string unless the
     * needcamera extra is true.
     */
    private String cameraPath;
    private View emptyView;
    private ListView listView;
    private TextView confirmButton;

    private ScannedCodeAdapter listAdapter;

    boolean scanFlag = false;
    public final String uuid = UUID.randomUUID().toString();


    private boolean needCamera = false;
    private SurfaceView surfaceView = null;
    private ScanBoxView scanBox = null;
    /**
     * True once the preview surface exists; it decides whether startCamera opens the camera at
     * once or waits for the surfaceCreated callback.
     */
    private boolean surfaceCreated = false;


    /**
     * Region in camera frame coordinates that the decoder reads through getCropRect; null until
     * the first successful camera open.
     */
    private Rect cropRect = null;
    /**
     * Accepted codes with the newest at index 0; the adapter holds this same list instance, so
     * every change must be followed by notifyDataSetChanged.
     */
    private ArrayList scannedCodes = new ArrayList();
    /**
     * Allowed values for the result field named by addablePropKey; while empty, handleMessage
     * skips that check.
     */
    private ArrayList addableProps = new ArrayList();
    /**
     * Codes from the canNotAddCodes extra that addScannedCode refuses.
     */
    private ArrayList blockedCodes = new ArrayList();
    /**
     * Limit on the number of stored codes; zero or below, including the -1 default, means no
     * limit.
     */
    private double maxCount = -1.0d;
    private String maxTips = "";
    long lastLightTime = System.currentTimeMillis();
    int sampleIndex = 0;
    /**
     * Ring buffer of the last four average brightness readings; starting every slot at 255 means
     * four dark readings in a row are needed before the flash controls appear.
     */
    long[] lightSamples = new long[]{255, 255, 255, 255};
    /**
     * Minimum milliseconds between brightness readings; darkThreshold below is on the 0 to 255
     * luminance scale.
     */
    int lightInterval = 300;
    int darkThreshold = 60;
    boolean isDark;
    private boolean cameraPermitted = false;
    /**
     * True while a check request is in flight and for one second after its reply;
     * handleScannedCode ignores every code while it is set.
     */
    private boolean requesting = false;
    /**
     * True when an outCodeCheckUrl extra is given; codes are then sent for checking before being
     * listed.
     */
    private boolean needsCheck = false;
    /**
     * Extra parameters sent with each check; handleMessage appends values from accepted results to
     * them, so they grow across scans.
     */
    private JSONObject checkParams = null;
    /**
     * Entries holding requestKey, resultKey and initValue that map result fields into checkParams;
     * null turns that mapping off.
     */
    private JSONArray paramConfigs = null;
    private boolean resumed = false;
    private String title = "";
    private String checkUrl = "";
    private String blockedTips = "";
    private String addablePropTips = "";
    private String addablePropKey = "";
    private String backUrl;
    private String backTitle;
    /**
     * 1 for the camera tab, 2 for the list tab; saved in preferences so the screen reopens on the
     * tab last used.
     */
    private long currentIndex = 1L;
    private SharedPreferences prefs;
    private String picturePath = String.format("%s%s", CachePaths.cameraTmpPath, "/scan_pic.jpg");
    private Handler handler10;


    static {
        // ZBar's native iconv; the Java ZBar stand-in built here has no native part.
        try {
            // An UnsatisfiedLinkError is caught and ignored, so the class still loads when the
            // library is absent.
            System.loadLibrary("iconv");
        } catch (UnsatisfiedLinkError e) {
        }
    }

    /**
     * Both the OK button and cancelling the dialog finish the activity.
     */
    private void showCameraErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ContinuousScanCaptureActivityNew.this.getString(R.string.tip));
        builder.setMessage("Camera error");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ContinuousScanCaptureActivityNew.this.finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                ContinuousScanCaptureActivityNew.this.finish();
            }
        });
        builder.show();
    }

    /**
     * Does nothing if a camera is already open. Otherwise a fresh CameraManager is made and
     * captureHandler is cleared so initCamera3 builds a new one; with the surface present the
     * camera opens now, otherwise this activity registers for surface callbacks and surfaceCreated
     * opens it.
     */
    private void startCamera() {
        if (cameraManager != null && cameraManager.isOpen()) {
            return;
        }
        cameraManager = new CameraManager(this.getApplication());
        Log.e("camera", "executeResume~~~~~~~~");
        captureHandler = null;
        if (surfaceCreated) {
            initCamera3(surfaceView.getHolder());
            Log.e("camera", "2~~~~~~~~");
        } else {
            surfaceView.getHolder().addCallback(this);
        }
        // Resumes the inactivity timer paused in stopCamera.
        activityTimer.onResume();
    }

    /**
     * Stops decoding before closing the driver so no frame is handled after the camera is
     * released; any exception is swallowed so the rest of a pause or tab switch still runs. The
     * surface callback is removed while no surface exists, so a late surfaceCreated cannot reopen
     * the camera.
     */
    private void stopCamera() {
        Log.e("camera", "extractePause~~~~~~~~");
        try {
            if (captureHandler != null) {
                captureHandler.quitSynchronously();
                captureHandler = null;
            }
            activityTimer.onPause();
            cameraManager.closeDriver();
            if (!surfaceCreated) {
                surfaceView.getHolder().removeCallback(this);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Binds views and reads the display extras; it must run before setListeners and
     * permissionJudge, which use flashIcon, surfaceView and activityTimer set here.
     */
    private void initViews() {

        ((TextView) findViewById(R.id.txtTitle)).setText(title);
        findViewById(R.id.btnRight).setVisibility(View.GONE);
        ((Button) findViewById(R.id.btnRight)).setText(getString(R.string.scan_history));
        emptyView = findViewById(R.id.txtEmpty);

        findViewById(R.id.tab01).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((TextView) findViewById(R.id.tab01)).setTextColor(Color.parseColor("#ff9008"));
                ((TextView) findViewById(R.id.tab02)).setTextColor(Color.parseColor("#333333"));
                findViewById(R.id.viewPager).setVisibility(View.VISIBLE);
                findViewById(R.id.listWrapper).setVisibility(View.INVISIBLE);
                findViewById(R.id.txtTips).setVisibility(View.VISIBLE);
                findViewById(R.id.bottomButtonWarper).setVisibility(View.GONE);

                // Camera tab: the choice is saved so the next launch opens on this tab.
                currentIndex = 1;
                prefs.edit().putLong("ContinuousScanCaptureActivityNew_CURRENT_INDEX_KEY", 1).apply();
                // Marking the surface as created makes startCamera call initCamera3 directly
                // instead of waiting for a surface callback.
                if (resumed) {
                    surfaceCreated = true;
                    startCamera();
                }

            }
        });
        findViewById(R.id.tab02).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((TextView) findViewById(R.id.tab02)).setTextColor(Color.parseColor("#ff9008"));
                ((TextView) findViewById(R.id.tab01)).setTextColor(Color.parseColor("#333333"));
                findViewById(R.id.listWrapper).setVisibility(View.VISIBLE);
                findViewById(R.id.viewPager).setVisibility(View.INVISIBLE);
                findViewById(R.id.txtTips).setVisibility(View.GONE);
                findViewById(R.id.bottomButtonWarper).setVisibility(View.VISIBLE);
                // List tab: the camera is released while the list is shown, and scanReceiver
                // accepts hardware scans only in this state.
                currentIndex = 2;
                prefs.edit().putLong("ContinuousScanCaptureActivityNew_CURRENT_INDEX_KEY", 2).apply();
                if (resumed) {
                    stopCamera();
                }
            }
        });
        // Replays the saved tab's click to apply its layout; during onCreate resumed is still
        // false, so neither handler touches the camera yet.
        if (currentIndex == 1) {
            findViewById(R.id.tab01).performClick();
        } else if (currentIndex == 2) {
            findViewById(R.id.tab02).performClick();
        }


        surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        scanBox = (ScanBoxView) this.findViewById(R.id.scan_box);
        flashIcon = (ImageView) findViewById(R.id.flash_lignt);
        flashText = (TextView) findViewById(R.id.flash_lignt_text);
        flashText.setText(getResources().getString(R.string.flash_open));
        // The flash controls start hidden; handleLightshow shows them in dark scenes.
        flashIcon.setVisibility(View.INVISIBLE);
        flashText.setVisibility(View.INVISIBLE);

        if (getIntent().hasExtra("tips")) {
            ((TextView) findViewById(R.id.txtTips)).setText(getIntent().getStringExtra("tips"));
        }

        if (getIntent().hasExtra("buttonText")) {
            ((TextView) findViewById(R.id.filter_input_weixinlogin_button)).setText(getIntent().getStringExtra("buttonText"));
        }

        needCamera = getIntent().getBooleanExtra("needcamera", false);
        needFlashLight = getIntent().getBooleanExtra("isNeedFlashLight", false);

        // The raw extra is turned to text with String.valueOf so an extra of any type can be
        // parsed; -1.0 is the fallback passed to the parser.
        maxCount = PrintHelper.parseToDouble(String.valueOf(getIntent().getExtras().get("maxCount")), -1.0d);
        maxTips = getIntent().getStringExtra("maxTips");
        if (PrintHelper.isEmpty(maxTips)) {
            maxTips = getString(R.string.scan_max);
        }
        // initList is comma separated in scan order; reversing it puts the last code first,
        // matching the newest-first order of scannedCodes. Example: "a,b,c" becomes [c, b, a].
        String initList = getIntent().getStringExtra("initList");
        if (!PrintHelper.isEmpty(initList)) {
            ArrayList<String> list = new ArrayList(Arrays.asList(initList.split(",")));

            Collections.reverse(list);

            this.scannedCodes.addAll(list);
        }

        this.listAdapter = new ScannedCodeAdapter(this, this.scannedCodes);
        this.listView = (ListView) findViewById(R.id.listview);
        this.listView.setVisibility(View.VISIBLE);
        this.listView.setAdapter(this.listAdapter);

        this.confirmButton = (TextView) findViewById(R.id.filter_input_weixinlogin_button);
        this.confirmButton.setOnClickListener(this);

        // startCamera and stopCamera call this timer, so it must exist before permissionJudge
        // runs.
        activityTimer = new InactivityTimer(this);
        updateEmptyView();


    }


    /**
     * When opened by the jsbridge caller, the result is set to 0, which is
     * Activity.RESULT_CANCELED, before finishing.
     */
    private void finishScan() {
        if ("jsbridge".equals(this.getIntent().getStringExtra("from"))) {
            this.setResult(0);
        }
        this.finish();
    }

    /**
     * Entry point for both camera and hardware scans. Empty codes and codes arriving while a check
     * is pending are ignored; a code already in scannedCodes only shows the duplicate notice.
     * Otherwise the notice is cleared, the device vibrates for 200 ms and addScannedCode applies
     * the remaining rules.
     */
    private void handleScannedCode(String code) {
        if (!this.requesting && !TextUtils.isEmpty(code)) {
            for (int i = 0; i < this.scannedCodes.size(); i++) {
                if (!code.equals(this.scannedCodes.get(i))) continue;
                ((TextView) findViewById(R.id.duplicateTips)).setText(code + getString(R.string.duplicateScan));
                return;
            }
            ((TextView) findViewById(R.id.duplicateTips)).setText("");
            ((Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
            addScannedCode(code);
        }
    }

    /**
     * Opens the camera on the given holder. It returns early when the camera is already open,
     * which covers a surface callback arriving after startCamera already opened it, and when
     * camera permission is not yet confirmed; permissionJudge calls startCamera again once it is.
     * Open failures show the dialog that closes the screen.
     */
    private void initCamera3(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }

        if (!cameraPermitted) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);

            // A handler is built once per startCamera, which clears it first; before that, any
            // continuous_scan.jpg left from an earlier session is deleted.
            if (captureHandler == null) {

                cameraPath = String.format("%s%s", CachePaths.cameraTmpPath, "/continuous_scan.jpg");
                File file = new File(cameraPath);
                if (file.exists()) {
                    file.delete();
                }

                // getCameraPath then returns an empty path.
                if (!needCamera) {
                    cameraPath = "";
                }
                captureHandler = new CaptureActivityHandler(this, cameraManager, 768);
            }

            // The crop rectangle depends on the preview resolution chosen when the driver opened,
            // so it is recomputed after every open.
            updateCropRect();
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            showCameraErrorDialog();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            showCameraErrorDialog();
        }
    }

    private void updateCropRect() {
        // Width and height are swapped because the screen is locked to portrait while the camera
        // resolution is reported in landscape; a 1920x1080 resolution maps the scan box into an
        // area 1080 wide and 1920 high.
        int width = cameraManager.getCameraResolution().height;// 注意，我们这里返回的坐标值，是以相机预览数据坐标系为基础
        int height = cameraManager.getCameraResolution().width;

        this.cropRect = (this.scanBox.getScanBoxAreaRect(width, height));
    }

    private void initHandler() {
        if (handler10 == null) {
            this.handler10 = new Handler();
        }
    }

    /**
     * Shows the shared code list as numbered text rows. The number counts down from the list size,
     * so the newest code at position 0 gets the highest number and is drawn in blue: for [c, b, a]
     * the rows read 3、c, 2、b, 1、a.
     */
    class ScannedCodeAdapter extends BaseAdapter {

        private Context context;
        private ArrayList items;

        ScannedCodeAdapter(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public String getItem(int position) {
            return (String) this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                TextView textView = new TextView(this.context);
                convertView = textView;
                textView.setTextSize(14);
                textView.setTextColor(Color.parseColor("#333333"));
            }
            TextView textView = (TextView) convertView;

            textView.setText(String.format("%s、%s", (this.items.size() - position), this.items.get(position)));
            // The color is set on every bind because rows are recycled; a row that was once the
            // top entry would otherwise stay blue.
            if (position == 0) {
                textView.setTextColor(Color.BLUE);
            } else {
                textView.setTextColor(Color.parseColor("#333333"));
            }
            return convertView;
        }
    }

    @Override
    public Rect getCropRect() {
        return this.cropRect;
    }

    @Override
    public Handler getHandler() {
        return this.captureHandler;
    }

    @Override
    public void handleDecode(Result rawResult) {
        System.out.println("=================================" + rawResult.getText());
        activityTimer.onActivity();
        handleScannedCode(rawResult.getText());
        this.restartPreviewAfterDelay(1000);
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public String getCameraPath() {
        return cameraPath;
    }

    @Override
    public void handleLightshow(byte[] data) {


        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLightTime < lightInterval)
            return;
        if (!needFlashLight || currentIndex != 1)
            return;
        lastLightTime = currentTime;

        long total = 0;
        // Frames must hold width*height luminance bytes followed by half as many chroma bytes, as
        // in a 4:2:0 YUV layout; frames of any other size are skipped. Example: a 640x480 preview
        // gives length 307200, so a frame must be 460800 bytes.
        long length = cameraManager.getCamera().getParameters().getPreviewSize().width * cameraManager.getCamera().getParameters().getPreviewSize().height;

        float size = length * 1.5f;
        if (Math.abs(data.length - size) < 0.00001f) {
            // Every tenth luminance byte is summed as an unsigned value; 640x480 gives 30720
            // samples, and the division below turns the sum into their average on a 0 to 255
            // scale.
            for (int i = 0; i < length; i += 10) {
                total = total + (data[i] & 0x0ff);
            }
        } else {
            return;
        }

        total = total / (length / 10);

        // Wrapping the index keeps writes inside the four-slot buffer, overwriting the oldest
        // reading.
        this.sampleIndex = this.sampleIndex % lightSamples.length;
        this.lightSamples[sampleIndex] = total;
        this.sampleIndex++;

        // The scene counts as dark only if every stored reading is at or below darkThreshold; a
        // single brighter reading clears it.
        this.isDark = true;
        for (int i = 0; i < this.lightSamples.length; i++) {
            if (this.lightSamples[i] > this.darkThreshold) {
                this.isDark = false;
            }

        }

        Log.e(TAG, "摄像头环境亮度为 ： " + total);

        if (isFinishing()) {
            return;
        }
        // Visibility changes go through runOnUiThread, which views require whenever this runs off
        // the main thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isDark) {
                    flashIcon.setVisibility(android.view.View.VISIBLE);
                    flashText.setVisibility(android.view.View.VISIBLE);
                } else if (flashOff) {
                    flashIcon.setVisibility(android.view.View.GONE);
                    flashText.setVisibility(android.view.View.GONE);
                }
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        dismissProgressDialog();
        switch (msg.what) {
            case 100:
                String errorMessage;
                ScanCodeCheckRequest result = (ScanCodeCheckRequest) msg.obj;

                errorMessage = result.errorMsg;
                if (result.isValid() && "1".equals(result.status)) {

                    if ("0".equals(result.resultCode)) {
                        try {
                            // When addableProps and addablePropKey are both set, the result's
                            // value under that key must be in addableProps, or the code is refused
                            // with a toast and not added. Example: canAddProps "A,B" and a result
                            // value "C" is refused. Exceptions thrown here are printed and the
                            // code is added.
                            if (this.addableProps.size() > 0 && !PrintHelper.isEmpty(this.addablePropKey) && !this.addableProps.contains("" + result.resultData.optString(this.addablePropKey, ""))) {
                                if (PrintHelper.isEmpty(this.addablePropTips)) {
                                    CustomToast.showToastStatic(this, getString(R.string.scan_canNot_add), 0);
                                } else {
                                    CustomToast.showToastStatic(this, this.addablePropTips, 0);
                                }

                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        requesting = false;
                                    }
                                }, 1000);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The stored code is the one carried back in the reply, placed first to
                        // keep newest-first order.
                        scannedCodes.add(0, result.scanCode);
                        ContinuousScanCaptureActivity.scanResults.put(result.resultData);
                        listAdapter.notifyDataSetChanged();
                        updateEmptyView();

                        // Configured result fields are merged into checkParams so later checks
                        // carry the values of earlier accepted codes. Values are comma joined: old
                        // "x" plus new "y" gives "x,y"; an empty old value takes the new one; an
                        // empty new value leaves the old one.
                        if (this.paramConfigs != null && this.checkParams != null) {
                            for (int i = 0; i < this.paramConfigs.length(); i++) {
                                JSONObject config = this.paramConfigs.optJSONObject(i);
                                if (config != null) {
                                    String requestKey = config.optString("requestKey", "");
                                    String resultKey = config.optString("resultKey", "");

                                    if (!PrintHelper.isEmpty(requestKey) && !PrintHelper.isEmpty(resultKey)) {
                                        String oldValue = this.checkParams.optString(requestKey, "");
                                        String newValue = result.resultData.optString(resultKey, "");

                                        if (PrintHelper.isEmpty(oldValue)) {
                                            oldValue += newValue;
                                        } else if (!PrintHelper.isEmpty(newValue)) {
                                            oldValue += ",";
                                            oldValue += newValue;
                                        }

                                        try {
                                            this.checkParams.put(requestKey, oldValue);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }


                    } else {
                        showToast(result.resultMsg);
                    }

                } else {
                    showToast(result.errorMsg);
                }
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        requesting = false;
                    }
                }, 1000);
                break;
            default:
                break;
        }
    }

    private void updateEmptyView() {
        // The empty notice shows when no codes are stored, and the list layout shows only when the
        // notice is hidden.
        this.emptyView.setVisibility(this.scannedCodes == null || this.scannedCodes.size() == 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.listLayout).setVisibility(emptyView.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens the system picker for an image with request code 1003; a failure to start it is
     * ignored.
     */
    private void openGallery() {
        try {

            Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
            getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
            getAlbum.setType("image/*");
            startActivityForResult(getAlbum, 1003);
            overridePendingTransition(R.anim.push_bottom_in_new, R.anim.push_bottom_out_new);

        } catch (Exception e) {
        }
    }


    //权限的处理回调

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {
        CustomToast.showToast(this, getString(R.string.permission_camera));
        finish();
    }

    protected void light() {
        // Toggles the torch and swaps the icon and label between their open and close forms.
        if (this.flashOff) {
            this.flashOff = false;
            this.cameraManager.enableFlash();
            this.flashIcon.setImageDrawable(getResources().getDrawable(R.drawable.open_flash_icon));
            this.flashText.setText(getResources().getString(R.string.flash_close));
        } else {
            this.flashOff = true;
            this.cameraManager.disableFlash();
            this.flashIcon.setImageDrawable(getResources().getDrawable(R.drawable.close_flash_icon));
            this.flashText.setText(getResources().getString(R.string.flash_open));
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, finishScan applies the jsbridge result code.
        super.onBackPressed();
        finishScan();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_continuous_scan_capture_new;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flash_lignt:
            case R.id.flash_lignt_text:
                // Errors from toggling the flash are ignored so a tap cannot crash the screen.
                try {
                    light();
                } catch (Exception e) {

                }
                break;

            // Confirm button: with no backUrl the caller gets result code 10089; otherwise an H5
            // page for the server URL plus backUrl is opened. The screen finishes in both cases.
            case R.id.filter_input_weixinlogin_button:
                if (PrintHelper.isEmpty(backUrl)) {
                    setResult(10089);
                } else {
                    Intent intent = new Intent(context, H5ContentActivity.class);
                    intent.putExtra("url", AppUtils.getServerUrl() + backUrl);
                    intent.putExtra("title", backTitle);
                    startActivity(intent);
                }
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_continuous_scan_capture_new);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.initializeHandler();
        ContinuousScanCaptureActivity.scanResults = new JSONArray();
        this.needsCheck = false;

        prefs = getSharedPreferences("ContinuousScanCaptureActivityNew_CURRENT_INDEX_KEY", Context.MODE_PRIVATE);
        // The saved tab index defaults to 1, the camera tab.
        currentIndex = prefs.getLong("ContinuousScanCaptureActivityNew_CURRENT_INDEX_KEY", 1);

        // An unparsable outCodeCheckParam closes the screen with a toast.
        if (this.getIntent().hasExtra("outCodeCheckParam")) {
            try {
                this.checkParams = new JSONObject(this.getIntent().getStringExtra("outCodeCheckParam"));
            } catch (Exception e) {
                this.showToast(this.getString(R.string.scan_invalid_check_params));
                this.finish();
                return;
            }
        }

        // Any parse failure leaves paramConfigs null, which turns off default filling in
        // submitCode and merging in handleMessage.
        try {
            this.paramConfigs = new JSONArray(this.getIntent().getStringExtra("outCodeParamParse"));
        } catch (Exception e) {
        }

        this.checkUrl = this.getIntent().getStringExtra("outCodeCheckUrl");
        this.title = this.getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(this.title)) {
            this.title = this.getString(R.string.scan_title);
        }

        // Checks are sent only when a check URL is present.
        this.needsCheck = !TextUtils.isEmpty(this.checkUrl);

        // canNotAddCodes and canAddProps are comma separated; "a,b" gives [a, b].
        String canNotAddCodes = this.getIntent().getStringExtra("canNotAddCodes");
        if (!TextUtils.isEmpty(canNotAddCodes)) {
            ArrayList<String> list = new ArrayList(Arrays.asList(canNotAddCodes.split(",")));
            this.blockedCodes.addAll(list);
        }

        String canAddProps = this.getIntent().getStringExtra("canAddProps");
        if (!TextUtils.isEmpty(canAddProps)) {
            ArrayList<String> list = new ArrayList(Arrays.asList(canAddProps.split(",")));
            this.addableProps.addAll(list);
        }

        this.addablePropTips = this.getIntent().getStringExtra("canAddPropTips");
        this.addablePropKey = this.getIntent().getStringExtra("canAddPropKey");

        this.blockedTips = this.getIntent().getStringExtra("canNotAddTips");
        this.backUrl = this.getIntent().getStringExtra("backUrl");
        this.backTitle = this.getIntent().getStringExtra("backTitle");

        this.initViews();
        this.setListeners();
        this.initHandler();
        permissionJudge();
        // Runs last so the hardware scanner is set up to send the broadcast that scanReceiver
        // expects.
        this.configureScanner();
    }

    @Override
    protected void onDestroy() {
        // Unregistering throws IllegalArgumentException when onPause already unregistered the
        // receiver; the catch keeps super.onDestroy reachable.
        try {
            this.activityTimer.shutdown();
            unregisterReceiver(scanReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // The receiver is dropped so hardware scans are not handled while paused; the camera is
        // stopped only on the camera tab, since switching to the list tab already stopped it.
        try {
            unregisterReceiver(scanReceiver);
        } catch (Exception e) {
        }

        super.onPause();

        if (currentIndex == 1) {
            stopCamera();
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanent denial closes the screen; any other denial asks again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            CustomToast.showToast(this, getString(R.string.permission_camera));
            finish();
        } else {
            permissionJudge();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to EasyPermissions, which calls the permission callbacks and the method
        // annotated with @AfterPermissionGranted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        // Registers for the hardware scanner broadcast at the highest priority so this receiver is
        // called before lower-priority ones, then starts the camera when the camera tab is
        // showing.
        IntentFilter scanDataIntentFilter = new IntentFilter("qince_SCANACTION");

        // 系统默认优先级为0，此Intent Filter优先级为int 最大值。
        scanDataIntentFilter.setPriority(Integer.MAX_VALUE);

        // 注册Intent Filter与广播接收器之间的关系
        // 2 为 RECEIVER_EXPORTED
        if (Build.VERSION.SDK_INT > 33) {
            // From API 34, registering for broadcasts that are not from the system requires the
            // exported flag, so the three-argument form is used there.
            this.registerReceiver(scanReceiver, scanDataIntentFilter,2);
        } else {
            this.registerReceiver(scanReceiver, scanDataIntentFilter);
        }
        super.onResume();
        resumed = true;
        if (currentIndex == 1) {
            startCamera();
        }
    }

    /*公共方法。重新扫描*/
    public void restartPreviewAfterDelay(long delayMS) {
        // Posts restart_preview to the capture handler after the delay; a stopped camera has no
        // handler, so nothing is scheduled.
        if (captureHandler != null) {
            captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

    /**
     * Through the annotation, EasyPermissions calls this again when request code 2 is granted, so
     * the granted branch sets cameraPermitted and opens the camera on the camera tab. Without
     * permission it asks with the camera rationale.
     */
    @AfterPermissionGranted(2)
    private void permissionJudge() {
        String[] perms = {Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            cameraPermitted = true;
            if (currentIndex == 1) {
                startCamera();
            }
        } else {
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 2, perms).setRationale(R.string.permission_camera).setTheme(R.style.translucent).build());
        }
    }

    private void setListeners() {
        this.flashIcon.setOnClickListener(this);
        this.flashText.setOnClickListener(this);
        // btnRight is hidden in initViews, but its listener still opens the gallery once a storage
        // permission check passes.
        findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!PermissionUtils.judgeStoragePermission(ContinuousScanCaptureActivityNew.this))
                    return;
                openGallery();
            }
        });

        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击顶部返回
                finishScan();
            }
        });


    }

    /**
     * Sends a code to checkUrl for checking. requesting is set first so further scans are ignored
     * until handleMessage clears it. Accepted codes are sent as one comma list, newest first: [c,
     * b, a] gives "c,b,a".
     */
    private void submitCode(String code) {
        this.requesting = true;
        this.showProgressDialog("");

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.scannedCodes.size(); i++) {
            sb.append(this.scannedCodes.get(i));

            if (i != this.scannedCodes.size() - 1) {
                sb.append(",");
            }
        }

        // Each configured requestKey still empty in checkParams gets its initValue, creating
        // checkParams if needed. Example: a config with requestKey "ids" and initValue "0" puts
        // ids "0" only while ids is empty.
        if (this.paramConfigs != null) {
            if (this.checkParams == null) {
                this.checkParams = new JSONObject();
            }
            for (int i = 0; i < this.paramConfigs.length(); i++) {
                JSONObject config = this.paramConfigs.optJSONObject(i);
                if (config != null) {
                    String requestKey = config.optString("requestKey", "");
                    String defaultValue = config.optString("initValue", "");

                    if (!PrintHelper.isEmpty(requestKey)) {//添加默认值
                        try {
                            if (PrintHelper.isEmpty(PrintHelper.optJSONObject(this.checkParams, requestKey, ""))) {
                                this.checkParams.put(requestKey, defaultValue);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // The reply comes back through handleMessage as message 100, which casts its object to
        // ScanCodeCheckRequest.
        ScanCodeCheckRequest request = new ScanCodeCheckRequest(this.handler, code, sb.toString(), this.checkUrl, this.checkParams);
        JsonRequestManager.getInstance().addRequest(request);
    }

    /**
     * Applies the maximum count first, then the blocked list, then either the server check or
     * direct storage. Example: with maxCount 3 and three stored codes, the fourth is refused with
     * the max message. A blocked code is dropped without a toast when blockedTips is empty.
     */
    private void addScannedCode(String code) {
        if (maxCount > 0 && this.scannedCodes.size() >= this.maxCount) {
            CustomToast.showToastStatic(this, PrintHelper.isEmpty(this.maxTips) ? getString(R.string.scan_success_max) : this.maxTips, 0);
        } else if (this.blockedCodes.size() > 0 && this.blockedCodes.contains(code)) {
            if (!PrintHelper.isEmpty(this.blockedTips)) {
                CustomToast.showToastStatic(this, this.blockedTips, 0);
            }
        } else {
            if (this.needsCheck) {
                this.submitCode(code);
            } else {
                // Without a check, the code goes to the front of the list and a JSON object
                // holding it under scanCode is appended to scanResults.
                this.scannedCodes.add(0, code);
                JSONObject json = new JSONObject();
                try {
                    json.put("scanCode", code);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ContinuousScanCaptureActivity.scanResults.put(json);
                this.listAdapter.notifyDataSetChanged();
                this.updateEmptyView();
            }
        }
    }


    /**
     * Asks the device scanner service, through a settings broadcast, to send scans as broadcasts
     * with the action and data key that scanReceiver reads, with sound and vibration on.
     */
    private void configureScanner() {
        // 配置源信息
        Intent send = new Intent("com.android.scanner.service_settings");
        // 广播的Action 的设置
        send.putExtra("action_barcode_broadcast", "qince_SCANACTION");
        // 扫描数据以广播方式发送
        send.putExtra("barcode_send_mode", "BROADCAST");
        // 扫描数据广播的 Key 的设置
        send.putExtra("key_barcode_broadcast", "scannerdata");
        // 提示音的开启
        send.putExtra("sound_play", true);
        // 震动的开启
        send.putExtra("viberate", true);
        sendBroadcast(send);
    }

    // 定义扫描广播接收器

    BroadcastReceiver scanReceiver = new BroadcastReceiver() {

        // Hardware scans are handled only while the list tab is shown. Line breaks added by the
        // scanner are removed before the duplicate, limit and check rules run.
        @Override
        public void onReceive(Context context, Intent intent) {
            // 得到当前扫描广播的Action
            String action = intent.getAction();
            if (action.equals("qince_SCANACTION")) {
                // 得到KEY对应的扫描数据
                String scanData = intent.getStringExtra("scannerdata");
                if (currentIndex == 2) {
                    if (!PrintHelper.isEmpty(scanData)) {
                        ContinuousScanCaptureActivityNew.this.handleScannedCode(scanData.replaceAll("\n", ""));
                    }
                }
            }
        }

    };


    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Opens the camera only on the first callback while the flag is clear; a camera-tab click
        // that already set the flag has opened it through startCamera.
        if (!surfaceCreated) {
            surfaceCreated = true;
            initCamera3(surfaceHolder);
            Log.e("camera", "3~~~~~~~~");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next startCamera wait for a new surface instead of using a
        // destroyed one.
        surfaceCreated = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

}
