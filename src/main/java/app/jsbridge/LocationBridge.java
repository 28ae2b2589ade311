/*
 * Registers getLocation. It checks fine-location permission and prompts with a dialog when it is
 * missing; otherwise it hands the callback to the activity and starts a LocationManager, with a
 * wgs84 flag taken from the request.
 */
package app.jsbridge;

import android.Manifest;
import android.content.pm.PackageManager;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.MessageDialog;
import com.wellavan.dhcloud.jsbridge.BridgeHandler;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.CallBack;
import com.wellavan.dhcloud.module.h5.LocationPickerBridge;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import location.LocationManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationBridge {
    /**
     * One dialog slot, shared through the package-private accessors. Each call that lacks
     * permission replaces it with a new dialog.
     */
    private static MessageDialog dialog;

    static MessageDialog getDialog() {
        return dialog;
    }

    static void setDialog(MessageDialog dialog) {
        LocationBridge.dialog = dialog;
    }

    public static void registerBridge(final BaseActivity activity, BridgeWebView bridgeWebView) {
        BridgeWebView webView = bridgeWebView;
        webView.registerHandler("getLocation", new BridgeHandler() {

            @Override
            public void handler(String data, CallBack callBack) {
                if (!BridgeAuth.authPass("getLocation", callBack))
                    return;

                // Without fine location the page is answered fail,no permission at once and this
                // call ends. The dialog only offers to request the permission.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (callBack != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("errMsg", String.format("%s:%s", "getLocation", "fail,no permission"));
                        } catch (JSONException ignored) {
                        }
                        callBack.onCallBack(jsonObject.toString());
                    }
                    // A one-element array lets the click lambda reach its own dialog, which is
                    // still being constructed when the lambda is written.
                    final MessageDialog[] shown = new MessageDialog[1];
                    shown[0] = new MessageDialog(activity, activity.getString(R.string.notice), activity.getString(R.string.h5_location_hit), MessageDialog.DOUBLE_BUTTON,
                            v -> {
                                switch (v.getId()) {
                                    case R.id.msg_dialog_btn2:
                                        shown[0].dismiss();
                                        break;
                                    case R.id.msg_dialog_btn1:
                                        // Asks for coarse and fine location together under request
                                        // code 102, which identifies this request in the
                                        // activity's permission result.
                                        ActivityCompat.requestPermissions(activity, new String[]{
                                                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                                102);
                                        break;
                                }
                            });
                    setDialog(shown[0]);
                    getDialog().show();
                    return;
                }

                // Malformed data is ignored and leaves type empty. Only an explicit type of wgs84,
                // in any letter case, turns the flag on.
                String type = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    type = jsonObject.optString("type");
                } catch (JSONException e) {
                }

                // The callback is not answered here but kept on the activity. Each call replaces
                // any previous callback and LocationManager, and the manager gets the application
                // context rather than the activity.
                activity.jsBridgeHelper = callBack;
                activity.locationManager = new LocationManager(BaseApplication.getAppContext());
                boolean wgs84 = "wgs84".equalsIgnoreCase(type);
                LocationPickerBridge.setWgs84(wgs84);
                activity.locationManager.start(wgs84);
            }
        });
    }
}
