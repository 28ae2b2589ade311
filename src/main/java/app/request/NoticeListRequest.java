/*
 * Network request of type 20 that sends only a page number and a page size of 10 as a JSON body,
 * with no supply ID, and maps the reply with Gson.
 */
package app.request;

import android.os.Handler;

import app.network.NetworkRequest;
import app.util.AppUtils;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetNoticeListResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListRequest extends NetworkRequest {

    private HttpGetNoticeListResponse result;

    public NoticeListRequest(Handler handler, int page) {
        this.setRequestType(20);
        this.setUrlParam(AppUtils.getServerUrl() + "/biz/std_mendian/notice/client/v1/queryInforms.action");
        this.setmHandler(handler);

        // Page 1 sends {"page":1,"rows":10}; the page number is not checked, so 0 or a negative
        // value goes out as is.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("rows", 10);
            this.setJsonString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean parserResponse(String response) {
        // Null or empty text leaves result null and still returns true; malformed JSON throws out
        // of this method.
        result = new Gson().fromJson(response, HttpGetNoticeListResponse.class);
        return true;
    }

    @Override
    public HttpGetNoticeListResponse getObject(){
        return result;
    }
}
