/*
 * Network request of type 43 that fetches products by a caller-built ID string and reuses
 * HttpGetHotProductResponse as the reply model.
 */
package app.request;

import android.os.Handler;

import app.network.NetworkRequest;
import app.util.AppUtils;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetHotProductResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductListRequest extends NetworkRequest {

    private HttpGetHotProductResponse result;

    public ProductListRequest(Handler handler, String pdIds) {
        this.setRequestType(43);
        this.setUrlParam(AppUtils.getServerUrl() + "/biz/std_mendian/pd/client/v1/queryPds.action");
        this.setmHandler(handler);

        JSONObject jsonObject = new JSONObject();
        try {
            // pdIds goes in as one unsplit string, and page and rows are sent as JSON strings, "1"
            // and "100", not as numbers; only the first page is ever asked for.
            jsonObject.put("pdIds", pdIds);
            jsonObject.put("page", "1");
            jsonObject.put("rows", "100");
            this.setJsonString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean parserResponse(String response) {
        // Null or empty text leaves result null and still returns true; malformed JSON throws.
        result = new Gson().fromJson(response, HttpGetHotProductResponse.class);
        return true;
    }

    @Override
    public HttpGetHotProductResponse getObject(){
        return result;
    }
}
