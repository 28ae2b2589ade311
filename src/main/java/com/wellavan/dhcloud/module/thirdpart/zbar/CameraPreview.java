/*
 * A SurfaceView that shows a camera's preview and, once its surface has a size, routes preview
 * frames and auto-focus results to the callbacks passed in. The caller owns the Camera: nothing
 * here opens or releases it, and CaptureActivity.stopCamera removes this view and releases the
 * camera.
 */
package com.wellavan.dhcloud.module.thirdpart.zbar;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;

    private Camera camera;

    private Camera.PreviewCallback previewCallback;

    private Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb,
                         Camera.AutoFocusCallback autoFocusCb) {
        super(context);
        this.camera = camera;
        previewCallback = previewCb;
        autoFocusCallback = autoFocusCb;

        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        if (this.holder.getSurface() == null) {
            return;
        }

        try {
            // Stopping a preview that is not running can throw, so failures here are ignored
            // before the preview is rebuilt.
            camera.stopPreview();
        } catch (Exception e) {
        }

        try {
            // Turned 90 degrees for portrait display; CaptureActivity rotates each frame's
            // luminance the same way before scanning.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(this.holder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {

        try {
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
