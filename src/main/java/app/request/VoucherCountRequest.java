/*
 * Network request of type 40 with an empty JSON body that reads a count from "data" and an image
 * URL from "pic_url" into a ValueHolder.
 */
package app.request;

import android.os.Handler;

import app.model.ValueHolder;
import app.network.NetworkRequest;
import app.util.AppUtils;

import org.json.JSONObject;

public class VoucherCountRequest extends NetworkRequest {
    private ValueHolder result;

    public VoucherCountRequest(Handler handler) {
        this.setRequestType(40);
        this.setUrlParam(AppUtils.getServerUrl() + "/biz/std_mendian/mine/client/v1/getOwnerCanReceiveVoucherCount.action");
        this.setmHandler(handler);
        JSONObject jsonObject = new JSONObject();
        this.setJsonString(jsonObject.toString());
    }

    @Override
    public boolean parserResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String valueStr = json.optString("data");
            String imgUrl = json.optString("pic_url");

            // A "data" of "3" or 3 gives 3; a missing or non-numeric value such as "abc" falls
            // back to -1.
            int value;
            try {
                value = Integer.parseInt(valueStr);
            } catch (Exception e) {
                value = -1;
            }
            result = new ValueHolder();
            // setsValue gets the URL and setlValue gets the count; a missing pic_url becomes "".
            result.setsValue(imgUrl);
            result.setlValue(value);
        } catch (Exception e) {
            return false;
        }

        // True only when the response parsed as JSON; otherwise false is returned above and
        // result is left as it was.
        return true;
    }

    @Override
    public ValueHolder getObject(){
        return result;
    }
}
