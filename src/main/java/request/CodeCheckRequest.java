package request;

import android.os.Handler;

import app.network.NetworkRequest;
import app.util.AppUtils;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Checks one code of the continuous scanner at the page's check URL, sending the code, all codes
 * accepted so far (comma-joined) and the page's parameters. The handler gets the request itself
 * as message 47: statusCode is the reply's status ("0" answered), errorMessage its message,
 * resultCode/serverMessage the check's verdict ("0" valid) and response the checked row.
 */
public class CodeCheckRequest extends NetworkRequest {
    public String code;
    public String errorMessage;
    public String statusCode;
    public String resultCode;
    public String serverMessage;
    public JSONObject response;

    public CodeCheckRequest(Handler handler, String code, String allCodes, String url, JSONObject params) {
        this.setRequestType(47);
        this.setUrlParam(url != null && url.startsWith("http") ? url : AppUtils.getServerUrl() + url);
        this.setmHandler(handler);
        this.code = code;
        JSONObject body = new JSONObject();
        try {
            if (params != null) {
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    body.put(key, params.get(key));
                }
            }
            body.put("scan_code", code);
            body.put("scan_codes", allCodes);
        } catch (Exception e) {
        }
        this.setJsonString(body.toString());
    }

    @Override
    public boolean parserResponse(String reply) {
        try {
            JSONObject json = new JSONObject(reply);
            statusCode = json.optString("statusCode", json.optString("code"));
            errorMessage = json.optString("message");
            response = json.optJSONObject("data");
            if (response != null) {
                resultCode = response.optString("resultCode");
                serverMessage = response.optString("resultMsg");
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public CodeCheckRequest getObject() {
        return this;
    }
}
