package request;

import android.os.Handler;

import app.network.NetworkRequest;
import app.util.AppUtils;

import org.json.JSONObject;

/**
 * Number of orders waiting to be sent, shown as a badge on its menu; -1 when the reply carries no number.
 */
public class WaitSendCountRequest extends NetworkRequest {
    private int count = -1;

    public WaitSendCountRequest(Handler handler) {
        this.setRequestType(23);
        this.setUrlParam(AppUtils.getServerUrl() + "/biz/std_mendian/order/client/v1/countWaitSend.action");
        this.setmHandler(handler);
        this.setJsonString(new JSONObject().toString());
    }

    @Override
    public boolean parserResponse(String response) {
        try {
            count = new JSONObject(response).optInt("data", -1);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public Integer getObject() {
        return count;
    }
}
