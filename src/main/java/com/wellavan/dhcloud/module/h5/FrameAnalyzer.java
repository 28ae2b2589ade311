/*
 * Analyzes CameraX preview frames for the camera activity. In capture mode 1 it periodically turns
 * a YUV frame into a JPEG and hands it to CameraShootActivity.checkFrame. It reads and writes the
 * activity's shared fields (processing, checkCount, lastCheckTime, capturing, pendingBack,
 * pendingFinish) to throttle checks and to keep them apart from capture. After each YUV frame it
 * posts a back press or a finish to the UI thread if one is pending.
 */
package com.wellavan.dhcloud.module.h5;

import piccheck.PicCheckManager;
import app.util.DebugLog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.util.Size;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

class FrameAnalyzer implements ImageAnalysis.Analyzer {

    @Override
    public void analyze(ImageProxy image) {
        // Frames in any other format are closed at once, and their path returns before the pending
        // back or finish check.
        if (ImageFormat.YUV_420_888 == image.getFormat()) {
            try {
                // A preview start time of 0 marks that no frame has arrived yet, so only the first
                // YUV frame records the time.
                if(CameraShootActivity.getPreviewStartTime(cameraActivity) == 0L) {
                    CameraShootActivity.setPreviewStartTime(cameraActivity, System.currentTimeMillis());
                    DebugLog.debugTFMessage("相机预览初始化成功");
                }
                if(CameraShootActivity.getCaptureMode(cameraActivity) == 1) {
                    // All of these must hold for a check to run. No check is already in progress.
                    // fakeCount is below 4 and checkCount below 1000. More than 500 ms have passed
                    // since the last check. The preview is ready, the pic-check manager is
                    // started, and the API level is above 22. This limits checking to about two
                    // frames a second and 1000 frames in all.
                    if (!cameraActivity.processing && cameraActivity.fakeCount < 4 && cameraActivity.checkCount < 1000 && System.currentTimeMillis() - cameraActivity.lastCheckTime > 500 && CameraShootActivity.getPreviewState(cameraActivity).ready && PicCheckManager.getInstance().isStartPicCheck() && Build.VERSION.SDK_INT > 22) {
                        // The check runs unless a capture is in progress or both pendingBack and
                        // pendingFinish are set.
                        if (!cameraActivity.capturing && (!cameraActivity.pendingBack || !cameraActivity.pendingFinish)) {//判断是否进入控制流程
                            // On the first qualifying frame, and only while no check dialog
                            // exists, the handler gets message 123456 once.
                            if (!CameraShootActivity.isCheckStarted(cameraActivity) && CameraShootActivity.getCheckDialog(cameraActivity) == null) {
                                CameraShootActivity.setCheckStarted(cameraActivity, true);
                                cameraActivity.handler.sendEmptyMessage(123456);
                            }
                            // Set before the slow work so that later frames fail the !processing
                            // test until this one is done.
                            cameraActivity.processing = true;

                            ImageProxy.PlaneProxy[] planes = image.getPlanes();
                            ByteBuffer yByteBuffer = planes[0].getBuffer();
                            ByteBuffer uByteBuffer = planes[1].getBuffer();
                            ByteBuffer vByteBuffer = planes[2].getBuffer();
                            int ylen = yByteBuffer.remaining();
                            int ulen = uByteBuffer.remaining();
                            int vlen = vByteBuffer.remaining();
                            // Planes are repacked pixel by pixel into NV21 (Y, then interleaved
                            // VU), honouring each plane's row and pixel stride.
                            byte[] data = toNv21(image);
                            long pics1 = System.currentTimeMillis();
                            // The whole frame is encoded as a JPEG at quality 100.
                            YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, image.getWidth(), image.getHeight(), null);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            yuvImage.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, baos);
                            byte[] stream = baos.toByteArray();
                            long pics2 = System.currentTimeMillis();

                            // RGB_565 and a 90-degree rotation are handed to checkFrame along with
                            // the JPEG bytes.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            Matrix mtx = new Matrix();
                            mtx.reset();
                            mtx.postRotate(90);
                            try {
                                CameraShootActivity.checkFrame(cameraActivity, stream, options, mtx);
                                System.out.println("==================" + cameraActivity.recaptureFound);
                            } catch (OutOfMemoryError oofe) {
                                oofe.printStackTrace();
                                System.out.println("==================" + oofe);
                                options.inSampleSize = 2;
                                try {
                                    CameraShootActivity.checkFrame(cameraActivity, stream, options, mtx);
                                    System.out.println("==================" + cameraActivity.recaptureFound);
                                } catch (OutOfMemoryError oofe2) {
                                    oofe2.printStackTrace();
                                    System.out.println("==================" + oofe2);
                                    options.inSampleSize = 4;
                                    try {
                                        CameraShootActivity.checkFrame(cameraActivity, stream, options, mtx);
                                        System.out.println("==================" + cameraActivity.recaptureFound);
                                    } catch (OutOfMemoryError oofe3) {
                                        oofe3.printStackTrace();
                                        System.out.println("==================" + oofe3);
                                    } catch (Exception eee) {
                                        eee.printStackTrace();
                                        System.out.println("==================" + eee);
                                    }
                                } catch (Exception eee) {
                                    eee.printStackTrace();
                                    System.out.println("==================" + eee);
                                    DebugLog.debugTFMessage("预览检测ee=" + eee.toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("==================" + e);
                                DebugLog.debugTFMessage("预览检测e=" + e.toString());
                            }
                            System.out.println("==================" + cameraActivity.checkCount);
                            // The counters and timestamp are updated after every attempt, whether
                            // it succeeded or failed, so failures also count toward the 1000 limit
                            // and the 500 ms spacing.
                            cameraActivity.checkCount++;
                            cameraActivity.lastCheckTime = System.currentTimeMillis();
                            cameraActivity.processing = false;
                        }
                    }
                }
                // Closing the proxy lets CameraX deliver the next frame. The outer catch also
                // closes it.
                image.close();
            } catch (Exception ee) {
                // Clears processing so that one failed frame does not stop all later checks.
                ee.printStackTrace();
                cameraActivity.processing = false;
                image.close();
            }
        } else {
            image.close();
            return;
        }
        // pendingBack wins over pendingFinish. The activity calls are posted with runOnUiThread so
        // they run on the UI thread. This check repeats on every YUV frame while a flag stays set.
        if(cameraActivity.pendingBack) {
            cameraActivity.runOnUiThread(new BackPressRunnable(this));
        } else if(cameraActivity.pendingFinish) {
            cameraActivity.runOnUiThread(new FinishRunnable(this));
        }
    }

