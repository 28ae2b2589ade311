/*
 * Holds the one camera opened by openDriver together with its preview resolution. openDriver does
 * nothing while a camera is already held. Otherwise it opens the default camera, picks the
 * supported preview size whose pixel count is closest to 1280x720, and reads back the size
 * actually in effect for getCameraResolution. Until openDriver succeeds, getCamera and
 * getCameraResolution return null and the torch calls do nothing.
 */
package com.wellavan.dhcloud.module.thirdpart.zbar;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

/**
 * The back camera of the single scanner: opens it with the preview size nearest to 1280x720 and
 * switches the torch. The preview itself is run by CameraPreview.
 */
public class CameraManager {
    private final Context context;
    private Camera camera;
    private Point cameraResolution;

    public CameraManager(Context context) {
        this.context = context;
    }

    public void openDriver() throws Exception {
        if (camera != null) {
            return;
        }
        camera = Camera.open();
        if (camera == null) {
            throw new Exception("Camera.open() failed to return object from driver");
        }
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null && !sizes.isEmpty()) {
            Camera.Size best = sizes.get(0);
            for (Camera.Size size : sizes) {
                // Pixel areas are compared as long values. For example, 1920x1080 (off by
                // 1,152,000) loses to 1280x960 (off by 307,200). Ties keep the earlier size.
                if (Math.abs((long) size.width * size.height - 1280L * 720L)
                        < Math.abs((long) best.width * best.height - 1280L * 720L)) {
                    best = size;
                }
            }
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
        }
        // The size is read back from the camera rather than taken from best, so it is correct even
        // when no sizes were listed and the default was kept.
        Camera.Size size = camera.getParameters().getPreviewSize();
        cameraResolution = new Point(size.width, size.height);
    }

    public Camera getCamera() {
        return camera;
    }

    /** Preview size of the camera: x the width, y the height (landscape). */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    public void openLight() {
        setFlash(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void offLight() {
        setFlash(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlash(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }
}
