/*
 * Asks the server how many orders are waiting to be signed for, sending an empty JSON body, and
 * keeps the count for the handler.
 */
package app.request;

import android.os.Handler;

import app.network.NetworkRequest;
import app.util.AppUtils;

import org.json.JSONObject;

/**
 * Number of orders waiting to be signed for; 0 when the reply carries no number.
 */
public class WaitSignTotalRequest extends NetworkRequest {
    private int total;

    public WaitSignTotalRequest(Handler handler) {
        this.setRequestType(44);
        this.setUrlParam(AppUtils.getServerUrl() + "/biz/std_mendian/mine/client/v1/countWaitSign.action");
        this.setmHandler(handler);
        this.setJsonString(new JSONObject().toString());
    }

    @Override
    public boolean parserResponse(String response) {
        try {
            // optInt answers 0 when "data" is missing or not a number; Math.max also turns a
            // negative count into 0, so "data":-3 gives 0.
            total = Math.max(0, new JSONObject(response).optInt("data", 0));
        } catch (Exception e) {
            // A reply that is not JSON fails the parse, and total keeps its earlier value (0 if
            // never set).
            return false;
        }
        return true;
    }

    @Override
    public Integer getObject() {
        return total;
    }
}
