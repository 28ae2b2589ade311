/*
 * Reports the app's version, uid, device identifiers and screen size to a version check endpoint
 * as form fields. On a reply with data it stores the latest and hint client versions, their
 * download URLs, the force flag and the upgrade message in AppUtils.
 */
package login.request;

import app.util.AppUtils;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpVersionCheckResponse;

import app.network.NetworkRequest;

public class VersionCheckRequest extends NetworkRequest {
    private HttpVersionCheckResponse response;

    public VersionCheckRequest(Handler handler) {
        super();
        setRequestType(13);
        setUrlParam(AppUtils.getServerUrl() + "/client/checkVersion.action");
        setmHandler(handler);

        // Unlike the other requests here, this one sets the form-encoded content type header
        // explicitly.
        headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
        // appVer is a fixed string, while the installed version name goes in clientVer.
        paramHashMap.put("appVer", "0.0.1");
        paramHashMap.put("clientId", BaseApplication.getAppContext().getString(R.string.app_related_type));
        paramHashMap.put("clientVer", AppUtils.getSoftwareVersionName());
        // encec carries the stored uid as a decimal string.
        paramHashMap.put("encec", String.valueOf(AppUtils.getUid()));
        paramHashMap.put("esn", AppUtils.getIMEI());
        paramHashMap.put("imsi", AppUtils.getIMSI());
        paramHashMap.put("screenheight", String.valueOf(AppUtils.getScreenHeight_()));
        paramHashMap.put("screenwidth", String.valueOf(AppUtils.getScreenWidth_()));
    }

    @Override
    public boolean parserResponse(String strContent) {
        Gson gson = new Gson();
        response = gson.fromJson(strContent, HttpVersionCheckResponse.class);
        if (response != null && response.getData() != null) {
            // Without data nothing is stored, so values from an earlier check stay in AppUtils.
            AppUtils.setClientVersion(response.getData().getClientversion());
            AppUtils.setClientUrl(response.getData().getClienturl());
            AppUtils.setHintVersion(response.getData().getHintClientVersion());
            AppUtils.setHintUrl(response.getData().getHintClientUrl());
            // A missing isforce does not force the upgrade. Only the exact value "1" forces the upgrade.
            AppUtils.setForce("1".equals(response.getData().getIsforce()));
            AppUtils.setUpgradeMessage(response.getData().getMsg());
        }
        return true;
    }

    @Override
    public HttpVersionCheckResponse getObject() {
        return response;
    }
}
