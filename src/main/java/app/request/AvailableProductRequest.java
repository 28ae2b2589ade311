/*
 * Network request of type 41 that keeps only the reply's "data" field as a string, which getObject
 * returns.
 */
package app.request;

import android.os.Handler;

import app.network.NetworkRequest;
import app.util.AppUtils;

import org.json.JSONObject;

public class AvailableProductRequest extends NetworkRequest {
    private String data;

    public AvailableProductRequest(Handler handler) {
        this.setRequestType(41);
        this.setUrlParam(AppUtils.getServerUrl() + "/user/availableProductDef.action");
        this.setmHandler(handler);
    }

    @Override
    public boolean parserResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // Text that is not JSON returns false; a reply without "data" stores an empty string.
            data = json.optString("data", "");
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    @Override
    public String getObject() {
        return data;
    }
}
