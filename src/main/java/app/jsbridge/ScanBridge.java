/*
 * Registers two camera bridge calls: scanQRCode opens the barcode capture screen, and getOCR opens
 * the camera shoot screen in OCR mode. Each first passes BridgeAuth. Instead of replying at once,
 * each stores the page's callback in an activity field: jsBridgeMain for scanning and
 * jsBridgeInternal for OCR. A missing camera permission or missing OCR keys show a dialog in place
 * of the launch.
 */
package app.jsbridge;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.MessageDialog;
import com.wellavan.dhcloud.jsbridge.BridgeHandler;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.CallBack;
import com.wellavan.dhcloud.module.h5.CameraShootActivity;
import com.wellavan.dhcloud.module.thirdpart.zbar.CaptureActivity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanBridge {
    /**
     * Shared by both handlers; each new prompt replaces the previous dialog.
     */
    private static MessageDialog dialog;

    static MessageDialog getDialog() {
        return dialog;
    }

    static void setDialog(MessageDialog dialog) {
        ScanBridge.dialog = dialog;
    }

    public static void registerBridge(final BaseActivity activity, BridgeWebView bridgeWebView) {
        BridgeWebView webView = bridgeWebView;
        webView.registerHandler("scanQRCode", new BridgeHandler() {

            @Override
            public void handler(String data, CallBack callBack) {
                if (!BridgeAuth.authPass("scanQRCode", callBack))
                    return;

                // Missing camera permission answers fail,no permission immediately and ends the
                // call. The dialog's first button requests CAMERA under request code 51, and the
                // second button dismisses it.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (callBack != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("errMsg", String.format("%s:%s", "scanQRCode", "fail,no permission"));
                        } catch (JSONException ignored) {
                        }
                        callBack.onCallBack(jsonObject.toString());
                    }
                    // The array holder lets the click lambda dismiss the dialog that is being
                    // built in the same expression.
                    final MessageDialog[] shown = new MessageDialog[1];
                    setDialog(shown[0] = new MessageDialog(activity, activity.getString(R.string.notice), activity.getString(R.string.h5_scan_hit), MessageDialog.DOUBLE_BUTTON,
                            v -> {
                                switch (v.getId()) {
                                    case R.id.msg_dialog_btn2:
                                        shown[0].dismiss();
                                        break;
                                    case R.id.msg_dialog_btn1:
                                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 51);
                                        break;
                                }
                            }));
                    getDialog().show();
                    return;
                }

                String title = "";
                boolean isNeedSaleReceiptRedirect = true;
                // Empty or malformed data keeps the defaults: the stock scan title, and redirect
                // on.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        title = jsonObject.optString("desc", "");
                        // Redirect stays on only for a value of 1 or when the key is absent. For
                        // example {"desc":"Box","isNeedSaleReceiptRedirect":"0"} gives the title
                        // Box and redirect off.
                        isNeedSaleReceiptRedirect = "1".equals(jsonObject.optString("isNeedSaleReceiptRedirect", "1"));
                    } catch (JSONException e) {
                    }
                }

                // Stored before the capture screen starts, replacing any earlier scan callback.
                activity.jsBridgeMain = callBack;
                Intent qrCodeIntent = new Intent(activity, CaptureActivity.class);
                qrCodeIntent.putExtra("title", TextUtils.isEmpty(title) ? activity.getString(R.string.scan) : title);
                qrCodeIntent.putExtra("tips", activity.getText(R.string.barcode_scan_hint));
                qrCodeIntent.putExtra("from", "from_h5");
                qrCodeIntent.putExtra("isNeedSaleReceiptRedirect", isNeedSaleReceiptRedirect);
                activity.startActivity(qrCodeIntent);
            }
        });

        webView.registerHandler("getOCR", new BridgeHandler() {

            @Override
            public void handler(String data, CallBack callBack) {
                if (!BridgeAuth.authPass("getOCR", callBack))
                    return;

                // Both OCR keys must be non-empty. Otherwise a single-button notice is shown, and
                // this call sends no reply to the page.
                String ak = AppUtils.getOCRApikey();
                String sk = AppUtils.getOCRSecretkey();
                if (TextUtils.isEmpty(ak) || TextUtils.isEmpty(sk)) {
                    final MessageDialog[] shown = new MessageDialog[1];
                    setDialog(shown[0] = new MessageDialog(activity, activity.getString(R.string.notice), activity.getString(R.string.alert_plate_register_hint), MessageDialog.SINGLE_BUTTON,
                            new MessageDialog.ButtonClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        // Only msg_dialog_btn3 is handled, and clicking it just
                                        // dismisses the notice.
                                        case R.id.msg_dialog_btn3:
                                            shown[0].dismiss();
                                            break;
                                    }
                                }
                            }));
                    getDialog().show();
                    return;
                }

                int width = 0;
                int height = 0;
                boolean pricetag = false;
                // Width and height fall back to 0 when missing or non-numeric, or when data is not
                // JSON. pricetag is set only when type is exactly pricetag.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    width = AppUtils.parseToInt(jsonObject.optString("width"), 0);
                    height = AppUtils.parseToInt(jsonObject.optString("height"), 0);
                    pricetag = "pricetag".equals(jsonObject.optString("type"));
                } catch (JSONException e) {
                }

                Intent plateIntent = new Intent(activity, CameraShootActivity.class);
                Bundle mExtras = new Bundle();
                mExtras.putBoolean("isocr", true);
                mExtras.putString("viewId", "ocr_pic");
                mExtras.putInt("count", 1);
                mExtras.putBoolean("singleMode", true);
                plateIntent.putExtra("AK", ak);
                plateIntent.putExtra("SK", sk);
                // Only positive sizes are sent; for example a width of 0 or -5 leaves the width
                // extra absent.
                if (width > 0)
                    plateIntent.putExtra("width", width);
                if (height > 0)
                    plateIntent.putExtra("height", height);
                plateIntent.putExtra("pricetag", pricetag);
                // The Bundle flags (OCR mode, view id ocr_pic, count 1, single mode) are merged
                // into the same intent as the keys and sizes.
                plateIntent.putExtras(mExtras);
                activity.startActivity(plateIntent);
                // Stored after startActivity, replacing any earlier OCR callback.
                activity.jsBridgeInternal = callBack;
            }
        });
    }
}