    @Override
    public int getTargetCoordinateSystem() {
        return ImageAnalysis.Analyzer.super.getTargetCoordinateSystem();
    }

    @Override
    public void updateTransform(Matrix matrix) {
        ImageAnalysis.Analyzer.super.updateTransform(matrix);
    }

    @Override
    public Size getDefaultTargetResolution() {
        return ImageAnalysis.Analyzer.super.getDefaultTargetResolution();
    }

    /**
     * Copies Y row by row, then writes V and U in turn for each chroma sample. Row and pixel
     * strides are used so that padded or interleaved planes read correctly. Odd sizes round the
     * chroma grid up: a 5x3 frame gives cw 3 and ch 2, so the output is 15 + 2*3*2 = 27 bytes.
     */
    private static byte[] toNv21(ImageProxy image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int cw = (width + 1) / 2;
        int ch = (height + 1) / 2;
        ImageProxy.PlaneProxy[] planes = image.getPlanes();
        byte[] out = new byte[width * height + 2 * cw * ch];
        int pos = 0;
        ByteBuffer y = planes[0].getBuffer();
        int yRow = planes[0].getRowStride();
        int yPix = planes[0].getPixelStride();
        for (int r = 0; r < height; r++) {
            for (int c = 0; c < width; c++) {
                out[pos++] = y.get(r * yRow + c * yPix);
            }
        }
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        int uRow = planes[1].getRowStride();
        int uPix = planes[1].getPixelStride();
        int vRow = planes[2].getRowStride();
        int vPix = planes[2].getPixelStride();
        for (int r = 0; r < ch; r++) {
            for (int c = 0; c < cw; c++) {
                out[pos++] = v.get(r * vRow + c * vPix);
                out[pos++] = u.get(r * uRow + c * uPix);
            }
        }
        return out;
    }

    /**
     * Keeps the activity whose fields this analyzer reads and writes on every frame.
     */
    FrameAnalyzer(CameraShootActivity activity) {
        this.cameraActivity = activity;
    }

    final CameraShootActivity cameraActivity;
}
