/*
 * Builds the push-unregistration call with request type 33. It is signed like registration, but
 * the JSON body holds only the user id. parserResponse logs whether the reply's code is "0" and
 * keeps the parsed BaseResponse for getObject.
 */
package app.push.request;

import app.network.BaseResponse;
import app.network.NetworkRequest;
import app.util.AppUtils;

import ralrenor.util.Logger;

import android.os.Handler;

import com.google.gson.Gson;

public class UnregisterRequest extends NetworkRequest {
    private BaseResponse response;

    public UnregisterRequest(Handler handler) {
        setRequestType(33);
        String time = System.currentTimeMillis() + "";
        String uuid = AppUtils.getUUID2Long() + "";
        setUrlParam(AppUtils.getPnsUrl() + "/api/v2/pushUnRegister" + "/" + time + "/" + uuid);
        setmHandler(handler);
        String data = "{\"userId\":\"" + AppUtils.getUid() + "\"}";
        paramHashMap.put("pns.data", data);
        paramHashMap.put("pns.digest", AppUtils.md5(data + "|" + time + "|" + uuid + "|" + "YOUR_DIGEST_SALT"));
    }

    @Override
    public boolean parserResponse(String jsonResult) {
        response = new Gson().fromJson(jsonResult, BaseResponse.class);
        Logger.i("unregister result isSuc:" + (response != null && "0".equals(response.getCode())) + " msg:" + (response == null ? null : response.getMessage()));
        // Returns true whatever the reply says. An empty reply parses to null, which the log line
        // guards against and getObject passes on.
        return true;
    }

    @Override
    public BaseResponse getObject() {
        return response;
    }

}
