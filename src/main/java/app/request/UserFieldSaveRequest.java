/*
 * Network request of type 50 that sends a caller-built JSON string unchanged as its body and maps
 * the reply with Gson into an HttpSaveUserFieldResponse.
 */
package app.request;

import android.os.Handler;

import app.network.NetworkRequest;
import app.util.AppUtils;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpSaveUserFieldResponse;

import org.json.JSONObject;

public class UserFieldSaveRequest extends NetworkRequest {

    private HttpSaveUserFieldResponse result;

    public UserFieldSaveRequest(Handler handler, String jsonString) {
        this.setRequestType(50);
        this.setUrlParam(AppUtils.getServerUrl() + "/biz/dms/strategytype/saveUserFieldSetLog.action");
        this.setmHandler(handler);
        this.setJsonString(jsonString);
    }

    @Override
    public boolean parserResponse(String response) {
        try {
            result = new Gson().fromJson(response, HttpSaveUserFieldResponse.class);
            // The "data" field is also kept as raw text: an object value becomes its JSON text,
            // and a missing one becomes "".
            if (result != null) {
                JSONObject json = new JSONObject(response);
                result.setUserFieldBackData(json.optString("data"));
            }
        } catch (Exception e){
            return false;
        }
        // Empty text gives a null result and so false.
        return result != null;
    }

    @Override
    public HttpSaveUserFieldResponse getObject(){
        return result;
    }
}
