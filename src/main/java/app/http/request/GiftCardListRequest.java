/*
 * Posts cmId, supplyId and tenantId, plus myAll set to the string "true", to the gift-card list
 * action. It reduces the reply to one flag: whether the data array holds at least one entry.
 * Callers learn only whether cards exist, not what they are.
 */
package app.http.request;

import app.util.AppUtils;

import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.NetworkRequest;

public class GiftCardListRequest extends NetworkRequest {

    private boolean hasData = false;

    public GiftCardListRequest(Handler handler, String cmId, String supplyId, String tenantIds) {
        super();
        setRequestType(37);
        setUrlParam(AppUtils.getServerUrl() + "/biz/std_mendian/rebate/giftCard/client/v1/list.action");
        setmHandler(handler);

        // If any put throws, setJsonString is skipped and no body is set.
        JSONObject object = new JSONObject();
        try {
            object.put("cmId", cmId);
            object.put("supplyId", supplyId);
            object.put("tenantId", tenantIds);
            object.put("myAll", "true"); //我的
            setJsonString(object.toString());
        } catch (JSONException e) {
        }
    }

    @Override
    public boolean parserResponse(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // Example: {"data":[{...}]} sets hasData to true. {"data":[]}, a reply without data, a
            // non-array data value or unparsable text all leave it false, because errors are
            // swallowed.
            if (object.has("data")) {
                JSONArray array = object.getJSONArray("data");
                if (array.length() > 0) {
                    hasData = true;
                }
            }
        } catch (Exception e) {
        }

        return true;
    }

    @Override
    public Boolean getObject() {
        return hasData;
    }
}
