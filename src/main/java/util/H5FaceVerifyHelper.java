/*
 * Lets a web page's file chooser record a video instead of picking a file. When the requested
 * accept types mention "video", the helper stores the page's callback, starts the system
 * video-capture activity with VIDEO_REQUEST, and later, from the activity result, hands the
 * recorded clip's Uri back and clears the callback. Two callback fields cover the array-based
 * chooser and the older single-Uri one. The host activity must forward its onActivityResult to
 * receiveH5FaceVerifyResult, or the page never gets an answer.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Support for face verification pages opened with tencenth5face=1: their web view may play and
 * record media, and a file chooser that asks for video records one with the front camera and hands
 * it to the page.
 */
public class H5FaceVerifyHelper {
    /**
     * Request code passed to startActivityForResult; receiveH5FaceVerifyResult ignores any result
     * carrying another code.
     */
    public static final int VIDEO_REQUEST = 17;
    private static final H5FaceVerifyHelper INSTANCE = new H5FaceVerifyHelper();

    /**
     * Pending page callbacks: each is set when recording starts and nulled once answered, so a
     * page gets exactly one reply per recording.
     */
    private ValueCallback<Uri> legacyCallback;
    private ValueCallback<Uri[]> callback;

    public static H5FaceVerifyHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Lets media start without a user tap and allows file access in this web view.
     */
    public void setWebViewSettings(WebView webView, Context context) {
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setAllowFileAccess(true);
    }

    public boolean recordVideoForApi21(WebView webView, ValueCallback<Uri[]> filePathCallback, Activity activity,
                                       WebChromeClient.FileChooserParams params) {
        String[] types = params == null ? null : params.getAcceptTypes();
        if (types == null || !String.join(",", types).contains("video")) {
            return false;
        }
        callback = filePathCallback;
        startRecord(activity);
        return true;
    }

    public boolean recordVideoForApiBelow21(ValueCallback<Uri> uploadMsg, String acceptType, Activity activity) {
        if (acceptType == null || !acceptType.contains("video")) {
            return false;
        }
        legacyCallback = uploadMsg;
        startRecord(activity);
        return true;
    }

    private void startRecord(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Extra value 1 asks for the front-facing camera, and EXTRA_VIDEO_QUALITY 1 asks for high
        // quality.
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        activity.startActivityForResult(intent, VIDEO_REQUEST);
    }

    public boolean receiveH5FaceVerifyResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != VIDEO_REQUEST) {
            return false;
        }
        // A cancelled capture or missing data gives a null uri, which the newer callback receives
        // as an empty array so the page is still answered.
        Uri uri = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        if (callback != null) {
            callback.onReceiveValue(uri == null ? new Uri[]{} : new Uri[]{uri});
            callback = null;
        }
        if (legacyCallback != null) {
            legacyCallback.onReceiveValue(uri);
            legacyCallback = null;
        }
        // true means the result was consumed, even when no callback was pending.
        return true;
    }
}
