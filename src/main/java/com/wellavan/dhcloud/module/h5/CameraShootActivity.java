/*
 * Runs a full-screen, portrait-locked CameraX screen that takes one photo or a series up to a
 * count. It can stamp photos with text or location watermarks and reports the saved files through
 * an EventBus result when the user confirms or backs out. initData reads the intent extras that
 * choose the mode (single, multi, OCR, AI picture check). permissionJudge then binds preview,
 * capture and frame-analysis use cases. A shutter press runs takePhoto, processPicture, then
 * applyWatermark or processResult, then processSingleMode or processInBackground, and finally
 * savePhoto; LocationReceiver can resume this chain once a fix or a timeout arrives. Recapture,
 * dark, blur and scene-classifier flags decide whether a shot joins the list or waits for confirm
 * or retake. Many fields are shared between the main thread, worker threads, the timer thread and
 * the analyzer thread.
 */
package com.wellavan.dhcloud.module.h5;

import app.util.AppUtils;
import app.util.DebugLog;
import app.util.FileUtils;
import app.util.PrintHelper;

import app.core.CachePaths;
import classify.ClassifyResult;
import com.google.common.util.concurrent.ListenableFuture;
import app.bridge.result.ChooseImageResult;
import app.bridge.result.OcrResult;
import piccheck.PicCheckManager;
import storage.AppContextHolder;
import model.ImagePreviewParams;
import tflite.TfClassifier;
import tfparam.TfParam;
import app.db.UploadFile;
import app.db.UploadFileDao;
import watermark.WatermarkParams;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.github.chrisbanes.photoview.PhotoView;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.FocusImageView;
import com.wellavan.dhcloud.common.view.MessageDialog;
import com.wellavan.dhcloud.module.thirdpart.location.loc.CoordTransform;
import com.wellavan.dhcloud.module.thirdpart.location.loc.HybridLocationManager;
import com.wellavan.dhcloud.module.thirdpart.location.loc.LocationCallback;
import com.wellavan.dhcloud.module.thirdpart.location.loc.LocationInfo;
import com.wellavan.dhcloud.module.thirdpart.location.loc.LocationUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 拍照页面
 */
public class CameraShootActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks, LifecycleOwner {
    /**
     * Compared with the aiIvType extra. They choose the scene-classifier rule in detectScene, the
     * tilt toast on the shutter and the scene-failure text in showCheckResultDialog. Only huojia,
     * bingxiang and gexiang have a classifier rule; didui only changes the tilt hint and toast.
     */
    public static String TYPE_HUOJIA = "huojia";
    public static String TYPE_BINGXIANG = "bingxiang";
    public static String TYPE_DIDUI = "didui";
    public static String TYPE_GEXIANG = "gexiang";

    ImageView switchButton;
    ImageView flashButton;
    ImageView takePhotoButton;
    TextView confirmButton;
    TextView placeholderText;
    TextView retakeButton;
    ImageView thumbnailView;
    TextView countText;
    SeekBar zoomBar;
    RelativeLayout topLayout;
    RelativeLayout bottomLayout;
    private OrientationListener orientationListener;
    /**
     * Phone orientation snapped by OrientationListener to 0, 90, 180 or 270. Icons and thumbnails
     * are rotated by its negative so they read upright while the activity itself stays portrait.
     */
    private int deviceOrientation = 0;
    /**
     * Orientation for which the icons were last redrawn. buildRotationMatrix also adds it to the
     * EXIF rotation, so a shot taken with the phone held sideways is turned by that extra amount.
     */
    private int displayRotation = 0;
    private Bitmap displayBitmap;
    private Bitmap photoBitmap;
    private Bitmap detectBitmap;
    /**
     * Baseline for the seconds-since-preview part of the file name. It is set at setup and reset
     * after every successful save, so each name counts from the previous saved photo.
     */
    private long previewStartTime;
    private long captureTime;
    private SensorManager sensorManager;
    private boolean sensorRegistered;
    /**
     * Cycled 0, 1, 2 by switchFlash and stored under take_photo_flashtype. The icons show 1 as on,
     * 2 as auto and 0 as off, and the same int goes straight to ImageCapture.setFlashMode.
     */
    private int flashMode;
    /**
     * Pitch and roll in degrees, updated by sensorListener on every accelerometer sample. They are
     * read by the tilt hint and sampled at each shutter press.
     */
    private double pitchAngle;
    private double rollAngle;
    public String tempDir;
    /**
     * Pitch truncated to int at the shutter press. savePhoto rewrites it in place into a 0..90
     * value for the file name.
     */
    private int pitchAtCapture;
    private int rollAtCapture;
    private int lensFacing = CameraSelector.LENS_FACING_BACK;
    private boolean watermarkEnabled = false;
    private int previewWidth;
    /**
     * Paths accepted into the multi-shot set. Its size is checked against maxCount on the shutter
     * and shown as "n/max". In single mode nothing is added to it.
     */
    private ArrayList capturedPaths;
    private boolean hasThumbnail = false;
    /**
     * Only ever set to true, at the first shutter press. From then on OrientationListener also
     * redraws the thumbnail when the phone turns.
     */
    boolean capturing = false;
    private String baseDir;
    public String thumbPath;
    private boolean singleMode;
    /**
     * Saved file of the current single-mode shot. Retake and back delete it, and OCR confirm sends
     * it for recognition.
     */
    private String photoPath = "";
    /**
     * Multi-mode shot that failed a check and is shown full screen awaiting confirm or retake;
     * empty when there is none. The file is already saved and listed in savedPaths at this point.
     */
    private String pendingPhotoPath;
    /**
     * True until the first location result, timeout or processResult. While it is true and
     * location can be used, applyWatermark defers the stamp to LocationReceiver instead of using
     * the clock.
     */
    private boolean locationPending = true;
    /**
     * Time text for the watermark. It carries the photo_loc_fail label when no fix is available,
     * which applyWatermark tests to tell a fix from a failure.
     */
    private String watermarkTime;
    private String address;
    /**
     * lastLocationTime is the wall-clock time of the last fix or stamp. locationTime is the fix's
     * own timestamp, moved forward by the elapsed seconds at each stamp.
     */
    private Date lastLocationTime;
    private Date locationTime;
    private String submitName;
    private String photoType;
    private String writeLatlon;
    private String writePicinfo;
    private String customerName;
    private String cmLocation;
    /**
     * From the "count" extra, default 0. A shutter press is refused once captured count reaches
     * it, so with 0 every press shows the limit toast.
     */
    private int maxCount;
    /**
     * Highest three-digit sequence already used in the target folder, found by initData. savePhoto
     * pre-increments it for each new name.
     */
    private int photoSeq;
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * Millisecond log timestamps use Locale.CHINA, while the watermark format above follows the
     * device locale.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss SSS", Locale.CHINA);
    private boolean ocrMode = false;
    private boolean priceTag = false;
    private String priceTagPath = "";
    private String accessKey;
    private String secretKey;
    /**
     * Set by initOcr once an access token is obtained. An OCR-mode shutter press is refused with
     * errorMessage until it is true.
     */
    private boolean ocrTokenReady = false;
    private String errorMessage;
    private MessageDialog confirmDialog;
    private MessageDialog ocrDialog;
    private View cropArea;
    /**
     * Allows exactly one repeat of token initialisation when the first error message contains
     * [283504].
     */
    private boolean tokenRetryAllowed = true;
    private LocationReceiver locationReceiver;
    private HybridLocationManager locationManager;
    private LocationInfo locationInfo;
    private int captureCount;
    private PhotoView photoView;
    private int photoRotation;
    /**
     * Pending 5 s re-capture started on each shutter press. A successful capture cancels it, and
     * takePhoto's onError uses its presence to know that a retry is still due.
     */
    private Timer retryTimer;
    /**
     * False from a shutter press until the capture succeeds or the retry has also failed. It keeps
     * a second press from starting another capture meanwhile.
     */
    private boolean canShoot = true;
    private boolean isAiIv = false;
    private String aiIvType;
    /**
     * initData forces enabled to true and skipPreviewCheck to false after reading the extra. The
     * recapture branches guarded by skipPreviewCheck depend on that value.
     */
    private TfParam tfParam;
    /**
     * Snapshot of recaptureFound taken by previewCheck just after saving. It decides whether the
     * recapture dialog applies to this shot.
     */
    private boolean previewRecapture = false;
    /**
     * Read by the result gates to route a shot to the dark (2) or blur (1) dialog instead of the
     * list.
     */
    private boolean blurDetected = false;
    private boolean darkDetected = false;
    private String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    private String defaultCode = "W00";
    private String viewId;
    /**
     * Text lines from the waterparams extra. When present they are drawn at decode time, and
     * initData turns off the location watermark so nothing is stamped twice.
     */
    private ArrayList waterParams;
    private PreviewView previewView;
    private Preview preview;
    private ImageCapture imageCapture;
    private ImageAnalysis imageAnalysis;
    private Camera camera;
    private FocusImageView focusView;
    /**
     * Straight-line distance in metres from cmLocation to the fix, filled by buildWatermarkLines.
     * savePicInfo receives it; it is empty when there is no cmLocation or fix.
     */
    private String distanceText;
    /**
     * Set when the verDetect extra is "1". With AI mode on, it enables the tilt hint and the
     * refusal to shoot while tilted.
     */
    private boolean verifyDetect = false;
    private WatermarkParams waterParam;
    /**
     * Parallel lists of file names and full paths for every successful save, kept index-aligned by
     * forgetSaved. They are the payload of ChooseImageResult.
     */
    private ArrayList savedNames = new ArrayList<>();
    private ArrayList savedPaths = new ArrayList<>();

    /**
     * Turns each accelerometer sample into pitch (tilt of the z axis out of the x-y plane) and
     * roll (tilt of the y axis). Example: a phone lying face up reads z≈9.8, x=y=0, giving pitch
     * 90 and roll 0. Held upright in portrait, y≈9.8, giving pitch ≈0 and roll ≈90.
     */
    SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float[] values = event.values;
                float x = values[0];
                float y = values[1];
                float z = values[2];
                pitchAngle = Math.atan2(z, Math.sqrt(y * y + x * x)) / Math.PI * 180; // 俯仰角
                rollAngle = Math.atan2(y, Math.sqrt(x * x + z * z)) / Math.PI * 180; // 横滚角
                // The tilt hint is re-evaluated on every sample, so it appears and disappears as
                // the phone moves.
                updateTiltHint();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    boolean paused = false;
    /**
     * Set by finishWithIntent or onBackPressed instead of finishing while processing is true.
     */
    boolean pendingFinish = false;
    boolean pendingResult = false;
    long lastCheckTime = 0L;
    int checkCount = 0;
    /**
     * Set by detectPictureFake when a frame is judged a recapture, and kept until retake, confirm
     * or the end of a passing multi-shot. A single hit therefore marks every later shot until one
     * of those resets it.
     */
    boolean recaptureFound = false;
    boolean processing = false;
    int fakeCount = 0;
    /**
     * JPEG bytes of the first pre-capture, kept for the life of the activity. processPicture
     * compares later captures against them, and isCheckStarted treats them as proof that the check
     * already ran.
     */
    private byte[] firstPictureBytes = null;
    private long firstPictureTime = 0L;
    private long lastFrameTime = 0L;
    /**
     * True while a pre-capture started by message 123456 is in flight. processPicture uses it to
     * route bytes to the pre-capture branch, and a shutter press during it is queued.
     */
    private boolean preCapturing = false;
    /**
     * Cleared when the pre-capture starts and set again when its bytes arrive. While false, the
     * lens-switch button is ignored.
     */
    private boolean canTakePhoto = true;
    /**
     * Records a shutter press made during the pre-capture. processPicture replays it with
     * performClick once the pre-capture finishes.
     */
    private boolean queuedCapture = false;
    /**
     * While true (before the first pre-capture bytes), binding with the check active builds
     * ImageCapture with the flash off.
     */
    boolean flashAutoPreview = true;
    /** Set when a back press has to wait for the frame analyzer; the analyzer then presses back. */
    boolean pendingBack = false;
    /**
     * Shared with the frame analyzer through getPreviewState. It is set only after the use cases
     * are bound.
     */
    private final PreviewState previewState = new PreviewState();

