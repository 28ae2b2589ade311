package app.request;

import android.os.Handler;

import app.network.NetworkRequest;
import app.util.AppUtils;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Checks one scanned code at the page's check URL, sending the code, all codes scanned so far and
 * the page's parameters. The handler gets the request itself: status is the reply's code,
 * errorMsg its message, resultCode/resultMsg the check's verdict and resultData its data row.
 */
public class ScanCodeCheckRequest extends NetworkRequest {
    public String scanCode;
    public String errorMsg;
    public String status;
    public String resultCode;
    public String resultMsg;
    public JSONObject resultData;

    public ScanCodeCheckRequest(Handler handler, String code, String allCodes, String url, JSONObject params) {
        this.setRequestType(100);
        this.setUrlParam(url != null && url.startsWith("http") ? url : AppUtils.getServerUrl() + url);
        this.setmHandler(handler);
        this.scanCode = code;
        JSONObject body = new JSONObject();
        try {
            if (params != null) {
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    body.put(key, params.get(key));
                }
            }
            body.put("scanCode", code);
            body.put("scanCodes", allCodes);
        } catch (Exception e) {
        }
        this.setJsonString(body.toString());
    }

    @Override
    public boolean parserResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            status = json.optString("code");
            errorMsg = json.optString("message");
            resultData = json.optJSONObject("data");
            if (resultData != null) {
                resultCode = resultData.optString("resultCode");
                resultMsg = resultData.optString("resultMsg");
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public ScanCodeCheckRequest getObject() {
        return this;
    }
}
