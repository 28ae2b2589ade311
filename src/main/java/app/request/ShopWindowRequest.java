/*
 * Network request of type 42 that sends only a supply ID as a JSON body and maps the reply with
 * Gson into an HttpGetShopWindowResponse.
 */
package app.request;

import android.os.Handler;

import app.network.NetworkRequest;
import app.util.AppUtils;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetShopWindowResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopWindowRequest extends NetworkRequest {

    private HttpGetShopWindowResponse result;

    public ShopWindowRequest(Handler handler, String supplyId) {
        this.setRequestType(42);
        this.setUrlParam(AppUtils.getServerUrl() + "/emsvr/showcase/goods/queryShowcaseGoods.action");
        this.setmHandler(handler);

        // A null supplyId is dropped by org.json, leaving an empty body, "{}".
        JSONObject jsonObject = new JSONObject();
        try {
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
        result = new Gson().fromJson(response, HttpGetShopWindowResponse.class);
        return true;
    }

    @Override
    public HttpGetShopWindowResponse getObject(){
        return result;
    }
}
