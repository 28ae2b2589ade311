/*
 * Asks the server to send a login SMS code to the given mobile number, passing the client type
 * plus the ticket and randstr as given. The reply is only parsed with Gson and kept for getObject.
 */
package login.request;

import app.util.AppUtils;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpGetVerifyCodeResponse;

import app.network.NetworkRequest;

public class VerifyCodeRequest extends NetworkRequest {
    private HttpGetVerifyCodeResponse response;

    public VerifyCodeRequest(Handler handler, String mobile, String ticket, String randstr) {
        super();
        setRequestType(2);
        setUrlParam(AppUtils.getServerUrl() + "/login/sendLoginSmsVerifyCode.action");
        setmHandler(handler);
        // Client type is read from the app's string resources, the same resource SmsLoginRequest
        // sends, so the code request and the login carry one client type.
        paramHashMap.put("clientType", BaseApplication.getAppContext().getString(R.string.app_related_type));
        paramHashMap.put("mobile", mobile);
        paramHashMap.put("ticket", ticket);
        paramHashMap.put("randstr", randstr);
    }

    @Override
    public boolean parserResponse(String strContent) {
        Gson gson = new Gson();
        response = gson.fromJson(strContent, HttpGetVerifyCodeResponse.class);
        return true;
    }

    @Override
    public HttpGetVerifyCodeResponse getObject() {
        return response;
    }
}
