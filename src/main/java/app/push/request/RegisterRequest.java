/*
 * Builds a push-registration call with request type 32. The URL path carries the current time and
 * a numeric id. A JSON body holds the client id, model, token and user id, and a digest signs it.
 * parserResponse turns the reply into a BaseResponse, which getObject returns.
 */
package app.push.request;

import app.network.BaseResponse;
import app.network.NetworkRequest;
import app.util.AppUtils;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.app.BaseApplication;

public class RegisterRequest extends NetworkRequest {
    private BaseResponse response;

    public RegisterRequest(Handler handler, String model, String token) {
        setRequestType(32);
        String time = System.currentTimeMillis() + "";
        String uuid = AppUtils.getUUID2Long() + "";
        setUrlParam(AppUtils.getPnsUrl() + "/api/v2/pushRegister" + "/" + time + "/" + uuid);
        setmHandler(handler);
        String data = "{\"clientId\":\"" + BaseApplication.getAppContext().getString(2131690299) + "\"," +
                "\"model\":\"" + model + "\"," +
                "\"token\":\"" + token + "\"," +
                "\"userId\":\"" + AppUtils.getUid() + "\"}";
        paramHashMap.put("pns.data", data);
        // The MD5 input is data, time and uuid joined by "|" plus a fixed suffix. The time and
        // uuid here must be the same values placed in the URL above.
        paramHashMap.put("pns.digest", AppUtils.md5(data + "|" + time + "|" + uuid + "|" + "YOUR_DIGEST_SALT"));
    }

    @Override
    public boolean parserResponse(String jsonResult) {
        response = new Gson().fromJson(jsonResult, BaseResponse.class);
        return true;
    }

    @Override
    public BaseResponse getObject() {
        return response;
    }

}