    /** Whether the camera use cases are bound, so preview frames are coming. */
    static class PreviewState {
        boolean ready;
    }

    /*
     * Accessors for FrameAnalyzer, which checks preview frames for recapture while picture checks
     * run (capture mode 1). Starting the check takes the pre-capture photo (message 123456), once.
     */
    static long getPreviewStartTime(CameraShootActivity activity) {
        return activity.previewStartTime;
    }

    static void setPreviewStartTime(CameraShootActivity activity, long time) {
        activity.previewStartTime = time;
    }

    /**
     * Mode 1 whenever tfParam.enabled, which initData always forces on, so the check mode is 1
     * unless tfParam changes later.
     */
    static int getCaptureMode(CameraShootActivity activity) {
        return activity.tfParam != null && activity.tfParam.enabled ? 1 : 0;
    }

    static PreviewState getPreviewState(CameraShootActivity activity) {
        return activity.previewState;
    }

    static boolean isCheckStarted(CameraShootActivity activity) {
        // Counts as started once a pre-capture is in flight or its bytes have arrived. Since
        // firstPictureBytes is never cleared, the pre-capture is started at most once per
        // activity.
        return activity.preCapturing || activity.firstPictureBytes != null;
    }

    static void setCheckStarted(CameraShootActivity activity, boolean started) {
        activity.preCapturing = started;
    }

    /**
     * Returns confirmDialog, which is null until an OCR error dialog has been created.
     */
    static android.app.Dialog getCheckDialog(CameraShootActivity activity) {
        return activity.confirmDialog;
    }

    static void checkFrame(CameraShootActivity activity, byte[] data, BitmapFactory.Options options, Matrix matrix) throws Exception {
        // Called from the analyzer's executor thread, so detectPictureFake writes files and the
        // recapture flags off the main thread.
        activity.detectPictureFake(data, options, matrix);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setupGesturesAndSensors dereferences previewView, which only initView assigns, so the
        // base onCreate must have run initView before this point.
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initializeHandler();
        // Portrait is locked; orientation is followed by OrientationListener instead, and only
        // icons, thumbnails and the capture matrix turn.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setupGesturesAndSensors();

        //权限检查
        permissionJudge();

    }

    /**
     * Stores the saved photo in the upload table, keyed by its generated id. The record is stamped
     * with the current day as yyyyMMdd, e.g. 20240105 style, and handed to
     * insertOrUpdateUploadFile.
     */
    private void saveUploadRecord(String baseName, String shortName, String fullPath) {
        UploadFile uploadFile = new UploadFile();
        uploadFile.setPhotoId(baseName);
        uploadFile.setFileName(shortName);
        uploadFile.setFilePath(fullPath);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String currentDate = format.format(new Date(System.currentTimeMillis()));
        uploadFile.setTimestamp(currentDate);
        UploadFileDao.insertOrUpdateUploadFile(uploadFile);
    }

    /**
     * Ignores the path and copies the recapture flag left by the frame analyzer, so the decision
     * reflects frames seen before this save.
     */
    private void previewCheck(final String photoPath) {
        previewRecapture = recaptureFound;
        DebugLog.debugTFMessage("被动翻拍检测结果为" + recaptureFound);
        System.out.println("=============previewCheckFake=" + recaptureFound);
    }

