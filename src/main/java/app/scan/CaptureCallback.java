package app.scan;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;

import com.google.zxing.Result;

import zxing.camera.CameraManager;

/**
 * A scanning screen as seen by its decode handler: the camera, the part of the frame to decode,
 * where to keep the decoded frame (empty: don't), and the calls for a decoded code and for each
 * frame's brightness check.
 */
public interface CaptureCallback {
    Activity getActivity();

    CameraManager getCameraManager();

    String getCameraPath();

    Rect getCropRect();

    Handler getHandler();

    void handleDecode(Result result);

    void handleLightshow(byte[] nv21);
}
