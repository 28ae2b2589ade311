/*
 * Asks the server for a new token using the stored refresh token and the current token. On a reply
 * with data it stores the new uid, token, refresh token and both expiry times in AppUtils and
 * broadcasts a token-change intent. It then works out how long the token stays valid from the
 * server's clock rather than the device's.
 */
package login.request;

import app.util.AppUtils;
import app.util.DebugLog;

import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.module.login.bean.RefreshToken;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpRefreshTokenResponse;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.network.NetworkRequest;

public class RefreshTokenRequest extends NetworkRequest {
    HttpRefreshTokenResponse response;


    public RefreshTokenRequest(Handler handler) {
        super();
        setRequestType(8);
        setUrlParam(AppUtils.getServerUrl() + "/login/refreshToken.action");
        setmHandler(handler);
        paramHashMap.put("refreshToken", AppUtils.getRetoken());
        paramHashMap.put("token", AppUtils.getToken());
        DebugLog.debugTokenMsg("token refresh request "+AppUtils.getToken());
    }

    @Override
    public boolean parserResponse(String strContent) {
        Gson gson = new Gson();
        response = gson.fromJson(strContent, HttpRefreshTokenResponse.class);
        if (response != null && response.getData() != null) {
            RefreshToken bean = response.getData();
            AppUtils.setUid(bean.getUid());
            // The token is stored before the broadcast is sent, so a receiver that reads it gets
            // the new value.
            AppUtils.setToken(bean.getToken());
            try {
                Intent intent = new Intent("dhcloud_token_modify");
                // Any exception from the broadcast is dropped; the refresh token and expiry times
                // below are still stored.
                BaseApplication.getAppContext().sendBroadcast(intent);
            } catch (Exception e) {
            }

            DebugLog.debugTokenMsg("token refresh back "+bean.getToken());
            AppUtils.setRetoken(bean.getRefreshToken());
            AppUtils.setExpireTime(bean.getTokenExpireTime());
            AppUtils.setRetokenExpireTime(bean.getRefreshTokenExpireTime());
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                long laterTime = df.parse(response.getSysTime()).getTime();
                if (laterTime > 0 && bean.getTokenExpireTime() > 0) {
                    // Valid time is server expiry minus server time. If sysTime parses to S ms and
                    // tokenExpireTime is S + 7200000, then 7200000 is stored; a zero or negative
                    // value on either side skips the update.
                    AppUtils.setValidTime(bean.getTokenExpireTime() - laterTime);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public HttpRefreshTokenResponse getObject() {
        return response;
    }
}
