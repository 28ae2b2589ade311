/*
 * Network request of type 52 that reports a check type and content, tagged with client type "11",
 * in a JSON body.
 */
package app.request;

import android.os.Handler;

import app.network.NetworkRequest;
import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationDetectionRequest extends NetworkRequest {
    public LocationDetectionRequest(Handler handler, String checkType, String content) {
        this.setRequestType(52);
        this.setUrlParam(AppUtils.getServerUrl() + "/client/location/detection/saveEmsvrLocationDetection.action");
        this.setmHandler(handler);

        // A null checkType or content is left out of the body, since org.json drops keys with null
        // values.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("clientType", "11");
            jsonObject.put("checkType", checkType);
            jsonObject.put("content", content);
            this.setJsonString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean parserResponse(String response) {
        // Every reply counts as success and no object is produced, so callers learn only that a
        // response arrived.
        return true;
    }

    @Override
    public Object getObject() {
        return null;
    }
}
