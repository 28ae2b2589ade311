package app.request;

import android.os.Handler;

import app.network.NetworkRequest;
import app.util.AppUtils;

import org.json.JSONObject;

/**
 * Reports a click on a menu (form field menuId) or on a banner or pop-up advert (JSON id and
 * pop_type). No reply is read.
 */
public class MenuIdRequest extends NetworkRequest {

    public MenuIdRequest(Handler handler, String menuId) {
        this.setRequestType(54);
        this.setUrlParam(AppUtils.getServerUrl() + "/client/menu/clickLog.action");
        this.setmHandler(handler);
        paramHashMap.put("menuId", menuId);
    }

    public MenuIdRequest(Handler handler, String id, String popType) {
        this.setRequestType(54);
        this.setUrlParam(AppUtils.getServerUrl() + "/client/menu/clickLog.action");
        this.setmHandler(handler);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("pop_type", popType);
        } catch (Exception e) {
        }
        this.setJsonString(jsonObject.toString());
    }

    @Override
    public boolean parserResponse(String response) {
        return true;
    }

    @Override
    public Object getObject() {
        return null;
    }
}
