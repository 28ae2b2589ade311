/*
 * Calls the sign-in action with cmId, linkmanId and token parameters and maps the reply onto the
 * shared BaseResponse type, which getObject exposes.
 */
package app.http.request;

import app.util.AppUtils;

import android.os.Handler;

import com.google.gson.Gson;

import app.network.BaseResponse;
import app.network.NetworkRequest;

public class SignInRequest extends NetworkRequest {
    private BaseResponse result;

    public SignInRequest(Handler handler, String supplyId, String linkmanId, String token) {
        super();
        setRequestType(39);
        setUrlParam(AppUtils.getServerUrl() + "/emsvr/sign/signIn.action");
        setmHandler(handler);
        // The supplyId argument is sent under the name cmId.
        paramHashMap.put("cmId", supplyId);
        paramHashMap.put("linkmanId", linkmanId);
        paramHashMap.put("token", token);
    }

    @Override
    public boolean parserResponse(String result) {
        Gson gson = new Gson();
        // The this qualifier is needed because the parameter named result hides the field.
        this.result = gson.fromJson(result, BaseResponse.class);
        return true;
    }

    @Override
    public BaseResponse getObject() {
        return result;
    }

}
