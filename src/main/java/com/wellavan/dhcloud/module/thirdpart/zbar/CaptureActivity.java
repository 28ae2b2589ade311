/*
 * Runs a camera-based barcode and QR scanner and turns the first decoded text into navigation or
 * an event. After the camera permission is granted, startCamera opens the camera, adds a
 * CameraPreview and starts the scan-line animation. Each preview frame is rotated, cropped to the
 * on-screen frame and passed to ZBar. The first non-empty result stops the preview and vibrates.
 * It then opens an H5 page or posts QrCodeValue or QrCodeResult on EventBus, depending on the text
 * and the from extra, and finishes. Auto-focus repeats through a Handler loop that ends when
 * previewing turns false.
 */
package com.wellavan.dhcloud.module.thirdpart.zbar;

import app.util.AppUtils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;

import app.bridge.result.QrCodeResult;
import app.bridge.result.QrCodeValue;

import java.lang.reflect.Field;
import java.util.Date;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.greenrobot.eventbus.EventBus;

/**
 * 类说明   扫描条行码  二维码Activity
 */
public class CaptureActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {
    static {
        // ZBar's native iconv; the Java ZBar stand-in built here has no native part.
        try {
            // A missing library only throws UnsatisfiedLinkError, which is swallowed so the class
            // still loads.
            System.loadLibrary("iconv");
        } catch (UnsatisfiedLinkError e) {
        }
    }

    /**
     * Created in startCamera; stays null while the permission is refused, which light() checks
     * for.
     */
    private CameraManager cameraManager;
    private Camera camera;
    private CameraPreview cameraPreview;
    private FrameLayout previewContainer;
    private ImageView scanLine;
    /**
     * Crop region in rotated-frame pixels; null until updateScanRect runs on the first frame.
     */
    private Rect scanRect = null;
    private boolean resultHandled = false;
    /**
     * Gates the auto-focus loop; set false once a result is found or the camera is stopped, so
     * autoFocusRunnable stops calling into the camera.
     */
    private boolean previewing = true;
    private ImageScanner imageScanner = null;
    /**
     * Created in startCamera; autoFocusCallback posts to it, so focus results rely on startCamera
     * having run.
     */
    private Handler autoFocusHandler;
    //设定一个闪关灯的标识，状态为黑
    boolean lightOff = true;
    private TextView lightText;
    private ImageView lightButton;
    //文字显示
    private TextView helpText;
    private RelativeLayout scanArea = null;
    //中间浅色框
    private RelativeLayout scanFrame = null;
    //离开方式：来自：main  h5
    private String from;

    /**
     * Read from the intent in initViews; when false, 16-character DD codes skip the sale receipt
     * page and fall through to the from-based handling.
     */
    private boolean isNeedSaleReceiptRedirect = true;

    /**
     * Matched in onRequestPermissionsResult to tell the camera request apart from others.
     */
    public static int CAMERA_PERMISSION_REQUEST_CODE = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    public void initData() {
        // Selects how a plain result is returned: from_main posts QrCodeValue, from_h5 posts
        // QrCodeResult, and any other value only closes the screen.
        from = getIntent().getStringExtra("from");
    }

