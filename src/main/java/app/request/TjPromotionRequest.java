/*
 * Network request of type 35 that sends a page number, a page size of 10 and a supply ID as a JSON
 * body and maps the reply with Gson into an HttpGetTjPromotionsResponse for getObject.
 */
package app.request;

import android.os.Handler;

import app.network.NetworkRequest;
import app.util.AppUtils;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetTjPromotionsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TjPromotionRequest extends NetworkRequest {

    private HttpGetTjPromotionsResponse result;

    public TjPromotionRequest(Handler handler, int page, String supplyId) {
        this.setRequestType(35);
        this.setUrlParam(AppUtils.getServerUrl() + "/biz/std_mendian/pd/client/v1/queryMinPriceProducts.action");
        this.setmHandler(handler);

        // The page number goes out unchecked; a null supplyId is omitted, because org.json drops
        // null values.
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
        result = new Gson().fromJson(response, HttpGetTjPromotionsResponse.class);
        return true;
    }

    @Override
    public HttpGetTjPromotionsResponse getObject(){
        return result;
    }
}
