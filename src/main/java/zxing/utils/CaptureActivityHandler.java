/*
 * Two handlers share the work: this one runs on the main looper and owns state, while
 * decodeHandler runs on its own HandlerThread and only decodes. A frame travels from the camera to
 * decodeHandler as DECODE, and the verdict comes back here as DECODE_SUCCEEDED or DECODE_FAILED.
 * State goes from SUCCESS to PREVIEW when a frame is requested, back to SUCCESS after a code, and
 * to DONE on quit, after which restarts do nothing. The constructor starts the preview and
 * requests the first frame, so the camera must already be open.
 */
package zxing.utils;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.wellavan.dhcloud.R;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import app.scan.CaptureCallback;
import zxing.camera.CameraManager;

/**
 * Runs the decode loop of a continuous scanner: preview frames go to a decode thread, which checks
 * the light, turns the frame to portrait, decodes the crop rect with ZXing and reports a code to
 * the screen (handleDecode). After a code the loop waits for R.id.restart_preview; after a miss
 * it asks for the next frame. decodeMode: 256 barcodes, 512 QR/2D codes, 768 both.
 */
public final class CaptureActivityHandler extends Handler {
    /**
     * Bit flags: ALL_MODE is the OR of the other two, and hints tests each bit on its own.
     */
    public static final int BARCODE_MODE = 0x100;
    public static final int QRCODE_MODE = 0x200;
    public static final int ALL_MODE = 0x300;

    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    /**
     * SUCCESS means no frame is outstanding and a restart may request one; PREVIEW means a frame
     * is requested or being decoded; DONE blocks restarts.
     */
    private enum State { PREVIEW, SUCCESS, DONE }

    private final CaptureCallback callback;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    /**
     * Used only on the decode thread and reset after each frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private State state;

    public CaptureActivityHandler(CaptureCallback callback, CameraManager cameraManager, int decodeMode) {
        super(Looper.getMainLooper());
        this.callback = callback;
        this.cameraManager = cameraManager;
        reader.setHints(hints(decodeMode));
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        // Set to SUCCESS first so that restartPreviewAndDecode below passes its check and asks for
        // the first frame.
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    private static Map<DecodeHintType, Object> hints(int decodeMode) {
        List<BarcodeFormat> formats = new ArrayList<>();
        if ((decodeMode & BARCODE_MODE) != 0) {
            formats.addAll(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
                    BarcodeFormat.EAN_8, BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                    BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED));
        }
        if ((decodeMode & QRCODE_MODE) != 0) {
            formats.addAll(EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.PDF_417,
                    BarcodeFormat.AZTEC));
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Mode 256 lists the eleven 1D formats, 512 the four 2D ones, and 768 all fifteen.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        return hints;
    }

    /** Runs on the decode thread. */
    private void decode(byte[] data, int width, int height) {
        // Gets the unrotated frame, on the decode thread, before any decoding.
        callback.handleLightshow(data);
        // The preview is landscape while the screen is portrait: turn the luma plane 90 degrees.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) of the width x height frame lands at row x, column height-1-y, a
                // clockwise turn; e.g. in a 4x2 frame (0,0) goes to index 1 and (3,1) to index 6.
                // Only the first width*height bytes, the luma plane, are copied.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        // Width and height swap with the rotation.
        int w = height;
        int h = width;
        Rect crop = callback.getCropRect();
        if (crop == null || crop.isEmpty()) {
            crop = new Rect(0, 0, w, h);
        }
        // The crop is clamped into the rotated frame so the luminance source never reads past it.
        // Left and top go into [0, w-1] and [0, h-1], and width and height stay between 1 and what
        // remains; e.g. with w=720 and a crop starting at 600 that is 300 wide, cw becomes 120.
        int left = Math.max(0, Math.min(crop.left, w - 1));
        int top = Math.max(0, Math.min(crop.top, h - 1));
        int cw = Math.max(1, Math.min(crop.width(), w - left));
        int ch = Math.max(1, Math.min(crop.height(), h - top));
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, w, h, left, top, cw, ch, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Clears the reader in every case, since decodeWithState keeps its readers between
            // calls.
            reader.reset();
        }
        if (result != null) {
            String path = callback.getCameraPath();
            if (!TextUtils.isEmpty(path)) {
                try (FileOutputStream out = new FileOutputStream(path)) {
                    // The saved picture is the whole original landscape NV21 frame, not the
                    // rotated crop, at JPEG quality 90.
                    new YuvImage(data, ImageFormat.NV21, width, height, null)
                            .compressToJpeg(new Rect(0, 0, width, height), 90, out);
                } catch (Exception e) {
                    // the picture is optional
                }
            }
            // Results are posted to this main-looper handler, so handleDecode and the next frame
            // request run on the main thread.
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == DECODE_SUCCEEDED) {
            state = State.SUCCESS;
            // No new frame is requested here; scanning resumes only when R.id.restart_preview
            // arrives.
            callback.handleDecode((Result) message.obj);
        } else if (message.what == DECODE_FAILED) {
            state = State.PREVIEW;
            // A miss asks for the next frame at once, so the loop keeps going until a code is
            // found or the preview stops.
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        // quit drops decode messages still queued, and join waits at most 500 ms for a decode in
        // progress. The result messages it may already have posted are then removed below.
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(R.id.restart_preview);
    }

    private void restartPreviewAndDecode() {
        // At most one frame is outstanding at a time: a restart in PREVIEW or DONE is ignored.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }
}
