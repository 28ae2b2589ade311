/*
 * Network request of type 7 that sends a page number, rows fixed at 500 and a supply ID as a JSON
 * body, then maps the reply with Gson into an HttpGetHotProductResponse for getObject.
 */
package app.request;

import android.os.Handler;

import app.network.NetworkRequest;
import app.util.AppUtils;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetHotProductResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class HotProductRequest extends NetworkRequest {

    private HttpGetHotProductResponse result;
    private int page;

    public HotProductRequest(Handler handler, int page, String supplyId) {
        this.setRequestType(7);
        this.setUrlParam(AppUtils.getServerUrl() + "/biz/std_mendian/pd/client/v1/queryHotPds.action");
        this.setmHandler(handler);
        this.page = page;

        // org.json drops a key whose value is null, so a null supplyId is left out of the body; if
        // a put throws, the error is only printed and setJsonString is never reached.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("rows", 500);
            jsonObject.put("supplyId", supplyId);
            this.setJsonString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean parserResponse(String response) {
        result = new Gson().fromJson(response, HttpGetHotProductResponse.class);
        return true;
    }

    @Override
    public HttpGetHotProductResponse getObject(){
        return result;
    }
}
