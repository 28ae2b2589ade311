/*
 * Network request of type 45 with an empty JSON body whose reply is turned into a response in one
 * of two ways, chosen by its code field.
 */
package app.request;

import android.os.Handler;

import app.network.NetworkRequest;
import app.util.AppUtils;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetRelStrategyResponse;

import org.json.JSONObject;

public class RelStrategyRequest extends NetworkRequest {

    private HttpGetRelStrategyResponse result;

    public RelStrategyRequest(Handler handler) {
        this.setRequestType(45);
        this.setUrlParam(AppUtils.getServerUrl()+ "/biz/dms/strategytype/queryUserFieldSetLog.action");
        this.setmHandler(handler);
        JSONObject jsonObject = new JSONObject();
        this.setJsonString(jsonObject.toString());
    }

    @Override
    public boolean parserResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);

            String code = json.optString("code");
            String message = json.optString("message");

            // optString turns a numeric code into text, so both "code":"1" and "code":1 take this
            // branch.
            if("1".equals(code)) {
                result = new Gson().fromJson(response, HttpGetRelStrategyResponse.class);
                JSONObject dataJson = json.optJSONObject("data");
                // The linkagesHashMap object from the raw org.json tree replaces whatever Gson
                // produced for it; a reply without a data object throws here, after result is
                // already assigned, and the method returns false.
                JSONObject linkagesJson = dataJson.optJSONObject("linkagesHashMap");
                result.getData().setLinkagesHashMap(linkagesJson);
            } else {
                // Any other code, e.g. {"code":"0","message":"x"}, gives an otherwise empty
                // response holding only code "0" and message "x".
                result = new HttpGetRelStrategyResponse();
                result.setCode(code);
                result.setMessage(message);
            }
        } catch (Exception e){
            return false;
        }

        // Any exception, e.g. non-JSON text, returns false above.
        return true;
    }

    @Override
    public HttpGetRelStrategyResponse getObject(){
        return result;
    }
}
