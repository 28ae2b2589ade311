/*
 * Network request of type 36 that sends a page number, a page size of 10 and a supply ID as a JSON
 * body and maps the reply with Gson into an HttpGetMjPromotionsResponse for getObject.
 */
package app.request;

import android.os.Handler;

import app.network.NetworkRequest;
import app.util.AppUtils;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetMjPromotionsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class MjPromotionRequest extends NetworkRequest {

    private HttpGetMjPromotionsResponse result;

    public MjPromotionRequest(Handler handler, int page, String supplyId) {
        this.setRequestType(36);
        this.setUrlParam(AppUtils.getServerUrl() + "/biz/std_mendian/pd/client/v1/queryFullDiscounts.action");
        this.setmHandler(handler);

        // A null supplyId is dropped from the body by org.json; the page number is sent exactly as
        // passed.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("rows", 10);
            jsonObject.put("supplyId", supplyId);
            this.setJsonString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean parserResponse(String response) {
        // Null or empty text leaves result null and still returns true; malformed JSON throws out
        // of this method.
        result = new Gson().fromJson(response, HttpGetMjPromotionsResponse.class);
        return true;
    }

    @Override
    public HttpGetMjPromotionsResponse getObject(){
        return result;
    }
}
