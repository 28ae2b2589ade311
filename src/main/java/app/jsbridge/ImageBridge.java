/*
 * chooseImage checks BridgeAuth first, then reads the page's options over defaults of 9 images,
 * width 0, album source, no watermarks and not AI. It parks the callback on activity.jsBridgeAux
 * and starts the camera or album screen with startActivity, not for a result. Camera options
 * travel as intent extras, while the album's watermark lines and AI flag go through the static
 * fields below.
 */
package app.jsbridge;

import android.content.Intent;
import android.text.TextUtils;

import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.jsbridge.BridgeHandler;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.CallBack;
import com.wellavan.dhcloud.module.h5.CameraAlbumActivity;
import com.wellavan.dhcloud.module.h5.CameraShootActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * chooseImage: {count, sourceType:["album"|"camera"], pwidth, watermarks:[lines], isAi}. Opens
 * the album picker, or the camera when "camera" is the only source, and answers through
 * ChooseImageResult with the localIds of the chosen images (the page then shows them as
 * localresource://imageid&lt;localId&gt;). Album picks get the watermark lines drawn on their copies.
 */
public class ImageBridge {
    /**
     * Static and shared: every album request overwrites both fields, and camera requests leave
     * them as they were.
     */
    public static List<String> albumWatermarks;
    public static boolean albumIsAi;

    public static void registerBridge(final BaseActivity activity, BridgeWebView bridgeWebView) {
        bridgeWebView.registerHandler("chooseImage", new BridgeHandler() {

            @Override
            public void handler(String data, CallBack callBack) {
                // When refused, nothing else runs and the callback is not stored.
                if (!BridgeAuth.authPass("chooseImage", callBack))
                    return;

                int count = 9;
                int pwidth = 0;
                boolean camera = false;
                ArrayList<String> watermarks = null;
                boolean isAi = false;
                // Empty data keeps every default; malformed JSON also keeps them, because the
                // constructor throws before any field is read.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        count = json.optInt("count", 9);
                        pwidth = json.optInt("pwidth", 0);
                        JSONArray sources = json.optJSONArray("sourceType");
                        // The camera opens only for exactly ["camera"]; ["album","camera"] or a
                        // missing sourceType opens the album.
                        camera = sources != null && sources.length() == 1 && "camera".equals(sources.optString(0));
                        JSONArray lines = json.optJSONArray("watermarks");
                        if (lines != null && lines.length() > 0) {
                            watermarks = new ArrayList<>();
                            for (int i = 0; i < lines.length(); i++) {
                                watermarks.add(lines.optString(i));
                            }
                        }
                        // Set by "1" or the number 1, since optString turns numbers into text;
                        // true gives "true" and stays off.
                        isAi = "1".equals(json.optString("isAi"));
                    } catch (JSONException e) {
                    }
                }

                // Parked before the screen starts, replacing any callback from an earlier request.
                activity.jsBridgeAux = callBack;
                Intent intent;
                if (camera) {
                    intent = new Intent(activity, CameraShootActivity.class);
                    intent.putExtra("viewId", "jsbridge");
                    intent.putExtra("count", count);
                    // A count of 1 switches the camera to single-shot mode.
                    intent.putExtra("singleMode", count == 1);
                    intent.putExtra("isAiIV", isAi);
                    // The camera gets pwidth only when it is positive, whereas the album always
                    // gets it, 0 included.
                    if (pwidth > 0)
                        intent.putExtra("pwidth", pwidth);
                    if (watermarks != null)
                        intent.putStringArrayListExtra("waterparams", watermarks);
                } else {
                    albumWatermarks = watermarks;
                    albumIsAi = isAi;
                    intent = new Intent(activity, CameraAlbumActivity.class);
                    intent.putExtra("count", count);
                    intent.putExtra("pwidth", pwidth);
                }
                activity.startActivity(intent);
            }
        });
    }
}
