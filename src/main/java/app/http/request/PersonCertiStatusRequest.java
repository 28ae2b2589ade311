/*
 * Queries a person's auth status on the signature service, sending linkmanId as a request
 * parameter, and maps the JSON reply onto an HttpPersonCertiResponse.
 */
package app.http.request;

import app.util.AppUtils;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpPersonCertiResponse;

import app.network.NetworkRequest;

public class PersonCertiStatusRequest extends NetworkRequest {

    private HttpPersonCertiResponse response;

    public PersonCertiStatusRequest(Handler handler, String linkmanId) {
        super();
        setRequestType(34);
        setUrlParam(AppUtils.getServerUrl() + "/emsvr/signature/queryPersonAuthStatus.action");
        setmHandler(handler);
        paramHashMap.put("linkmanId", linkmanId);
    }

    @Override
    public boolean parserResponse(String result) {
        Gson gson = new Gson();
        // A malformed reply makes fromJson throw uncaught, which leaves getObject null.
        response = gson.fromJson(result, HttpPersonCertiResponse.class);
        return true;
    }

    @Override
    public HttpPersonCertiResponse getObject() {
        return response;
    }

}
