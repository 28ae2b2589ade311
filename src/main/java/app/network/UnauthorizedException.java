/*
 * An exception whose constructor takes the server's JSON error reply and shows a blocking prompt
 * with the server message on the current activity. Pressing the prompt's button returns the user
 * to login. Prompts are throttled through the shared DHApplication.lastActiveTime and the shared
 * AppUtils.loadingDialog slot. Any JSON or UI error is printed, not thrown.
 */
package app.network;

import app.util.AppUtils;
import app.util.DebugLog;
import app.core.AppManager;

import android.app.Activity;
import android.view.View;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.view.MessageDialog;

import org.json.JSONObject;

public class UnauthorizedException extends Exception {

    private String serverMessage;

    public UnauthorizedException(String str) {
        // No message is passed to Exception, so getMessage returns null; the server text is kept
        // only in serverMessage.
        super();
        try {
            JSONObject jSONObject = new JSONObject(str);
            String code = "";
            // Missing keys leave code empty and serverMessage null.
            if(jSONObject.has("code")){
                code = jSONObject.getString("code");
            }
            if (jSONObject.has("message")) {
                serverMessage = jSONObject.getString("message");
            }
            final Activity activity = AppManager.getAppManager().currentActivity();

            if (activity != null) {
                // 5秒内重复出现时不再弹框
                if (System.currentTimeMillis() - DHApplication.lastActiveTime < 5000) {
                    DHApplication.lastActiveTime = System.currentTimeMillis();
                    return;
                }
                DHApplication.lastActiveTime = System.currentTimeMillis();
                // A dialog already showing in the shared slot blocks a new one, so prompts are not
                // stacked.
                if (AppUtils.loadingDialog != null && AppUtils.loadingDialog.isShowing()) {
                    return;
                }
                DebugLog.debugTokenMsg("token 401 code|message "+code+"|"+serverMessage);
                // The dialog is built and shown on the UI thread because the constructor may be
                // called off it.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AppUtils.loadingDialog = new MessageDialog(activity, activity.getString(R.string.txt_prompt), serverMessage,
                                MessageDialog.SINGLE_BUTTON, new MessageDialog.ButtonClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the single button's id acts; it clears the slot before
                                // going back to login so later 401s can prompt again.
                                switch (v.getId()) {
                                    case R.id.msg_dialog_btn3:
                                        AppUtils.loadingDialog.dismiss();
                                        AppUtils.loadingDialog = null;
                                        AppUtils.backToLogin();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        AppUtils.loadingDialog.setBlock(true);
                        AppUtils.loadingDialog.show();
                    }
                });
            }
        } catch (Exception e) {
            // Parse and UI failures are only printed, so constructing the exception never throws.
            e.printStackTrace();
        }
    }
}