    /**
     * Returns false only when the scene check for the current aiIvType is switched on and the
     * classifier rejects the image. A disabled check, an empty result or any exception all count
     * as a pass.
     */
    private boolean detectScene() {
        if (((TYPE_BINGXIANG.equals(aiIvType) && PicCheckManager.getInstance().isOpenFridge())
                || (TYPE_HUOJIA.equals(aiIvType) && PicCheckManager.getInstance().isOpenHuoJia())
                || (TYPE_GEXIANG.equals(aiIvType) && PicCheckManager.getInstance().isOpenGeXiang()))) {
            try {
                // Reuses the 640-pixel detectBitmap made in processPicture, cut or scaled by
                // AppUtils to the classifier's input size.
                Bitmap cropBitmap = AppUtils.getTFBitmap(detectBitmap, null, TfClassifier.getInstance(context).getSize());
                final List<ClassifyResult.ClassifyItem> results = TfClassifier.getInstance(context).classifyFrameFridge(cropBitmap);

                if (results == null || results.size() <= 0) {
                    DebugLog.debugTFMessage("ai场景识别失败");
                    return true;
                }
                if (TYPE_BINGXIANG.equals(aiIvType) && PicCheckManager.getInstance().isOpenFridge()) {// 冰箱判断ID
                    double total = 0;
                    for (ClassifyResult.ClassifyItem classifyItem : results) {
                        // Wrapping both the set and the id in commas makes this an exact-member
                        // test: id "1" matches ",1," while "12" does not match inside the list.
                        if (",0,1,2,5,".contains("," + classifyItem.getId() + ",")) {
                            total += classifyItem.getConfidence();
                        }
                    }
                    // && binds before ||. The fridge passes if the top item is in the set with
                    // confidence of at least 0.6, or if the top id is not "9" and the summed
                    // in-set confidence reaches the configured threshold. Example: top (5, 0.55)
                    // and next (0, 0.2) fail the first clause, sum 0.75, and pass when the
                    // threshold is at most 0.75.
                    boolean result = ",0,1,2,5,".contains("," + results.get(0).getId() + ",") && results.get(0).getConfidence() >= 0.6
                            || !"9".contains(results.get(0).getId()) && total >= PicCheckManager.getInstance().getConfidenceFridge();
                    DebugLog.debugTFMessage("ai场景识别结果：" + result);
                    DebugLog.debugTFMessage("ai场景识别结果详情:" + results);
                    // Recomputes the same result and total on the UI thread to build a
                    // MessageDialog holding them and the raw list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            double total = 0;
                            for (ClassifyResult.ClassifyItem classifyItem : results) {
                                if (",0,1,2,5,".contains("," + classifyItem.getId() + ",")) {
                                    total += classifyItem.getConfidence();
                                }
                            }
                            boolean result = ",0,1,2,5,".contains("," + results.get(0).getId() + ",") && results.get(0).getConfidence() >= 0.6
                                    || !"9".contains(results.get(0).getId()) && total >= PicCheckManager.getInstance().getConfidenceFridge();
                            new MessageDialog(
                                    context, "",
                                    "结果 " + result + total + "\n\n" + results,
                                    MessageDialog.SINGLE_BUTTON,
                                    null);
                        }
                    });
                    return result;
                }
                if (TYPE_HUOJIA.equals(aiIvType) && PicCheckManager.getInstance().isOpenHuoJia()) {// 货架判断ID
                    // Shelf and gexiang checks look only at the top item: they pass when its id is
                    // "4" or "10" respectively.
                    return "4".equals(results.get(0).getId());
                }
                if (TYPE_GEXIANG.equals(aiIvType) && PicCheckManager.getInstance().isOpenGeXiang()) {
                    return "10".equals(results.get(0).getId());
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.debugTFMessage("ai场景识别e=" + e.toString());
                return true;
            }
        }
        return true;
    }

    /**
     * The provider arrives asynchronously and binding runs on the main executor. A lens switch
     * calls this again, and bindCameraUseCases unbinds everything before rebinding.
     */
    private void bindCamera() {
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> bindCameraUseCases(cameraProviderFuture), ContextCompat.getMainExecutor(this));
    }

    private void finishWithResult() {
        // The folder is put both on the launching intent, for setResult, and on a fresh intent. A
        // fix is added as "lat,lon" plus its address.
        getIntent().putExtra("dir", baseDir);
        setResult(RESULT_OK, getIntent());
        Intent intent = new Intent();
        intent.putExtra("dir", baseDir);
        if (locationInfo != null) {
            intent.putExtra("location_c", String.format("%s,%s", locationInfo.getLatitude(), locationInfo.getLongitude()));
            intent.putExtra("location_a", locationInfo.getAddress());
        }
        finishWithIntent(intent);
    }

    /**
     * Shows the check-failure layout only in AI mode while the live preview, not a reviewed photo,
     * is on screen. The bingxiang sub-layout is shown only for that type.
     */
    private void refreshCheckViews() {
        if (isAiIv && photoView.getVisibility() != View.VISIBLE) {
            findViewById(R.id.layout_check_fail).setVisibility(View.VISIBLE);
            if (TYPE_BINGXIANG.equals(aiIvType)) {
                findViewById(R.id.layout_bingxiang).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layout_bingxiang).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.layout_check_fail).setVisibility(View.GONE);
            findViewById(R.id.layout_bingxiang).setVisibility(View.GONE);
        }
    }

    /**
     * Writes the raw frame to o.jpg and the classifier input to tf.jpg in the camera tmp folder,
     * replacing them on each call. It then classifies the frame. A hit is id "258" above the phone
     * confidence from PicCheckManager, or "259" above TfClassifier.phoneThreshold. A hit saves an
     * upload-sized copy under tempDir, sets recaptureFound and counts fakeCount; a miss leaves the
     * flags as they were.
     */
    private void detectPictureFake(byte[] data, BitmapFactory.Options options, Matrix matrix) throws Exception {
        System.out.println("==================start=");
        DebugLog.debugTFMessage("开始翻拍检测_" + checkCount);
        String path = CachePaths.cameraTmpPath;
        FileUtils.writeFile(path + "/o.jpg", data);

        Bitmap bitmap2 = AppUtils.getTFBitmap(data, matrix, TfClassifier.getInstance(context).getSize(), options.inSampleSize);
        AppUtils.saveBitmap(bitmap2, 100, path + "/tf.jpg");
        System.out.println("==================end=");
        List<ClassifyResult.ClassifyItem> results = TfClassifier.getInstance(context).classifyFrame(bitmap2);
        System.out.println("==================分类=" + results);

        DebugLog.debugTFMessage("翻拍检测结果_" + checkCount + "_" + results);

        if (results != null && results.size() > 0 && (("258".equals(results.get(0).getId()) && results
                .get(0).getConfidence() > PicCheckManager.getInstance().getConfidencePhone())
                || ("259".equals(results.get(0).getId()) && results.get(0)
                .getConfidence() > TfClassifier.phoneThreshold))) {
            Bitmap bitmap1 = AppUtils.getTFBitmapUpload(data, matrix, TfClassifier.getInstance(context).getSize(), options.inSampleSize);
            AppUtils.saveBitmap(bitmap1, 100, tempDir + PicCheckManager.getInstance().getBackgroundImgName(lensFacing, TfClassifier.backgroundKey) + ".jpg");
            recaptureFound = true;
            fakeCount++;
            DebugLog.debugTFMessage("照片检测为翻拍_" + checkCount);
        }
    }

    /**
     * 拍摄角度偏斜时显示提示
     */
    private void updateTiltHint() {
        // Shows the hint when pitch exceeds 30 degrees either way, or roll lies strictly between
        // 25 and 65. Example: pitch 10 and roll 40 shows it, while pitch 10 and roll 80 hides it.
        // Only didui changes the image and text, choosing by maxCount 1 and by whether anything
        // has been captured yet.
        if (verifyDetect && isAiIv && photoView.getVisibility() != View.VISIBLE
                && (Math.abs(pitchAngle) > 30 || (Math.abs(rollAngle) > 25 && Math.abs(rollAngle) < 65))) {
            findViewById(2131296698).setVisibility(View.VISIBLE);
            if (TYPE_DIDUI.equals(aiIvType)) {
                if (maxCount == 1) {
                    ((ImageView) findViewById(2131296673)).setImageResource(2131230808);
                    ((TextView) findViewById(2131297125)).setText(2131689647);
                    return;
                }
                if (capturedPaths.size() == 0) {
                    ((ImageView) findViewById(2131296673)).setImageResource(2131230809);
                    ((TextView) findViewById(2131297125)).setText(2131689646);
                    return;
                }
                ((ImageView) findViewById(2131296673)).setImageResource(2131230808);
                ((TextView) findViewById(2131297125)).setText(2131689647);
            }
            return;
        }
        findViewById(2131296698).setVisibility(View.GONE);
    }

    /**
     * Disables the orientation listener before recycling, so refreshImages cannot write into
     * displayBitmap after it has been recycled. The references are then nulled so the recycled
     * check is not needed twice.
     */
    private void releaseBitmaps() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
        orientationListener = null;
        flashButton.setImageBitmap(null);
        thumbnailView.setImageBitmap(null);
        if (displayBitmap != null && !displayBitmap.isRecycled()) {
            displayBitmap.recycle();
        }
        displayBitmap = null;
        if (photoBitmap != null && !photoBitmap.isRecycled()) {
            photoBitmap.recycle();
        }
        photoBitmap = null;
    }

    /**
     * Mutes the system stream around the capture and unmutes it 1 s later through a Handler on the
     * calling thread's Looper. That is why the retry timer calls Looper.prepare before takePhoto,
     * and why message 123456 calls it from a HandlerThread.
     */
    private void muteShutterSound() {
        try {
            AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            mgr.setStreamMute(AudioManager.STREAM_SYSTEM, true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        mgr.setStreamMute(AudioManager.STREAM_SYSTEM, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles both pre-capture bytes and real shots. It first reads the EXIF rotation, then either
     * stores the pre-capture or decodes, watermarks and hands the photo on. Null data is ignored.
     */
    private void processPicture(final byte[] data) {
        if (data == null) {
            return;
        }
        DebugLog.debugErrorMsg((firstPictureBytes == null ? "预拍" : "点击拍照") + "，数据长度：" + data.length);
        DebugLog.debugTFMessage((firstPictureBytes == null ? "预拍" : "点击拍照") + "，数据长度：" + data.length);
        photoRotation = 0;
        int result = 0;
        long starttime = System.currentTimeMillis();
        try {
            final ExifInterface exif;
            // Above API 23 the EXIF is read straight from memory. Older releases lack
            // ExifInterface(InputStream), so the bytes are written to orientation.jpg in the tmp
            // folder and read back.
            if (Build.VERSION.SDK_INT > 23) {
                exif = new ExifInterface(new ByteArrayInputStream(data));
            } else {
                String path = String.format("%s%s",
                        CachePaths.tmpPath, "orientation.jpg");
                FileUtils.writeFile(path, data);
                exif = new ExifInterface(path);
            }
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are mapped. Flipped or transposed tags and read errors
            // leave the rotation at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            DebugLog.debugErrorMsg("rotationDegrees exception"
                    + e.getMessage());
        }
        photoRotation = result;
        long endtime = System.currentTimeMillis();
        DebugLog.debugErrorMsg("rotationDegrees&&time:"
                + photoRotation + "&&" + (endtime - starttime));
        final BitmapFactory.Options options = new BitmapFactory.Options();
        final Matrix matrix = buildRotationMatrix();
        try {
            // Compared only when a pre-capture exists and the lengths match. The very same array
            // object, or differing bytes, count as normal. Identical content arriving more than 1
            // s after the pre-capture is logged and saved with a _pojie suffix; under 1 s it is
            // treated as normal. Example: equal 2,000,000-byte arrays 3000 ms apart get saved,
            // while 800 ms apart they do not.
            if (firstPictureBytes != null && firstPictureBytes.length == data.length) {
                if (data == firstPictureBytes) {
                    DebugLog.debugTFMessage("两次返回对象相同，自动过滤，认为是非破解");
                } else if (Arrays.equals(data, firstPictureBytes)) {
                    long timeExtend = System.currentTimeMillis() - firstPictureTime;
                    if (timeExtend > 1000) {
                        DebugLog.debugTFMessage("此次拍照为破解拍照，数据长度：" + firstPictureBytes.length);
                        AppUtils.saveBitmap(AppUtils.getBitmap(options, data, matrix, 1080), 100, tempDir + PicCheckManager.getInstance().getBackgroundImgName(lensFacing, TfClassifier.backgroundKey) + "_pojie.jpg");
                    } else {
                        DebugLog.debugTFMessage("破解拍照，数据长度：" + firstPictureBytes.length + " 因为检测时间过短，考虑可能由手机操作系统bug造成，认为此次拍照正常");
                    }
                } else {
                    DebugLog.debugTFMessage("两次返回字节不完全相同，自动过滤，认为是非破解");
                }
            }
            // Pre-capture branch. It keeps only the first bytes and stops the flash-off rule for
            // later bindings. It restores the user's flash mode on the live ImageCapture, frees
            // the shutter and replays any press queued meanwhile.
            if (preCapturing) {
                System.out.println("==========================================2");
                if (firstPictureBytes == null) {
                    firstPictureBytes = data;
                    firstPictureTime = System.currentTimeMillis();
                    flashAutoPreview = false;
                }

                preCapturing = false;
                if (imageCapture != null) {
                    imageCapture.setFlashMode(flashMode);
                }
                // 修改允许拍照的标记
                canTakePhoto = true;
                if (queuedCapture) {
                    // 如果预拍期间用户点击了拍照，则再次点击系统拍照处理
                    queuedCapture = false;
                    DebugLog.debugTFMessage("排队等待的拍照请求开始");
                    takePhotoButton.performClick();
                }
            } else {
                // detectBitmap, 640 px, feeds the scene classifier, and photoBitmap is decoded to
                // previewWidth. waterParams lines are drawn here; when they exist,
                // watermarkEnabled is false, so applyWatermark is skipped.
                detectBitmap = AppUtils.getOpenCvBitmap(options, data, matrix, 640);
                photoBitmap = AppUtils.getBitmap(options, data, matrix, previewWidth);
                if (waterParams != null && waterParams.size() > 0) {
                    photoBitmap = AppUtils.createTextBitmapWithWaterMark(photoBitmap, waterParams, !isAiIv);
                }
                if (photoBitmap != null) {
                    // applyWatermark may return early to wait for a location fix, in which case
                    // LocationReceiver finishes the chain later.
                    if (watermarkEnabled) {
                        applyWatermark();
                    } else {
                        processResult();
                    }
                } else {
                    processResult();
                }
            }
        } catch (OutOfMemoryError e) {
            OutOfMemoryError lastError;
            try {
                try {
                    options.inSampleSize += 2;
                    if (detectBitmap == null) {
                        detectBitmap = AppUtils.getOpenCvBitmap(options, data, matrix, 640);
                    }
                    photoBitmap = AppUtils.getBitmap(options, data, matrix, previewWidth);
                    if (waterParams != null && waterParams.size() > 0) {
                        photoBitmap = AppUtils.createTextBitmapWithWaterMark(photoBitmap, waterParams, !isAiIv);
                    }
                    if (photoBitmap != null) {
                        if (watermarkEnabled) {
                            applyWatermark();
                        } else {
                            processResult();
                        }
                    } else {
                        processResult();
                    }
                    return;
                } catch (OutOfMemoryError err) {
                    try {
                        options.inSampleSize += 2;
                        if (detectBitmap == null) {
                            detectBitmap = AppUtils.getOpenCvBitmap(options, data, matrix, 640);
                        }
                        photoBitmap = AppUtils.getBitmap(options, data, matrix, previewWidth);
                        if (waterParams != null && waterParams.size() > 0) {
                            photoBitmap = AppUtils.createTextBitmapWithWaterMark(photoBitmap, waterParams, !isAiIv);
                        }
                        if (photoBitmap != null) {
                            if (watermarkEnabled) {
                                applyWatermark();
                            } else {
                                processResult();
                            }
                        } else {
                            processResult();
                        }
                        return;
                    } catch (OutOfMemoryError outOfMemoryError) {
                        lastError = outOfMemoryError;
                    }
                }
            } catch (Exception e1) {
                return;
            }
            // Both retries ran out of memory: the shutter and orientation tracking are restored
            // and the progress is dismissed before the size toast.
            takePhotoButton.setEnabled(true);
            if (orientationListener != null
                    && orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
            dismissProgressDialog();
            showToast(getString(R.string.msg_img_big));
            DebugLog.debugErrorMsg("处理照片OutOfMemoryError" + timeFormat.format(Calendar.getInstance().getTime()) + "---" + lastError.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.debugErrorMsg("处理照片Exception" + timeFormat.format(Calendar.getInstance().getTime()) + "---" + ex.getMessage());
            dismissProgressDialog();
            // Other failures reuse the retake button's handler to put the screen back into
            // shooting state.
            retakeButton.performClick();
            showToast(getString(R.string.msg_img_big));
        }
    }

    /**
     * The stamp is chosen in three cases. (1) Location is still pending and usable: start a
     * locator if none runs and return, leaving LocationReceiver to stamp and continue. (2) A real
     * fix exists: use its time moved forward by the seconds since the last stamp. (3) No fix: use
     * the current time with the failure label and an empty address.
     */
    private void applyWatermark() {
        if (watermarkEnabled && AppUtils.isNetworkAvailable(this) && locationPending
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (locationManager == null) {
                startLocation();
            }
            return;
        }
        if (watermarkTime != null && !watermarkTime.contains(getString(R.string.photo_loc_fail))) {
            // Seconds since the last fix or stamp. Past 600 s with location usable and no locator
            // running, a fresh fix is requested and the stamp waits. If a locator is already
            // running, the code falls through and stamps with the old fix.
            int between = (int) ((new Date().getTime() - lastLocationTime.getTime()) / 1000);
            if (between > 600 && watermarkEnabled && AppUtils.isNetworkAvailable(this)
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (locationManager == null) {
                    DebugLog.debugErrorMsg("水印图片重新定位");
                    startLocation();
                    return;
                }
            } else {
                DebugLog.debugErrorMsg("between=" + between);
            }
            // Example: the fix reported 09:59:58 and the photo comes 120 s after the last stamp,
            // so locationTime becomes 10:01:58 and the mark reads 10:01. lastLocationTime is then
            // reset, so the next shot only adds its own gap.
            if (between > 0) {
                Calendar cl = Calendar.getInstance();
                cl.setTime(locationTime);
                cl.add(Calendar.SECOND, between);
                locationTime = cl.getTime();
            }
            watermarkTime = dateTimeFormat.format(locationTime);
            lastLocationTime = new Date();
        } else {
            Date curDate = new Date();
            watermarkTime = dateTimeFormat.format(curDate) +
                    String.format(" ( %s ) ",
                            getString(R.string.photo_loc_fail)
                    );
            address = "";
        }
        photoBitmap = AppUtils.createTextBitmapWithWaterMark(photoBitmap, buildWatermarkLines(), !isAiIv);
        processResult();
    }

    /**
     * Cancel path. Single mode deletes its one file, and multi mode deletes every accepted path
     * that still exists.
     */
    private void deleteTempFiles() {
        if (singleMode) {
            if (photoPath != null && photoPath.length() > 0) {
                new File(photoPath).delete();
            }
        } else {
            for (int i = 0; i < capturedPaths.size(); i++) {
                String tempPath = (String) capturedPaths.get(i);
                if (tempPath != null && tempPath.length() > 0) {
                    File tempFile = new File(tempPath);
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                }
            }
        }
    }

    /**
     * Builds the watermark lines from the request fields, time, address, device model and, in
     * non-AI mode, the distance to cmLocation.
     */
    private List buildWatermarkLines() {

        List waterLines = new ArrayList();
        String deviceInfo = AppUtils.getPhoneModel();
        distanceText = "";
        String text3 = "";
        // cmLocation is "lat,lon". Distances of 1000 m or more are shown in km with two decimals,
        // e.g. 1534.2 m gives "1.53", and shorter ones in metres. A bad number or a missing fix
        // throws inside the try and leaves no distance line.
        if (!TextUtils.isEmpty(cmLocation) && cmLocation.contains(",")) {
            try {
                String[] temp = cmLocation.split(",");
                double distance = CoordTransform.calDistance(Double.parseDouble(temp[0]), Double.parseDouble(temp[1]), locationInfo.getLatitude(), locationInfo.getLongitude());
                distanceText = String.valueOf(distance);
                NumberFormat nf = new DecimalFormat("0.00");
                if (distance >= 1000) {
                    text3 = String.format(getString(R.string.maat_point_kilometers_photo), nf.format(distance / 1000d));
                } else {
                    text3 = String.format(getString(R.string.maat_point_meters_photo), nf.format(distance));
                }
            } catch (Exception e) {
                text3 = "";
            }
        }
        // AI mode packs everything into at most two lines: type, submitter, time and customer,
        // then address and device. Empty parts are skipped, and an empty line is not added.
        if (isAiIv) {
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(photoType)) {
                sb.append(photoType).append(" ");
            }
            if (!TextUtils.isEmpty(submitName)) {
                sb.append(submitName).append(" ");
            }
            if (!TextUtils.isEmpty(watermarkTime)) {
                sb.append(watermarkTime).append(" ");
            }
            if (!TextUtils.isEmpty(customerName)) {
                sb.append(customerName);
            }
            if (sb.length() > 0) {
                waterLines.add(sb.toString());
            }
            sb = new StringBuilder();
            if (!TextUtils.isEmpty(address)) {
                sb.append(address).append(" ");
            }
            if (!TextUtils.isEmpty(deviceInfo)) {
                sb.append(deviceInfo);
            }
            if (sb.length() > 0) {
                waterLines.add(sb.toString());
            }
        } else {
            // Other modes give type and customer their own lines, then submitter, time and device
            // together. The address line is always added, empty when address is null, so its
            // position is stable; the distance line comes last.
            if (!TextUtils.isEmpty(photoType)) {
                waterLines.add(photoType);
            }
            if (!TextUtils.isEmpty(customerName)) {
                waterLines.add(customerName);
            }
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(submitName)) {
                sb.append(submitName).append(" ");
            }
            if (!TextUtils.isEmpty(watermarkTime)) {
                sb.append(watermarkTime).append(" ");
            }
            if (!TextUtils.isEmpty(deviceInfo)) {
                sb.append(deviceInfo).append(" ");
            }
            if (sb.toString().length() > 0) {
                waterLines.add(sb.toString());
            }
            if (address != null) {
                waterLines.add(address);
            } else {
                waterLines.add("");
            }
            if (!TextUtils.isEmpty(text3)) {
                waterLines.add(text3);
            }
        }

        return waterLines;
    }

    /**
     * Requests an OCR access token with the AK/SK extras. On error, a message containing [283504]
     * gets one repeat; otherwise the message is kept for the shutter's error dialog and the token
     * is marked not ready.
     */
    private void initOcr() {
        OCR.getInstance(this).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                errorMessage = "";
                ocrTokenReady = true;
            }

            @Override
            public void onError(OCRError error) {
                if (tokenRetryAllowed && error.getMessage() != null && error.getMessage().contains("[283504]")) {
                    tokenRetryAllowed = false;
                    initOcr();
                } else {
                    errorMessage = error.getMessage();
                    ocrTokenReady = false;
                }
            }
        }, getApplicationContext(), accessKey, secretKey);
    }

    /**
     * Every touch on the preview goes to both detectors, for tap-to-focus and pinch-zoom, and is
     * consumed. It also starts orientation tracking, sets the timing baseline and registers the
     * accelerometer, whose availability decides whether tilt goes into file names.
     */
    private void setupGesturesAndSensors() {
        ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        GestureDetector gestureDetector = new GestureDetector(getApplicationContext(), new GestureListener());

        previewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(event);
                }
                if (scaleGestureDetector != null) {
                    scaleGestureDetector.onTouchEvent(event);
                }
                return true;
            }
        });

        orientationListener = new OrientationListener(this, SensorManager.SENSOR_DELAY_NORMAL);
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        previewStartTime = System.currentTimeMillis();
        sensorRegistered = registerListener();
    }

    /**
     * Builds preview, capture and analysis use cases for the screen's aspect ratio and current
     * rotation. It binds them to this activity's lifecycle with the chosen lens and attaches the
     * preview surface last. Any exception is only logged, leaving previewState not ready.
     */
    private void bindCameraUseCases(final ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int aspectRatio = AppUtils.aspectRatio(metrics.widthPixels, metrics.heightPixels);

            int rotation = previewView.getDisplay().getRotation();
            final ProcessCameraProvider cameraProvider = cameraProviderFuture.get();

            preview = new Preview.Builder()
                    .setTargetAspectRatio(aspectRatio)
                    .setTargetRotation(rotation)
                    .build();
            // With the picture check active on API 23 and later, the capture used for the
            // pre-capture is built with the flash off until the first pre-capture bytes arrive.
            // After that, and in every other case, the user's flash mode applies.
            if (tfParam.enabled && PicCheckManager.getInstance().isStartPicCheck() && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (flashAutoPreview) {
                    // 预拍期间关闭闪光灯
                    imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                            .setTargetAspectRatio(aspectRatio)
                            .setTargetRotation(rotation)
                            .setFlashMode(ImageCapture.FLASH_MODE_OFF)
                            .build();
                } else {
                    imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                            .setTargetAspectRatio(aspectRatio)
                            .setTargetRotation(rotation)
                            .setFlashMode(flashMode)
                            .build();
                }
            } else {
                imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                        .setTargetAspectRatio(aspectRatio)
                        .setTargetRotation(rotation)
                        .setFlashMode(flashMode)
                        .build();
            }

            // Analysis keeps only the newest frame with a queue depth of 1, so a slow classifier
            // skips frames instead of backing up. Each binding creates a new single-thread
            // executor for the analyzer.
            imageAnalysis = new ImageAnalysis.Builder()
                    .setTargetRotation(rotation)
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .setImageQueueDepth(1)
                    .build();
            imageAnalysis.setAnalyzer(Executors.newSingleThreadExecutor(), new FrameAnalyzer(this));

            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(lensFacing)
                    .build();

            // Unbinding first lets a lens switch replace the earlier use cases instead of adding
            // to them.
            cameraProvider.unbindAll();

            camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture, imageAnalysis);
            previewState.ready = true;

            preview.setSurfaceProvider(previewView.getSurfaceProvider());
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("ee", ex.getMessage());
        }

    }

    /**
     * Back lens: rotates by displayRotation plus the EXIF rotation. Front lens: rotates by EXIF
     * minus displayRotation, then mirrors horizontally. Example: back lens, EXIF 90, held at 270
     * gives 360, no net turn. Front lens, EXIF 270, held at 90 gives 180, then the mirror.
     */
    private Matrix buildRotationMatrix() {
        Matrix matrix = new Matrix();
        matrix.reset();
        if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
            matrix.postRotate(-displayRotation + photoRotation);
            matrix.postScale(-1.0F, 1.0F);
            return matrix;
        }
        matrix.postRotate(displayRotation + photoRotation);
        return matrix;
    }

    /**
     * While processing is set, the call is remembered as pendingFinish (null intent) or
     * pendingResult and nothing is posted. OCR mode posts the result text and original path from
     * the intent. Otherwise it posts the saved names and paths, so the intent's folder and
     * location extras are not part of that event.
     */
    private void finishWithIntent(Intent intent) {
        if (intent == null) {
            if (processing) {
                pendingFinish = true;
                return;
            }
        } else if (processing) {
            pendingResult = true;
            return;
        }
        if (ocrMode) {
            OcrResult ocrResult = new OcrResult(intent.getStringExtra("result"), intent.getStringExtra("ocrOripath"));
            EventBus.getDefault().post(ocrResult);
        } else {
            ChooseImageResult chooseResult = new ChooseImageResult(savedNames, savedPaths, 0);
            EventBus.getDefault().post(chooseResult);
        }
        finish();
    }

    /** A retaken photo's file is gone, so it leaves the list that chooseImage answers. */
    private void forgetSaved(String path) {
        // Removes the first match at the same index from both lists to keep names and paths
        // aligned.
        int index = savedPaths.indexOf(path);
        if (index >= 0) {
            savedPaths.remove(index);
            savedNames.remove(index);
        }
    }

    /**
     * Saves photoBitmap under baseDir. The name is "2", then the lens (2 front, 1 back), then a
     * 3-digit sequence, a 3-digit count of seconds since previewStartTime clamped to 0..999, and 3
     * tilt digits. Returns the saved path, or null on unmounted storage, failed or empty save, or
     * exception.
     */
    private String savePhoto() {
        boolean saved = false;
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                StringBuilder sb = new StringBuilder();
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyyMMddHHmmssSSS", Locale.getDefault());
                sb.append(baseDir);

                StringBuffer name = new StringBuffer("2");
                if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
                    name.append("2");
                } else {
                    name.append("1");
                }
                name.append(String.format("%03d", ++photoSeq));
                long timeSpan = (captureTime - previewStartTime) / 1000L;
                if (timeSpan > 999) {
                    timeSpan = 999;
                }
                if (timeSpan < 0) {
                    timeSpan = 0;
                }
                name.append(String.format("%03d", timeSpan));
                // Tilt digits are 000 without an accelerometer. Otherwise "1"+(pitch+90) for
                // negative pitch and "2"+(90−pitch) for the rest. Example: back lens, sequence 4,
                // 12 s and pitch −30 give 21004012160; pitch 0 gives 290. initData reads
                // characters 2..4 of this 11-character suffix back as the sequence.
                if (!sensorRegistered) {
                    name.append("000");
                } else if (pitchAtCapture < 0) {
                    pitchAtCapture = pitchAtCapture + 90;
                    name.append(String.format("%d%02d", 1, pitchAtCapture));
                } else {
                    pitchAtCapture = 90 - pitchAtCapture;
                    name.append(String.format("%d%02d", 2, pitchAtCapture));
                }
                final String photoId = AppUtils.joinPhotoName(name.toString(), "CAMERA", "");
                sb.append(photoId);
                thumbPath = baseDir + "thumb/" + photoId + "_thumb.jpg";
                sb.append(".jpg");
                final String shortName = photoId + ".jpg";
                final String fullPath = sb.toString();
                String imgPath = fullPath;
                // The thumbnail is compressed and written on its own thread to
                // thumb/<id>_thumb.jpg. It reads photoBitmap and thumbPath when it runs, and the
                // save below does not wait for it.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        Bitmap tempCompressBitmap = AppUtils.comp(photoBitmap);
                        String tPath = new String(thumbPath);
                        long time = (new Date()).getTime();
                        if (tempCompressBitmap != null)
                            AppUtils.saveBitmap(tempCompressBitmap, 100, tPath);
                        Log.e("CommonUtil", "缓存文件保存时间" + ((new Date()).getTime() - time));
                    }
                }.start();
                long time = (new Date()).getTime();
                // OCR mode with a price tag also keeps the full photo at fullPath for ocrOripath.
                // In OCR mode the file actually returned is the crop-frame region written to
                // baseDir/ocr.jpg, replaced on each shot. AI mode saves through the five-argument
                // saveBitmap and other modes at quality 85.
                if (ocrMode) {
                    if (priceTag) {
                        priceTagPath = fullPath;
                        AppUtils.saveBitmap(photoBitmap, 85, fullPath);
                    }
                    imgPath = baseDir + "ocr.jpg";
                    saved = AppUtils.cropImage(photoBitmap, previewView.getWidth(),
                            previewView.getHeight(), cropArea, imgPath);
                } else if (isAiIv) {
                    saved = AppUtils.saveBitmap(photoBitmap, 100, 90, 300, imgPath);
                } else {
                    saved = AppUtils.saveBitmap(photoBitmap, 85, imgPath);
                }
                File pathFile = new File(imgPath);
                // 保存成功但文件大小为0时删除该文件，视为保存失败
                boolean emptyFile = false;
                // A save reported as successful but leaving a zero-length file is deleted and
                // treated as a failure.
                if (saved) {
                    try {
                        emptyFile = pathFile.exists() && pathFile.length() == 0;
                    } catch (Exception ex) {
                    }
                }
                if (emptyFile) {
                    try {
                        DebugLog.debugErrorMsg("compress" + "压缩大小为0，删除" + imgPath + "&&deleteResult:" + pathFile.delete());
                    } catch (Exception ex) {
                    }
                    saved = false;
                }
                Log.e("CommonUtil", "文件保存时间" + ((new Date()).getTime() - time));
                // On success the timing baseline restarts. GPS EXIF is written when writeLatlon is
                // "1" and a fix exists, picture info when writePicinfo is "1", and an upload
                // record except in OCR mode; then the file joins the result lists.
                if (saved) {
                    previewStartTime = System.currentTimeMillis();
                    if ("1".equals(writeLatlon) && locationInfo != null) {
                        AppUtils.writeLocEXIF(imgPath,
                                locationInfo.getLatitude(), locationInfo.getLongitude());
                    }
                    if ("1".equals(writePicinfo)) {
                        AppUtils.savePicInfo(this, pathFile, distanceText);
                    }
                    if (!ocrMode) {
                        saveUploadRecord(photoId, shortName, imgPath);
                    }
                    savedNames.add(shortName);
                    savedPaths.add(imgPath);
                    return imgPath;
                }
                showToast(getString(R.string.msg_img_big));
            }
        } catch (Exception ex) {
            DebugLog.debugErrorMsg("保存图片ex=" + ex.toString());
        }
        return null;
    }

    /**
     * Clearing locationPending afterwards means later shots take applyWatermark's second or third
     * case and no longer wait for a first fix.
     */
    private void processResult() {
        if (singleMode) {
            processSingleMode();
        } else {
            processInBackground();
        }
        locationPending = false;
    }

    /**
     * Runs save and checks on a worker thread. A shot that passes goes into capturedPaths with a
     * rotated 100×100 thumbnail and updated count. A failing shot is shown full screen for confirm
     * or retake, with the first failing reason opening its dialog. Nothing runs when photoBitmap
     * is null.
     */
    private void processInBackground() {
        if (photoBitmap != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String imgPath = savePhoto();

                    previewCheck(imgPath);
                    int action = 0;
                    // Passing means no dark or blur flag and no recapture that counts; recapture
                    // counts only when skipPreviewCheck is set and the picture check is running.
                    // The scene classifier runs only after that gate passes.
                    if (!darkDetected && !blurDetected
                            && (!tfParam.skipPreviewCheck || !PicCheckManager.getInstance().isStartPicCheck() || !previewRecapture)) {
                        action = 1;
                    }
                    boolean openImgRecognition = true;
                    if (action != 0) {
                        openImgRecognition = detectScene();
                    }

                    // A failing shot returns before the flag reset at the end, so recaptureFound
                    // and the counters stay until confirm or retake clears them.
                    if (action == 0 || !openImgRecognition) {
                        //各项检测失败，直接显示结果（不添加到列表）
                        pendingPhotoPath = imgPath;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("=====================3333");
                                photoView.setImageBitmap(photoBitmap);
                                topLayout.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.GONE);
                                takePhotoButton.setVisibility(View.GONE);
                                placeholderText.setVisibility(View.GONE);
                                thumbnailView.setVisibility(View.GONE);
                                countText.setVisibility(View.GONE);

                                retakeButton.setVisibility(View.VISIBLE);
                                confirmButton.setVisibility(View.VISIBLE);
                                photoView.setVisibility(View.VISIBLE);
                                dismissProgressDialog();
                            }
                        });
                        // Dialog order is recapture ("0"), dark ("2"), blur ("1"), then scene
                        // ("3"); only the first reason that applies is shown.
                        if (tfParam.skipPreviewCheck && PicCheckManager.getInstance().isStartPicCheck() && previewRecapture) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showCheckResultDialog("0");
                                }
                            });
                            return;
                        }
                        if (darkDetected) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showCheckResultDialog("2");
                                }
                            });
                            System.out.println("=====================1111");
                            return;
                        }
                        if (blurDetected) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showCheckResultDialog("1");
                                }
                            });
                            System.out.println("=====================1111");
                            return;
                        }
                        if (!openImgRecognition) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showCheckResultDialog("3");
                                }
                            });
                            System.out.println("=====================1111");
                            return;
                        }
                    }

                    //各项检测完成，显示缩略图
                    System.out.println("=====================2222");
                    // An empty path means savePhoto failed. In that case the bottom bar is
                    // restored according to whether any earlier shot exists, and no thumbnail is
                    // made.
                    if (!TextUtils.isEmpty(imgPath)) {
                        capturedPaths.add(imgPath);

                        // Centre-cropped to 100×100, then turned by the negative phone orientation
                        // so it reads upright in the current hold.
                        displayBitmap = ThumbnailUtils.extractThumbnail(photoBitmap,
                                100, 100);
                        Matrix matrix = new Matrix();
                        matrix.postRotate(-deviceOrientation);
                        int w = displayBitmap.getWidth();
                        int h = displayBitmap.getHeight();
                        displayBitmap = Bitmap.createBitmap(displayBitmap, 0, 0, w, h,
                                matrix, true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                placeholderText.setVisibility(View.GONE);
                                confirmButton.setVisibility(View.VISIBLE);
                                thumbnailView.setVisibility(View.VISIBLE);
                                thumbnailView.setImageBitmap(displayBitmap);
                                countText.setText(capturedPaths.size() + "/"
                                        + maxCount);
                                countText.setVisibility(View.VISIBLE);
                                thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                thumbnailView.setPadding(8, 8, 8, 8);
                                hasThumbnail = true;

                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (capturedPaths.size() > 0) {
                                    placeholderText.setVisibility(View.GONE);
                                    thumbnailView.setVisibility(View.VISIBLE);
                                    countText.setVisibility(View.VISIBLE);
                                    confirmButton.setVisibility(View.VISIBLE);
                                } else {
                                    placeholderText.setVisibility(View.VISIBLE);
                                    thumbnailView.setVisibility(View.GONE);
                                    countText.setVisibility(View.GONE);
                                    confirmButton.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    // Reached only by shots that passed or failed to save. It frees the shutter,
                    // clears the recapture flag and counters, and resumes orientation tracking.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            takePhotoButton.setEnabled(true);
                            recaptureFound = false;
                            checkCount = 0;
                            fakeCount = 0;
                            if (orientationListener != null && orientationListener.canDetectOrientation()) {
                                orientationListener.enable();
                            }
                            dismissProgressDialog();
                            DebugLog.debugErrorMsg("处理照片完成:" + timeFormat.format(Calendar.getInstance().getTime()));
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Saves on the UI thread and shows the photo with confirm and retake, then runs the checks on
     * a worker thread. With the picture check on, only the recapture dialog ("0") can appear from
     * the first block. Dark and blur dialogs appear only when the check is off. The scene check
     * runs whenever neither dark nor blur is set.
     */
    private void processSingleMode() {
        if (photoBitmap != null) {
            photoView.setImageBitmap(photoBitmap);
            topLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            takePhotoButton.setVisibility(View.GONE);
            placeholderText.setVisibility(View.GONE);

            retakeButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            photoPath = savePhoto();
            photoView.setVisibility(View.VISIBLE);
            refreshCheckViews();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    previewCheck(photoPath);
                    if (PicCheckManager.getInstance().isStartPicCheck()) {
                        if (previewRecapture && tfParam.skipPreviewCheck && PicCheckManager.getInstance().isStartPicCheck()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showCheckResultDialog("0");
                                    dismissProgressDialog();
                                }
                            });
                            return;
                        }
                    } else if (darkDetected) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showCheckResultDialog("2");
                            }
                        });
                    } else if (blurDetected) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showCheckResultDialog("1");
                            }
                        });
                    }
                    if (!blurDetected && !darkDetected) {
                        if (!detectScene()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showCheckResultDialog("3");
                                }
                            });
                        }
                    }
                    DebugLog.debugErrorMsg("处理照片完成:" + timeFormat.format(Calendar.getInstance().getTime()));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                }
            }).start();
            return;
        }
        // No decoded photo: only the progress is dismissed, and the preview stays as it is.
        dismissProgressDialog();
        DebugLog.debugErrorMsg("处理照片完成:" + timeFormat.format(Calendar.getInstance().getTime()));
    }

    /**
     * Advances the flash mode 0, 1, 2, 0, with any other value going back to 0. It draws the
     * matching icon turned to the phone's orientation, applies the mode to the live capture and
     * persists it.
     */
    private void switchFlash() {
        Resources ress = getResources();
        Matrix matrix = new Matrix();
        matrix.postRotate(-deviceOrientation);

        if (flashMode == 0) {
            flashMode = 1;
            displayBitmap = BitmapFactory.decodeResource(ress,
                    R.mipmap.ic_flash_on);
        } else if (flashMode == 1) {
            flashMode = 2;
            displayBitmap = BitmapFactory.decodeResource(ress,
                    R.mipmap.ic_flash_auto);
        } else if (flashMode == 2) {
            flashMode = 0;
            displayBitmap = BitmapFactory.decodeResource(ress,
                    R.mipmap.ic_flash_off);
        } else {
            flashMode = 0;
            displayBitmap = BitmapFactory.decodeResource(ress,
                    R.mipmap.ic_flash_off);
        }

        int w = displayBitmap.getWidth();
        int h = displayBitmap.getHeight();
        displayBitmap = Bitmap.createBitmap(displayBitmap, 0, 0, w, h, matrix,
                true);
        flashButton.setImageBitmap(displayBitmap);

        if (imageCapture != null) {
            imageCapture.setFlashMode(flashMode);
        }
        AppContextHolder.setKeyValue("take_photo_flashtype", flashMode);
    }

    /**
     * UI提示用户检测结果
     */
    private void showCheckResultDialog(String action) {
        String tips;
        int buttonNum = MessageDialog.SINGLE_BUTTON;
        if ("0".equals(action)) {
            tips = getString(R.string.tips_fpjc);
            if (PicCheckManager.getInstance().isFanPaiChongPai()) {
                buttonNum = MessageDialog.SINGLE_BUTTON;
            } else {
                buttonNum = MessageDialog.DOUBLE_BUTTON;
            }
        } else if ("1".equals(action)) {
            tips = getString(R.string.tips_mhjc);
            if (PicCheckManager.getInstance().isMoHuChongPai()) {
                buttonNum = MessageDialog.SINGLE_BUTTON;
            } else {
                buttonNum = MessageDialog.DOUBLE_BUTTON;
            }
        } else if ("2".equals(action)) {
            tips = getString(R.string.tips_dgjc);
            if (PicCheckManager.getInstance().isAnGuangChongPai()) {
                buttonNum = MessageDialog.SINGLE_BUTTON;
            } else {
                buttonNum = MessageDialog.DOUBLE_BUTTON;
            }
        } else if ("3".equals(action)) {
            // The scene text follows the enabled type check; if none matches, the dialog shows the
            // literal "2".
            if (TYPE_BINGXIANG.equals(aiIvType) && PicCheckManager.getInstance().isOpenFridge()) {
                tips = getString(R.string.tips_bxjc);
            } else if (TYPE_HUOJIA.equals(aiIvType) && PicCheckManager.getInstance().isOpenHuoJia()) {
                tips = getString(R.string.tips_hjjc);
            } else if (TYPE_GEXIANG.equals(aiIvType) && PicCheckManager.getInstance().isOpenGeXiang()) {
                tips = getString(R.string.tips_geXiangjc);
            } else {
                tips = "2";
            }
        } else {
            tips = "2";
        }

        final MessageDialog dialog = new MessageDialog(
                context, "",
                tips,
                buttonNum,
                new MessageDialog.ButtonClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.msg_dialog_btn2:
                            case R.id.msg_dialog_btn3:
                                retakeButton.performClick();
                                break;
                            case R.id.msg_dialog_btn1:
                                confirmButton.performClick();
                                break;
                            default:
                                break;
                        }
                    }
                });
        dialog.setButtonContent(
                getString(R.string.main_alert_ok),
                R.id.msg_dialog_btn1);
        dialog.setButtonContent(
                getString(R.string.general_cancel),
                R.id.msg_dialog_btn2);
        dialog.setButtonContent(
                getString(R.string.general_cancel),
                R.id.msg_dialog_btn3);
        dialog.show();
    }

    /**
     * Reuses the existing receiver and locator if present. It sets a 10 s timeout, after which
     * LocationReceiver.onTimeOut fires instead of OnReceivedLocation.
     */
    private void startLocation() {
        if (locationReceiver == null) {
            locationReceiver = new LocationReceiver();
        }
        if (locationManager == null) {
            locationManager = new HybridLocationManager(locationReceiver);
        }
        locationManager.setTimeout(10000);
        locationManager.init(this);
        locationManager.start();
    }

    /**
     * Nulling the locator is what lets applyWatermark's null checks start a fresh one later.
     */
    private void stopLocation() {
        if (locationManager != null) {
            locationManager.stop();
            locationManager = null;
        }
    }

    /**
     * Delivers the JPEG on the main executor. onError dismisses the progress and shows a toast.
     * It leaves the 5 s retry timer from onClick running, so one retry follows; once the retry has
     * failed too, the shutter is free again.
     */
    private void takePhoto() {
        muteShutterSound();
        DebugLog.debugErrorMsg("onPictureTaken0");
        imageCapture.takePicture(ContextCompat.getMainExecutor(this), new ImageCapture.OnImageCapturedCallback() {
            @Override
            public void onCaptureSuccess(ImageProxy image) {

                DebugLog.debugErrorMsg("onPictureTaken1");
                ImageProxy.PlaneProxy[] planes = image.getPlanes();
                DebugLog.debugErrorMsg("onPictureTaken2");
                // The JPEG arrives in a single plane. The buffer is rewound and copied whole by
                // capacity, and the ImageProxy is closed before processing so CameraX can reuse
                // it.
                ByteBuffer buffer = planes[0].getBuffer();
                DebugLog.debugErrorMsg("onPictureTaken3");

                buffer.rewind();
                // 将缓冲区写入数组
                DebugLog.debugErrorMsg("onPictureTaken4");
                byte[] bytes = new byte[buffer.capacity()];
                DebugLog.debugErrorMsg("onPictureTaken5");
                buffer.get(bytes);
                DebugLog.debugErrorMsg("onPictureTaken6");

                //回收ImageProxy对象
                image.close();
                DebugLog.debugErrorMsg("onPictureTaken" + buffer.capacity());
                // Success cancels the 5 s retry, so one press yields one capture, and reopens
                // canShoot for the next press.
                canShoot = true;
                if (retryTimer != null) {
                    retryTimer.cancel();
                    retryTimer = null;
                }
                processPicture(bytes);

            }

            @Override
            public void onError(ImageCaptureException ex) {
                dismissProgressDialog();
                DebugLog.debugErrorMsg("onPictureTaken==error=" + ex.toString());
                Toast.makeText(context, getString(R.string.photo_take_failed_msg),
                        Toast.LENGTH_SHORT).show();
                // retryTimer is null only after the timer has fired, so only a failed retry frees
                // the shutter here.
                if (retryTimer == null) {
                    canShoot = true;
                    takePhotoButton.setEnabled(true);
                    if (orientationListener != null && orientationListener.canDetectOrientation()) {
                        orientationListener.enable();
                    }
                }
            }
        });
    }

    @AfterPermissionGranted(1)
    private void permissionJudge() {
        String[] perms;
        String permissionAlertHint;
        if (watermarkEnabled) {
            perms = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
            permissionAlertHint = getString(R.string.permission_camera_location);
        } else {
            perms = new String[]{Manifest.permission.CAMERA};
            permissionAlertHint = getString(R.string.permission_camera);
        }
        if (EasyPermissions.hasPermissions(this, perms)) {
            if (watermarkEnabled && AppUtils.isNetworkAvailable(this)
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                startLocation();
            }
            // The camera is bound on the main Looper 100 ms after the permission check instead of
            // inside it.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    bindCamera();
                }
            }, 100);
        } else {
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1, perms)
                    .setRationale(permissionAlertHint)
                    .setTheme(R.style.Dialog_no_border)
                    .build());
        }
    }

    /**
     * 123456 starts the pre-capture on a new HandlerThread, whose Looper lets muteShutterSound
     * create its Handler. The shutter is blocked until processPicture stores the bytes. 65537,
     * 65538 and 65539 open the dark, blur and recapture dialogs. 65540 refreshes the check views
     * and shows the panel that the btn_cancel click hides again.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 123456:
                HandlerThread mHt = new HandlerThread("mmTakePhotoThread");
                mHt.start();
                new Handler(mHt.getLooper()) {
                    @Override
                    public void handleMessage(Message message) {
                        try {
                            DebugLog.debugTFMessage("开始预拍检测");
                            canTakePhoto = false;//屏蔽点击拍照，检测过程中，点击拍照无效
                            takePhoto();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.sendEmptyMessage(1);
                break;
            case 65537:
                showCheckResultDialog("2");
                break;
            case 65538:
                showCheckResultDialog("1");
                break;
            case 65539:
                showCheckResultDialog("0");
                break;
            case 65540:
                refreshCheckViews();
                updateTiltHint();
                findViewById(2131296664).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_cancel).setOnClickListener(this);
                break;
            default:
                break;
        }
    }

    /**
     * Reads every mode switch from the intent. OCR token initialisation starts here so it can
     * finish before the first shot, and the saved flash mode is restored. The watermark and TF
     * parameter objects are defaulted when absent, and the output folder is prepared.
     */
    @Override
    public void initData() {
        ocrMode = getIntent().getBooleanExtra("isocr", false);
        priceTag = getIntent().getBooleanExtra("pricetag", false);
        accessKey = getIntent().getStringExtra("AK");
        secretKey = getIntent().getStringExtra("SK");
        if (ocrMode) {
            initOcr();
        }
        flashMode = (int) AppContextHolder.getKeyValue("take_photo_flashtype", 0L);
        if (getIntent().hasExtra("waterParam")) {
            waterParam = (WatermarkParams) getIntent().getSerializableExtra("waterParam");
        }
        if (waterParam == null) {
            waterParam = new WatermarkParams();
        }

        watermarkEnabled = waterParam.enable;
        // Any waterparams extra, even an empty list, turns the location watermark off.
        waterParams = getIntent().getStringArrayListExtra("waterparams");
        if (waterParams != null) {
            watermarkEnabled = false;
        }
        isAiIv = getIntent().getBooleanExtra("isAiIV", false);
        aiIvType = getIntent().getStringExtra("aiIvType");
        verifyDetect = "1".equals(getIntent().getStringExtra("verDetect"));
        tfParam = (TfParam) getIntent().getSerializableExtra("tfParam");
        if (tfParam == null) {
            tfParam = new TfParam();
        }
        tfParam.menuId = getIntent().getStringExtra("menuId");
        tfParam.skipPreviewCheck = false;
        tfParam.enabled = true;
        // A missing or non-positive pwidth falls back to 1080 px as the decode width.
        previewWidth = getIntent().getIntExtra("pwidth", 1080);
        if (previewWidth <= 0) {
            previewWidth = 1080;
        }
        capturedPaths = new ArrayList();
        hasThumbnail = false;
        baseDir = CachePaths.cameraPath + "/";
        viewId = getIntent().getStringExtra("viewId");
        if (viewId == null) {
            viewId = "0";
        }
        singleMode = getIntent().getBooleanExtra("singleMode", false);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("submitName"))) {
            submitName = getIntent().getStringExtra("submitName");
        } else {
            submitName = "";
        }
        photoType = getIntent().getStringExtra("photoType");
        writeLatlon = getIntent().getStringExtra("writeLatlon");
        writePicinfo = getIntent().getStringExtra("writePicinfo");
        customerName = getIntent().getStringExtra("customerName");
        cmLocation = getIntent().getStringExtra("cmLocation");
        maxCount = getIntent().getIntExtra("count", 0);
        // Writes the viewId into cameraPath/usepath, then points baseDir at
        // cameraPath/<viewId>/files/, with recapture evidence under fanpaiTemp/. For viewId
        // jsbridge, an existing folder is deleted on each entry.
        String usePath = baseDir + "usepath";
        final File usePatfile = new File(usePath);
        if (!usePatfile.exists()) {
            try {
                usePatfile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileUtils.writeFile(usePath, viewId);
        baseDir = baseDir + viewId + "/files/";
        tempDir = baseDir + "fanpaiTemp/";
        File destDir = new File(baseDir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        } else if ("jsbridge".equals(viewId)) {
            //jsbridge 的Camera模块，每次进入拍照前，强制删除文件夹
            FileUtils.deleteFolder(destDir);
        }
        // Scans existing _CAMERA files so numbering continues instead of restarting. Example: a
        // name ending _21004012160.jpg gives the 11-character suffix 21004012160, whose characters
        // 2..4 are "004", so the next save uses 005. Suffixes of other lengths are ignored.
        photoSeq = 0;
        if (destDir.length() > 0) {
            File[] files = destDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.contains("_CAMERA");
                }
            });
            for (File file : files) {
                String fileName = file.getName();
                String fs = fileName.substring(
                        fileName.lastIndexOf('_') + 1,
                        fileName.lastIndexOf('.')
                );
                if (fs.length() == 11) {
                    int seq = AppUtils.parseToInt(fs.substring(2, 5), 0);
                    if (photoSeq < seq) {
                        photoSeq = seq;
                    }
                }
            }
        }
    }

    @Override
    public void initView() {
        photoView = findViewById(R.id.prevImg);
        previewView = findViewById(R.id.view_finder);
        focusView = findViewById(R.id.focus_view);
        switchButton = (ImageView) findViewById(R.id.switch_button);
        switchButton.setOnClickListener(this);
        // AI mode hides the lens switch, so those shots always use the back lens.
        if (isAiIv) {
            switchButton.setVisibility(View.GONE);
            refreshCheckViews();
        }
        flashButton = (ImageView) findViewById(R.id.flash_button);
        flashButton.setOnClickListener(this);
        if (flashMode == 1) {
            flashButton.setImageResource(R.mipmap.ic_flash_on);
        } else if (flashMode == 2) {
            flashButton.setImageResource(R.mipmap.ic_flash_auto);
        } else {
            flashButton.setImageResource(R.mipmap.ic_flash_off);
        }
        takePhotoButton = (ImageView) findViewById(R.id.takepic_button);
        takePhotoButton.setOnClickListener(this);

        confirmButton = findViewById(R.id.yes_button);
        confirmButton.setOnClickListener(this);
        placeholderText = findViewById(R.id.placeholder);
        placeholderText.setOnClickListener(this);
        retakeButton = findViewById(R.id.re_button);
        retakeButton.setOnClickListener(this);

        thumbnailView = findViewById(R.id.thumbnail);
        thumbnailView.setOnClickListener(this);
        countText = findViewById(R.id.count_label);
        cropArea = findViewById(R.id.crop_area);
        // OCR crop frame: each side strip is (screen width − crop width in px)/2, clamped at 0.
        // Example: a 1080 px screen and 300 dp at density 3 (900 px) give 90 px strips. A positive
        // height sets the strip height, and cropImage later cuts along cropArea.
        if (ocrMode) {
            int cropWidth = getIntent().getIntExtra("width", 0);
            int cropHeight = getIntent().getIntExtra("height", 0);
            if (cropWidth > 0) {
                int side = (AppUtils.getScreenWidth_() - AppUtils
                        .dip2px(this, cropWidth)) / 2;
                if (side < 0)
                    side = 0;
                findViewById(R.id.crop_area_left).getLayoutParams().width = side;
                findViewById(R.id.crop_area_right).getLayoutParams().width = side;
            }
            if (cropHeight > 0) {
                findViewById(R.id.crop_area_left).getLayoutParams().height = AppUtils
                        .dip2px(this, cropHeight);
            }
            findViewById(R.id.crop_frame).setVisibility(View.VISIBLE);
        }
        ImageButton ibReduce = findViewById(R.id.ib_reduce);
        ibReduce.setOnClickListener(this);
        ImageButton ibIncrease = findViewById(R.id.ib_increase);
        ibIncrease.setOnClickListener(this);
        zoomBar = findViewById(R.id.seekbar);
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                try {
                    if (camera != null) {
                        ZoomState state = camera.getCameraInfo().getZoomState().getValue();
                        float maxZoomRatio = state.getMaxZoomRatio();
                        float minZoomRatio = state.getMinZoomRatio();
                        // Progress 0..100 maps linearly onto the camera's zoom range. Example: min
                        // 1.0, max 8.0 and progress 50 give 0.5×7+1 = 4.5.
                        float seekvalue = progress * 0.01F * (maxZoomRatio - minZoomRatio) + minZoomRatio;
                        DebugLog.debugErrorMsg("seekvalue:" + seekvalue + " maxZoomRatio:" + maxZoomRatio + "  minZoomRatio:" + minZoomRatio);
                        camera.getCameraControl().setZoomRatio(seekvalue);
                    }
                } catch (Exception e) {
                    DebugLog.debugErrorMsg("camerax setZoomRatio fail:" + e.getMessage());
                }
            }
        });

        topLayout = findViewById(R.id.layout_top);
        bottomLayout = findViewById(R.id.layout_bottom);
    }

    /**
     * Preview launches disable orientation tracking; returning from it turns tracking back on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (orientationListener != null) {
            orientationListener.enable();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Deferred while processing is set. Otherwise it deletes this session's photos, releases
     * bitmaps and posts a cancelled result of the matching type before finishing.
     */
    @Override
    public void onBackPressed() {
        if (processing) {
            pendingFinish = true;
            return;
        }
        this.deleteTempFiles();
        this.releaseBitmaps();
        if (ocrMode) {
            OcrResult ocrResult = new OcrResult(true);
            EventBus.getDefault().post(ocrResult);
        } else {
            ChooseImageResult chooseResult = new ChooseImageResult(true);
            EventBus.getDefault().post(chooseResult);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                findViewById(2131296664).setVisibility(View.GONE);
                return;
            // Ignored during the pre-capture. The button is disabled for 1 s to avoid rapid
            // rebinding, and the flash button is hidden for the front lens.
            case R.id.switch_button:
                if (!canTakePhoto) {
                    break;
                }
                switchButton.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchButton.setEnabled(true);
                    }
                }, 1000);

                lensFacing = (lensFacing != CameraSelector.LENS_FACING_FRONT ? CameraSelector.LENS_FACING_FRONT : CameraSelector.LENS_FACING_BACK);
                bindCamera();
                if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
                    flashButton.setVisibility(View.GONE);
                } else {
                    flashButton.setVisibility(View.VISIBLE);
                }
                return;
            case R.id.placeholder:
                this.onBackPressed();
                return;
            case R.id.thumbnail:
                // Opens the preview for all saved paths from index 0; with nothing saved, the tap
                // does nothing.
                if (savedPaths.size() > 0) {
                    if (orientationListener != null) orientationListener.disable();
                    ImagePreviewParams params = new ImagePreviewParams();
                    params.setImageList(savedPaths);
                    params.setCurrent("");
                    params.setIndex(0);
                    Intent intentPreview = new Intent(this, ImagePreviewActivity.class);
                    intentPreview.putExtra("preview_data", params);
                    // for a result, so onActivityResult turns orientation tracking back on
                    startActivityForResult(intentPreview, 0);
                    overridePendingTransition(R.anim.zoom_enter, R.anim.alpha_in);
                    return;
                }
                break;
            case R.id.flash_button:
                switchFlash();
                return;
            case R.id.ib_increase: {
                // Zoom buttons step the seek bar by 10 within 0..100, and onProgressChanged
                // applies the ratio.
                int progress = zoomBar.getProgress() + 10;
                if (progress < 0) {
                    progress = 0;
                }
                if (progress > 100) {
                    progress = 100;
                }
                zoomBar.setProgress(progress);
                return;
            }
            case R.id.ib_reduce: {
                int progress = zoomBar.getProgress() - 10;
                if (progress < 0) {
                    progress = 0;
                }
                if (progress > 100) {
                    progress = 100;
                }
                zoomBar.setProgress(progress);
                return;
            }
            // Retake. In multi mode the pending failed shot is deleted and unlisted, and the
            // bottom bar is restored by whether accepted shots remain. In single mode the one
            // saved file is deleted. Any price-tag copy goes too, then the recapture state is
            // cleared and the live preview returns.
            case R.id.re_button:
                if (!TextUtils.isEmpty(pendingPhotoPath)) {
                    new File(pendingPhotoPath).delete();
                    forgetSaved(pendingPhotoPath);
                    pendingPhotoPath = "";
                    if (capturedPaths.size() > 0) {
                        placeholderText.setVisibility(View.GONE);
                        thumbnailView.setVisibility(View.VISIBLE);
                        countText.setVisibility(View.VISIBLE);
                        confirmButton.setVisibility(View.VISIBLE);
                    } else {
                        placeholderText.setVisibility(View.VISIBLE);
                        thumbnailView.setVisibility(View.GONE);
                        countText.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                    }
                    DebugLog.debugErrorMsg("处理照片完成(不使用低质量图片):"
                            + timeFormat.format(Calendar.getInstance().getTime()));
                } else {
                    if (photoPath != null && photoPath.length() > 0) {
                        new File(photoPath).delete();
                        forgetSaved(photoPath);
                    }
                    confirmButton.setVisibility(View.GONE);
                    placeholderText.setVisibility(View.VISIBLE);
                }
                if (new File(priceTagPath).exists()) {
                    new File(priceTagPath).delete();
                }
                priceTagPath = "";

                //进行页面显示，恢复，及后端数据，恢复
                recaptureFound = false;
                checkCount = 0;
                fakeCount = 0;
                bottomLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                retakeButton.setVisibility(View.GONE);
                takePhotoButton.setVisibility(View.VISIBLE);
                takePhotoButton.setEnabled(true);
                photoView.setImageBitmap(null);
                photoView.setVisibility(View.GONE);

                if (orientationListener != null && orientationListener.canDetectOrientation()) {
                    orientationListener.enable();
                }
                refreshCheckViews();
                updateTiltHint();
                return;
            // Shutter gates, in order: OCR token ready, tilt within limits (AI with verDetect), no
            // pre-capture in flight (else queued), shot count under maxCount, and capture bound
            // and idle. captureTime and pitch are sampled before the gates, so a refused press
            // still overwrites them.
            case R.id.takepic_button:
                if (ocrMode && !ocrTokenReady) {
                    String title = getString(R.string.photo_take_failed_msg);
                    String msg = String.format(getString(R.string.ocr_load_error), errorMessage);
                    int num = MessageDialog.SINGLE_BUTTON;

                    MessageDialog.ButtonClickListener listener = new MessageDialog.ButtonClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.msg_dialog_btn3:
                                    confirmDialog.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    confirmDialog = new MessageDialog(
                            this, title,
                            msg,
                            num, listener);
                    confirmDialog.show();
                    return;
                }
                captureTime = System.currentTimeMillis();
                pitchAtCapture = (int) pitchAngle;
                if (verifyDetect && isAiIv &&
                        (Math.abs(pitchAngle) > 30 || (Math.abs(rollAngle) > 25 && Math.abs(rollAngle) < 65))) {
                    // 出现歪斜角度时，禁止拍照
                    if (TYPE_BINGXIANG.equals(aiIvType)) {
                        Toast.makeText(context, getString(R.string.tips_bxjd), Toast.LENGTH_SHORT).show();
                    } else if (TYPE_DIDUI.equals(aiIvType)) {
                        Toast.makeText(context, getString(R.string.tips_didui), Toast.LENGTH_SHORT).show();
                    } else if (TYPE_GEXIANG.equals(aiIvType)) {
                        Toast.makeText(context, getString(R.string.tips_geXiang), Toast.LENGTH_SHORT).show();
                    } else if (TYPE_HUOJIA.equals(aiIvType)) {
                        Toast.makeText(context, getString(R.string.tips_hjjz), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getString(R.string.tips_aivzj), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                if (preCapturing) {
                    queuedCapture = true;
                    DebugLog.debugTFMessage("点击拍照，预拍未完成，进入等待");
                    return;
                }

                // Example: maxCount 3 with 3 accepted shots refuses the press. In single mode
                // capturedPaths stays empty, so only a maxCount of 0 or less blocks there.
                if ((maxCount - capturedPaths.size()) <= 0) {
                    Toast.makeText(context,
                            String.format(
                                    getString(R.string.tips_xiangpianzs),
                                    "" + maxCount),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (imageCapture == null || !canShoot) {
                    break;
                }
                rollAtCapture = (int) rollAngle;
                canShoot = false;
                DebugLog.debugErrorMsg("**************第" + (++captureCount) + "张****************");

                takePhotoButton.setEnabled(false);
                showProgressDialog(getString(R.string.take_photo_camera_loading_cation));
                capturing = true;
                if (orientationListener != null) {
                    orientationListener.disable();
                }
                takePhoto();
                try {
                    // If no success arrives within 5 s, the Timer thread captures once more; that
                    // thread calls Looper.prepare so muteShutterSound can build its Handler.
                    // Success cancels this timer, and onError leaves it so the retry happens.
                    retryTimer = new Timer();
                    retryTimer.schedule(new TimerTask() {// 5秒后尝试再去拍照
                        @Override
                        public void run() {
                            DebugLog.debugErrorMsg("onPictureTaken fail retry");
                            Looper.prepare();
                            canShoot = false;
                            retryTimer = null;
                            takePhoto();
                        }
                    }, 5000);
                    return;
                } catch (Exception e) {
                    DebugLog.debugErrorMsg("onPictureTaken fail retry exception" + e.getMessage());
                }
                break;
            // Confirm. A pending failed shot is accepted into the list and the screen returns to
            // shooting. In OCR mode the saved crop goes to recognition. Otherwise the activity
            // finishes with the saved files.
            case R.id.yes_button:
                if (!TextUtils.isEmpty(pendingPhotoPath)) {
                    capturedPaths.add(pendingPhotoPath);
                    pendingPhotoPath = "";
                    displayBitmap = ThumbnailUtils.extractThumbnail(photoBitmap, 100, 100);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(-deviceOrientation);
                    int w = displayBitmap.getWidth();
                    int h = displayBitmap.getHeight();
                    displayBitmap = Bitmap.createBitmap(displayBitmap, 0, 0, w, h, matrix, true);

                    placeholderText.setVisibility(View.GONE);
                    retakeButton.setVisibility(View.GONE);

                    recaptureFound = false;
                    fakeCount = 0;
                    checkCount = 0;

                    bottomLayout.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.VISIBLE);
                    thumbnailView.setVisibility(View.VISIBLE);
                    thumbnailView.setImageBitmap(displayBitmap);
                    countText.setText(capturedPaths.size() + "/" + maxCount);
                    countText.setVisibility(View.VISIBLE);
                    thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    thumbnailView.setPadding(8, 8, 8, 8);
                    hasThumbnail = true;
                    takePhotoButton.setVisibility(View.VISIBLE);
                    takePhotoButton.setEnabled(true);
                    photoView.setImageBitmap(null);
                    photoView.setVisibility(View.GONE);
                    if (orientationListener != null && orientationListener.canDetectOrientation()) {
                        orientationListener.enable();
                    }
                    refreshCheckViews();
                    updateTiltHint();
                    DebugLog.debugErrorMsg("处理照片完成(使用低质量图片):"
                            + timeFormat.format(Calendar.getInstance().getTime()));
                    return;
                }

                if (ocrMode) {
                    if (priceTag) {
                        showProgressDialog(getString(R.string.ocr_recongnize_progress_price));
                    } else {
                        showProgressDialog(getString(R.string.ocr_recongnize_progress));
                    }
                    GeneralParams params = new GeneralParams();
                    params.setDetectDirection(true);
                    params.setVertexesLocation(true);
                    params.setRecognizeGranularity("small"); // 是否获取每个单字的坐标
                    params.setImageFile(new File(photoPath));
                    OCR.getInstance(this).recognizeAccurateBasic(params, new OnResultListener<GeneralResult>() {
                        @Override
                        public void onResult(GeneralResult result) {
                            dismissProgressDialog();
                            // Recognised words are joined with newlines, without a trailing one.
                            final StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < result.getWordList().size(); i++) {
                                WordSimple word = result.getWordList().get(i);
                                String text = word.getWords();
                                System.out.println("ocr result:" + text);
                                sb.append(text);
                                if (i != result.getWordList().size() - 1) {
                                    sb.append("\n");
                                }
                            }
                            // The price-tag result is shown for a decision: one button retakes,
                            // the other finishes with the text and the kept full photo path. Plain
                            // OCR finishes with the text at once.
                            if (priceTag) {
                                ocrDialog = new MessageDialog(
                                        CameraShootActivity.this,
                                        getString(R.string.photo_take_failed_msg),
                                        String.format(getString(R.string.ocr_price_result_hint), sb.toString()),
                                        MessageDialog.DOUBLE_BUTTON,
                                        new MessageDialog.ButtonClickListener() {
                                            @Override
                                            public void onClick(View clickedView) {
                                                switch (clickedView.getId()) {
                                                    case R.id.msg_dialog_btn2:
                                                        ocrDialog.dismiss();
                                                        retakeButton.performClick();
                                                        break;
                                                    case R.id.msg_dialog_btn1:
                                                        ocrDialog.dismiss();
                                                        Intent intent = new Intent();
                                                        intent.putExtra("result", sb.toString());
                                                        intent.putExtra("ocrOripath", priceTagPath);
                                                        finishWithIntent(intent);
                                                        releaseBitmaps();
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        });
                                ocrDialog.setTwoOkText(getString(R.string.general_cancel));
                                ocrDialog.setTwoCancelText(getString(R.string.main_alert_ok));
                                ocrDialog.show();
                                return;
                            }
                            Intent intent = new Intent();
                            intent.putExtra("result", sb.toString());
                            finishWithIntent(intent);
                            releaseBitmaps();
                        }

                        @Override
                        public void onError(OCRError error) {
                            dismissProgressDialog();
                            confirmDialog = new MessageDialog(
                                    CameraShootActivity.this,
                                    getString(R.string.photo_take_failed_msg),
                                    "",
                                    MessageDialog.SINGLE_BUTTON,
                                    new MessageDialog.ButtonClickListener() {
                                        @Override
                                        public void onClick(View clickedView) {
                                            switch (clickedView.getId()) {
                                                case R.id.msg_dialog_btn3:
                                                    confirmDialog.dismiss();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                            if (priceTag) {
                                // The error text uses the price-tag or the plain OCR template,
                                // with the SDK's error message inserted.
                                confirmDialog.setMessage(String.format(getString(R.string.ocr_load_error_ai), error.getMessage()));
                            } else {
                                confirmDialog.setMessage(String.format(getString(R.string.ocr_load_error_edt), error.getMessage()));
                            }
                            confirmDialog.show();
                        }
                    });
                    return;
                }
                finishWithResult();
                releaseBitmaps();
                return;
            default:
                break;
        }
    }

    /**
     * Closes the classifier, destroys any locator and releases bitmaps. Any exception on the way
     * is swallowed, so a failure part-way skips the later steps.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            TfClassifier.getInstance(this).closetflite();
            if (null != locationManager) {
                locationManager.destroy();
            }
            releaseBitmaps();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        // The accelerometer is released while paused. onResume re-registers it and refreshes
        // sensorRegistered, which decides whether file names carry tilt digits.
        unRegisterListener();
        paused = true;
        super.onPause();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanent denial leaves through the cancel path; an ordinary denial asks again through
        // permissionJudge.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            //如果再次被拒绝的情况
            Toast.makeText(
                    this,
                    getString(R.string.permission_camera_deny),
                    Toast.LENGTH_LONG).show();
            onBackPressed();
        } else {
            permissionJudge();//拒绝的情况
        }

    }

    @Override
    public void onRationaleDenied(int requestCode) {
        Toast.makeText(
                this,
                getString(R.string.permission_camera_deny),
                Toast.LENGTH_LONG).show();
        onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        sensorRegistered = registerListener();
    }

    //注册传感器监听
    public boolean registerListener() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                return true;
            }
        }
        return false;
    }

    //注销传感器监听
    public void unRegisterListener() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.p_activity_zxing_camera;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    /**
     * Spreading fingers (scale above 1) adds (int)(scale×2) to the zoom progress, and pinching
     * subtracts (int)(scale×3), clamped to 0..100. Example: 1.05 adds 2 and 0.95 subtracts 2,
     * while 0.3 subtracts nothing. Returning false keeps the detector measuring from the gesture's
     * start.
     */
    public class ScaleListener implements
            ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = detector.getScaleFactor();
            int value = zoomBar.getProgress();
            if (scale > 1.0f) {
                value = value + (int) (scale * 2);
            } else {
                value = value - (int) (scale * 3);
            }
            if (value < 0) {
                value = 0;
            }
            if (value > 100) {
                value = 100;
            }
            zoomBar.setProgress(value);
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    public class GestureListener implements GestureDetector.OnGestureListener {
        /**
         * Runs on the main executor once the focus future completes and tells the focus ring
         * whether autofocus succeeded. Errors are only logged.
         */
        private void onFocusResult(ListenableFuture<FocusMeteringResult> future) {
            try {
                FocusMeteringResult result = future.get();
                if (result.isFocusSuccessful()) {
                    focusView.onFocusSuccess();
                } else {
                    focusView.onFocusFailed();
                    DebugLog.debugErrorMsg("camerax focus fail");
                }
            } catch (Exception ex) {
                DebugLog.debugErrorMsg("camerax focus fail:" + ex.getMessage());
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Tap-to-focus: the tap is turned into a metering point by the preview's factory,
            // autofocus-only metering is started with a 3 s auto-cancel, and the focus ring is
            // drawn at the tap.
            if (camera == null) {
                return false;
            }
            MeteringPointFactory factory = previewView.getMeteringPointFactory();

            // Create a MeteringPoint from the tap coordinates
            MeteringPoint point = factory.createPoint(e.getX(), e.getY());

            FocusMeteringAction action = new FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF).setAutoCancelDuration(3, TimeUnit.SECONDS).build();

            CameraControl cameraControl = camera.getCameraControl();
            focusView.startFocus(new Point((int) e.getX(), (int) e.getY()));
            ListenableFuture<FocusMeteringResult> future = cameraControl.startFocusAndMetering(action);

            future.addListener(() -> onFocusResult(future), ContextCompat.getMainExecutor(context));
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }
    }

    private class OrientationListener extends OrientationEventListener {
        /**
         * Redraws the switch and flash icons turned by the negative phone orientation. The
         * thumbnail is redrawn from photoBitmap only once a capture has happened; exceptions are
         * swallowed.
         */
        private void refreshImages() {
            try {
                Resources ress = getResources();
                Matrix matrix = new Matrix();
                matrix.postRotate(-deviceOrientation);

                // 翻转按钮
                displayBitmap = BitmapFactory.decodeResource(
                        ress, R.mipmap.ic_flip_camera);
                int w = displayBitmap.getWidth();
                int h = displayBitmap.getHeight();
                displayBitmap = Bitmap.createBitmap(displayBitmap, 0, 0, w, h,
                        matrix, true);
                switchButton.setImageBitmap(displayBitmap);

                // 闪光灯按钮
                if (flashMode == 1) {
                    displayBitmap = BitmapFactory.decodeResource(
                            ress, R.mipmap.ic_flash_on);
                } else if (flashMode == 2) {
                    displayBitmap = BitmapFactory.decodeResource(
                            ress, R.mipmap.ic_flash_auto);
                } else {
                    displayBitmap = BitmapFactory.decodeResource(
                            ress, R.mipmap.ic_flash_off);
                }
                w = displayBitmap.getWidth();
                h = displayBitmap.getHeight();
                displayBitmap = Bitmap.createBitmap(displayBitmap, 0, 0, w, h,
                        matrix, true);
                flashButton.setImageBitmap(displayBitmap);

                // Without any thumbnail yet, the thumbnail and counter stay hidden whatever the
                // orientation.
                if (!hasThumbnail) {
                    thumbnailView.setVisibility(View.GONE);
                    countText.setVisibility(View.GONE);
                } else if (capturing) {
                    // 缩略图
                    thumbnailView.setVisibility(View.VISIBLE);
                    countText.setText(capturedPaths.size() + "/" + maxCount);
                    countText.setVisibility(View.VISIBLE);

                    displayBitmap = ThumbnailUtils
                            .extractThumbnail(photoBitmap, 100, 100);
                    w = displayBitmap.getWidth();
                    h = displayBitmap.getHeight();
                    displayBitmap = Bitmap.createBitmap(displayBitmap, 0, 0, w, h,
                            matrix, true);
                    thumbnailView.setImageBitmap(displayBitmap);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (ORIENTATION_UNKNOWN == orientation) {
                return;
            }

            // Snaps degrees to quarters: [45,135) gives 90, [135,225) gives 180, [225,315) gives
            // 270, and [315,360) or [0,45) gives 0. Example: 100 gives 90 and 330 gives 0.
            if (orientation < 315 && orientation >= 45) {
                if (orientation >= 45 && orientation < 135) {
                    deviceOrientation = 90;
                } else if (orientation >= 135 && orientation < 225) {
                    deviceOrientation = 180;
                } else if (orientation >= 225 && orientation < 315) {
                    deviceOrientation = 270;
                }
            } else {
                deviceOrientation = 0;
            }

            // Icons are redrawn only when the quarter changes, and displayRotation is updated
            // afterwards.
            if (displayRotation != deviceOrientation) {
                refreshImages();
                displayRotation = deviceOrientation;
            }
        }

        private OrientationListener(Context context, int rate) {
            super(context, rate);
        }
    }

    /**
     * Receives the locator's result or timeout. It stops the locator, stores the fix and watermark
     * text, then stamps and continues any photo waiting in photoBitmap on the UI thread.
     */
    class LocationReceiver implements LocationCallback {
        @Override
        public void OnReceivedLocation(LocationInfo _locationInfo) {
            stopLocation();
            locationPending = false;
            lastLocationTime = new Date();
            if (_locationInfo != null) {
                locationInfo = new LocationInfo(_locationInfo);
            } else {
                locationInfo = null;
            }
            if (locationInfo != null) {
                // The address gets a warning suffix when mock location is enabled or the system
                // looks rooted, with mock checked first.
                if (LocationUtils.isMockSettingsON(CameraShootActivity.this)) {
                    address = locationInfo.getAddress() + getString(R.string.location_warning_mock);
                } else if (PrintHelper.isRootSystem()) {
                    address = locationInfo.getAddress() + getString(R.string.location_warning_root);
                } else {
                    address = locationInfo.getAddress();
                }
                try {
                    final DateFormat mDateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    // The fix's own time, in yyyy-MM-dd HH:mm:ss, becomes the watermark time. A
                    // parse failure keeps the previous locationTime and watermarkTime.
                    locationTime = mDateFormat.parse(_locationInfo.getLocTime());
                    watermarkTime = dateTimeFormat.format(locationTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                address = "";
                Date curDate = new Date();
                watermarkTime = dateTimeFormat.format(curDate) +
                        String.format(" ( %s ) ",
                                getString(R.string.photo_loc_fail)
                        );
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (photoBitmap != null) {
                        photoBitmap = AppUtils.createTextBitmapWithWaterMark(photoBitmap, buildWatermarkLines(), !isAiIv);
                        processResult();
                    }
                }
            });
        }

        /**
         * A timeout stamps the current time with the failure label and an empty address, then
         * continues any waiting photo the same way as a fix.
         */
        @Override
        public void onTimeOut() {
            stopLocation();
            locationPending = false;
            address = "";
            Date curDate = new Date();
            watermarkTime = dateTimeFormat.format(curDate) +
                    String.format(" ( %s ) ",
                            getString(R.string.photo_loc_fail)
                    );
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (photoBitmap != null) {
                        photoBitmap = AppUtils.createTextBitmapWithWaterMark(photoBitmap, buildWatermarkLines(), !isAiIv);
                        processResult();
                    }
                }
            });
        }
    }
}
