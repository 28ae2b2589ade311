/*
 * Asks the querySign action about the cmId passed in as supplyId and keeps only the signStatus
 * string from a successful reply.
 */
package app.http.request;

import app.util.AppUtils;

import android.os.Handler;

import org.json.JSONObject;

import app.network.NetworkRequest;

public class SignStatusRequest extends NetworkRequest {
    private String signStatus;

    public SignStatusRequest(Handler handler, String supplyId) {
        super();
        setRequestType(38);
        setUrlParam(AppUtils.getServerUrl() + "/emsvr/sign/querySign.action");
        setmHandler(handler);

        paramHashMap.put("cmId", supplyId);
    }

    @Override
    public boolean parserResponse(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // Example: {"code":"1","data":{"signStatus":"2"}} yields "2", and a numeric code 1
            // also matches because optString converts it. Any other code, a non-object data value
            // or a parse error leaves getObject null. A missing signStatus gives "".
            if ("1".equals(object.optString("code")) && object.has("data")) {
                JSONObject s = object.optJSONObject("data");
                signStatus = s.optString("signStatus", "");
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public String getObject() {
        return signStatus;
    }

}
