/*
 * Owns one Camera for the scanners. openDriver opens it once, reusing an already open camera,
 * binds it to a surface, picks a preview size and continuous focus, and records the size in effect
 * in cameraResolution. startPreview and stopPreview track in previewing whether frames flow, and
 * requestPreviewFrame asks for one frame at a time only while they do. Every method that changes
 * the camera is synchronized on this manager, and closeDriver stops the preview before releasing
 * the camera.
 */
package zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The back camera of the continuous scanners: opens it on a surface in portrait, chooses the
 * preview size nearest to 1280x720, runs the preview, hands single preview frames (NV21) to a
 * handler and switches the torch.
 */
public class CameraManager {
    private final Context context;
    private Camera camera;
    /**
     * Preview size read back from the driver after setParameters; null while closed. Frame
     * messages take their width and height from it.
     */
    private Camera.Size cameraResolution;
    /**
     * Mirrors whether camera.startPreview has run, so repeated start or stop calls do nothing.
     */
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            // Camera.open with no id opens the first back-facing camera and returns null on a
            // device without one, hence the check.
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("Camera.open() failed to return object from driver");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        Camera.Parameters parameters = theCamera.getParameters();
        Camera.Size best = bestPreviewSize(parameters);
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        theCamera.setParameters(parameters);
        theCamera.setDisplayOrientation(90);
        // Read back from the camera so the recorded size is the one in effect, including the
        // driver default when bestPreviewSize found no sizes.
        cameraResolution = theCamera.getParameters().getPreviewSize();
    }

    private static Camera.Size bestPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Distance in pixel count from 1280x720 (921600): 1280x960 (1228800) is 307200 off and
            // 1920x1080 (2073600) is 1152000 off, so 1280x960 wins. Aspect ratio is not compared,
            // and on equal distances the strict less-than keeps the earlier size.
            long diff = Math.abs((long) size.width * size.height - 1280L * 720L);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
            cameraResolution = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clearing the one-shot callback first keeps a frame requested before the stop from
            // being handed on afterwards.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Hands the next preview frame to handler as message what: obj the NV21 bytes, arg1 the width,
     * arg2 the height.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // A one-shot callback fires for a single frame and must be requested again for the
            // next one, which paces the decode loop to one frame per decode.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    // The field is read once into a local; with no recorded size the frame is
                    // dropped rather than sent with unknown dimensions.
                    Camera.Size size = cameraResolution;
                    if (handler != null && size != null) {
                        handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                    }
                }
            });
        }
    }

    public Camera.Size getCameraResolution() {
        return cameraResolution;
    }

    public Camera getCamera() {
        return camera;
    }

    public synchronized void enableFlash() {
        setTorch(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public synchronized void disableFlash() {
        setTorch(Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * Read-modify-write of the current parameters, so the size and focus mode set in openDriver
     * stay in place; does nothing while closed.
     */
    private void setTorch(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }
}
