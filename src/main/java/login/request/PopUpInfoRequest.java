/*
 * Builds a pop-up info request whose body is a JSON string with a single isLogin field. On reply
 * it only deserialises the text with Gson and keeps the result for getObject, changing no shared
 * state.
 */
package login.request;

import app.util.AppUtils;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpGetPopUpInfoResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.NetworkRequest;

public class PopUpInfoRequest extends NetworkRequest {
    private HttpGetPopUpInfoResponse response;

    public PopUpInfoRequest(Handler handler,String isLogin) {
        super();
        setRequestType(53);
        setUrlParam(AppUtils.getServerUrl() + "/platform/getPopUpInfo.do");
        setmHandler(handler);
        JSONObject jsonObject = new JSONObject();
        try {
            // If isLogin is null, JSONObject.put removes the key, so the body becomes an empty
            // object; a JSONException leaves no JSON body set.
            jsonObject.put("isLogin", isLogin);
            this.setJsonString(jsonObject.toString());
        } catch (JSONException e) {
        }
    }

    @Override
    public boolean parserResponse(String strContent) {
        Gson gson = new Gson();
        response = gson.fromJson(strContent, HttpGetPopUpInfoResponse.class);
        return true;
    }

    @Override
    public HttpGetPopUpInfoResponse getObject() {
        return response;
    }

}
