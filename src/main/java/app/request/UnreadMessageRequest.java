/*
 * Network request of type 18 that turns the reply's "exist" flag into an Integer: 1 when it is
 * true, 0 otherwise.
 */
package app.request;

import android.os.Handler;

import app.network.NetworkRequest;
import app.util.AppUtils;

import org.json.JSONObject;

public class UnreadMessageRequest extends NetworkRequest {
    private int unreadFlag;

    public UnreadMessageRequest(Handler handler) {
        this.setRequestType(18);
        this.setUrlParam(AppUtils.getServerUrl() + "/message/checkUnread.action");
        this.setmHandler(handler);
    }

    @Override
    public boolean parserResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            boolean exist = json.optBoolean("exist", false);
            // The flag is only ever raised, so a later false reply on the same instance keeps an
            // earlier 1; non-JSON text returns false.
            if(exist) {
                unreadFlag = 1;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    @Override
    public Integer getObject(){
        return unreadFlag;
    }
}