    @Override
    public void initView() {
        initViews();
        bindClickListeners();

        // Views must exist before startCamera, which adds the preview to previewContainer; without
        // the permission, starting waits for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(CaptureActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            //已有相机使用权限
            startCamera();
        } else {
            ActivityCompat.requestPermissions(
                    CaptureActivity.this, new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setOnClickListener replaces any earlier listener, so binding again here does not stack
        // handlers.
        bindClickListeners();
    }

    private void updateScanRect() {

        // Frames are rotated 90 degrees before scanning, so the camera resolution's y becomes the
        // image width and x its height.
        int cameraW = cameraManager.getCameraResolution().y;
        int cameraH = cameraManager.getCameraResolution().x;

        int[] location = new int[2];
        scanFrame.getLocationInWindow(location);

        int scanFrameX = location[0];
        // getLocationInWindow measures from the window top; taking off the status bar height puts
        // y on the same base as scanArea's height.
        int scanFrameY = location[1] - getStatusBarHeight();
        int scanFrameW = scanFrame.getWidth();
        int scanFrameH = scanFrame.getHeight();
        int scanAreaW = scanArea.getWidth();
        int scanAreaH = scanArea.getHeight();

        // Scales the frame from view pixels to frame pixels, multiplying before dividing. Example:
        // resolution 1280x720 gives cameraW 720 and cameraH 1280; a 1080x1920 scanArea with a
        // 600x600 frame at (240, 660) yields l 160, t 440, w 400, h 400, so scanRect is (160, 440,
        // 560, 840).
        int l = scanFrameX * cameraW / scanAreaW;
        int t = scanFrameY * cameraH / scanAreaH;
        int w = scanFrameW * cameraW / scanAreaW;
        int h = scanFrameH * cameraH / scanAreaH;

        scanRect = new Rect(l, t, l + w, t + h);
    }

    private void initViews() {
        // Defaults to true, so the sale receipt redirect applies unless the caller turns it off.
        isNeedSaleReceiptRedirect = this.getIntent().getBooleanExtra("isNeedSaleReceiptRedirect",
                true);
        previewContainer = (FrameLayout) findViewById(R.id.fl_contianerccc_captureactivity);
        scanLine = (ImageView) findViewById(R.id.scan_line);

        lightButton = (ImageView) findViewById(R.id.iv_light_bt);
        lightText = (TextView) findViewById(R.id.tv_light);
        lightText.setText(getResources().getString(R.string.open_light));
        helpText = (TextView) findViewById(R.id.text_advice);

        // Title and tips come from optional extras; without them the layout's own text stays.
        if (getIntent().hasExtra("title")) {
            ((TextView) findViewById(R.id.tv_title_capture)).setText(getIntent().getStringExtra("title"));
        }

        if (getIntent().hasExtra("tips")) {
            ((TextView) findViewById(R.id.tv_tips)).setText(getIntent().getStringExtra("tips"));
        }

        scanArea = (RelativeLayout) findViewById(R.id.capture_scan_area);
        scanFrame = (RelativeLayout) findViewById(R.id.capture_scan_frame);
    }

    private void startCamera() {
        imageScanner = new ImageScanner();
        // A density of 3 makes ZBar scan every third row and column of the image.
        imageScanner.setConfig(0, Config.X_DENSITY, 3);
        imageScanner.setConfig(0, Config.Y_DENSITY, 3);

        autoFocusHandler = new Handler();

        cameraManager = new CameraManager(CaptureActivity.this);

        try {
            // If opening fails, the dialog is shown but setup still goes on with whatever
            // getCamera returns.
            cameraManager.openDriver();
        } catch (Exception e) {
            e.printStackTrace();
            showTip();
        }
        camera = cameraManager.getCamera();
        //创建cameraPreview控件,然后把它放置到frameLayout上
        cameraPreview = new CameraPreview(CaptureActivity.this, camera, previewCallback,
                autoFocusCallback);
        previewContainer.addView(cameraPreview);
        //为扫描线设置一个往返移动的动画
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.85f);
        animation.setDuration(3000);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.REVERSE);
        scanLine.startAnimation(animation);
    }

    private void stopCamera() {
        // The null check makes a second call, or a call when the camera never opened, do nothing.
        if (camera != null) {
            previewContainer.removeView(cameraPreview);
            // Cleared first so a pending autoFocusRunnable will not call autoFocus on the released
            // camera.
            previewing = false;
            // Detached before release so no further frame reaches the scanner.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    private Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            // Refocuses only while previewing; once that is false, the loop with autoFocusCallback
            // ends.
            if (previewing)
                camera.autoFocus(autoFocusCallback);
        }
    };

    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        public void onPreviewFrame(byte[] data, Camera camera) {
            // Only the first width*height bytes are read, one byte per pixel; the rest of
            // rotatedData stays zero.
            Camera.Size size = camera.getParameters().getPreviewSize();

            // 将预览数据顺时针旋转90度
            byte[] rotatedData = new byte[data.length];
            // Rotates clockwise: pixel (x, y) goes to row x, column height-1-y of an image that is
            // height pixels wide. For a 4x3 frame, (0,0) lands at index 2 and (3,2) at index 9.
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    rotatedData[x * size.height + size.height - y - 1] = data[x
                            + y * size.width];
                }
            }

            // Swaps the dimensions to describe the rotated image.
            int tmp = size.width;
            size.width = size.height;
            size.height = tmp;

            // Recomputed on every frame, so later layout changes are picked up.
            updateScanRect();

            // Y800 tells ZBar the data is 8-bit grayscale; the crop limits decoding to the
            // on-screen frame.
            Image mImage = new Image(size.width, size.height, "Y800");
            mImage.setData(rotatedData);
            mImage.setCrop(scanRect.left, scanRect.top, scanRect.width(), scanRect.height());

            String result = null;
            // A non-zero return means at least one symbol was decoded; if several are found, the
            // loop keeps the last one's text.
            int rt = imageScanner.scanImage(mImage);
            if (rt != 0) {
                SymbolSet syms = imageScanner.getResults();
                for (Symbol sym : syms) {
                    result = sym.getData();
                }
            }

            // An empty or null result leaves the preview running for the next frame.
            if (!TextUtils.isEmpty(result)) {
                previewing = false;
                // Detaching the callback and stopping the preview keeps later frames from being
                // decoded again while the activity closes.
                CaptureActivity.this.camera.setPreviewCallback(null);//停止拍照
                CaptureActivity.this.camera.stopPreview();
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(200L);
                //跳转到业务中
                if (result.startsWith("h5://")) {
                    String tryUrl = result.replace("h5://", "");
                    if (!tryUrl.startsWith("http") && !tryUrl.startsWith("https")) {
                        tryUrl = AppUtils.getServerUrl() + tryUrl;
                    }
                    // Appends the current time in milliseconds as t, joined with & when a query
                    // already exists, so /a?x=1 becomes /a?x=1&t=<millis>.
                    if (tryUrl.contains("?")) {
                        tryUrl += "&t=" + new Date().getTime();
                    } else {
                        tryUrl += "?t=" + new Date().getTime();
                    }
                    // Only URLs on the configured server open a page; others are dropped and the
                    // activity still finishes.
                    if (isServerUrl(tryUrl)) {
                        Intent intent = new Intent(CaptureActivity.this, H5ContentActivity.class);
                        intent.putExtra("url", tryUrl);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_exit, R.anim.activity_enter);
                    }
                } else if (result.startsWith("DD") && result.length() == 16 && isNeedSaleReceiptRedirect) {
                    // Reached for 16-character codes starting with DD when the redirect is
                    // enabled; the code is placed in the sale receipt redirect route with t and
                    // isFromApp=1 in the query.
                    Intent intent = new Intent(CaptureActivity.this, H5ContentActivity.class);
                    intent.putExtra("url", AppUtils.getServerUrl() + "/h5fw/#/_react_/saleReceiptRedirect/" + result + "?t=" + new Date().getTime() + "&isFromApp=1");
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_exit, R.anim.activity_enter);
                } else if ("from_main".equals(from)) {
                    //主窗口内
                    EventBus.getDefault().post(new QrCodeValue(result));
                } else if ("from_h5".equals(from)) {
                    //H5
                    EventBus.getDefault().post(new QrCodeResult(result));
                }

                // Runs for every non-empty result, whether or not a page opened or an event was
                // posted.
                CaptureActivity.this.finish();
                resultHandled = true;
            }
        }
    };

    private boolean isServerUrl(String url) {
        String serverUrl = withoutDefaultPort(AppUtils.getServerUrl());
        url = withoutDefaultPort(url);
        // An empty server URL matches nothing.
        if (TextUtils.isEmpty(serverUrl) || !url.startsWith(serverUrl)) {
            return false;
        }
        if (serverUrl.endsWith("/") || url.length() == serverUrl.length()) {
            return true;
        }
        char next = url.charAt(serverUrl.length());
        return next == '/' || next == '?' || next == '#';
    }

    /** "https://host:443/x" and "https://host/x" are the same page. */
    private static String withoutDefaultPort(String url) {
        // Strips the port only when it ends the authority, so :4430 stays; the host part may not
        // hold a slash, ?, #, @, backslash or colon, which also leaves user-info forms unchanged.
        return url.replaceFirst("^(https://[^/?#@\\\\:]+):443(?=[/?#]|$)", "$1")
                .replaceFirst("^(http://[^/?#@\\\\:]+):80(?=[/?#]|$)", "$1");
    }

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        // Every focus result, success or not, schedules autoFocusRunnable one second later, which
        // refocuses while previewing, giving a repeating focus cycle.
        public void onAutoFocus(boolean success, Camera camera) {
            autoFocusHandler.postDelayed(autoFocusRunnable, 1000);
        }
    };

    //绑定监听事件
    private void bindClickListeners() {
        // The flash icon and its label share one handler that toggles the light; the help text
        // opens CaptureHelpActivity.
        lightButton.setOnClickListener(this);
        lightText.setOnClickListener(this);
        helpText.setOnClickListener(this);
        findViewById(R.id.iv_back_menu_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An H5 caller gets QrCodeResult(true), so the waiting page gets an answer even
                // when nothing was scanned.
                if ("from_h5".equals(from)) {
                    EventBus.getDefault().post(new QrCodeResult(true));
                }
                CaptureActivity.this.finish();
            }
        });
    }

    /** Hardware Back leaves the same way as the title bar's back button, answering the page. */
    @Override
    public void onBackPressed() {
        findViewById(R.id.iv_back_menu_capture).performClick();
    }

    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty grantResults, as when the request is interrupted, counts as refusal and
            // shows the tip.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                showTip();
            }
        }
    }

    //闪光灯监听
    protected void light() {
        // Without startCamera having run there is no flash to switch, so the tap does nothing.
        if (cameraManager == null) {
            return;
        }
        // lightOff tracks the state this screen set, and the icon and label are switched with it.
        if (lightOff) {//当前为关的状态，需要打开
            lightOff = false;
            cameraManager.openLight();
            lightButton.setImageDrawable(getResources().getDrawable(
                    R.drawable.scan_open));
            lightText.setText(getResources().getString(R.string.close_light));
        } else {//当前为打开的状态，需要关闭
            lightOff = true;
            cameraManager.offLight();
            lightButton.setImageDrawable(getResources().getDrawable(
                    R.drawable.scan_close));
            lightText.setText(getResources().getString(R.string.open_light));
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // The flash icon and its label fall through to the same case.
            case R.id.iv_light_bt:
            case R.id.tv_light: {
                light();
                break;
            }
            case R.id.text_advice: {
                Intent intent = new Intent(CaptureActivity.this,
                        CaptureHelpActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_exit, R.anim.activity_enter);
                break;
            }
            default:
                break;
        }
    }

    public void showTip() {
        new AlertDialog.Builder(CaptureActivity.this).setTitle("打开相机异常").setIcon(null)
                .setMessage("请检查应用是否具有开启相机的权限。\n如果应用提示申请相机权限，请设置允许！然后重试。").show();
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        try {
            // Reads the framework's internal status_bar_height resource id by reflection; any
            // failure returns 0, which leaves the scan frame's y uncorrected.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera after the base class teardown; stopCamera does nothing if the camera
        // was never opened.
        stopCamera();
    }
}
