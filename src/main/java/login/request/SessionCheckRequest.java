/*
 * Checks the current session, sending only the client version. On a reply with data it refreshes
 * the whole login state: it overwrites the login cache file with the raw reply, sets
 * DHApplication.lastScheme, and stores server URLs, uid, mobile, tokens, expiry times and region
 * in AppUtils. The token-change broadcast goes out only when the returned token differs from the
 * stored one. Valid time is worked out from the server's clock.
 */
package login.request;

import app.util.AppUtils;
import app.util.DebugLog;
import app.util.FileUtils;

import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpLoginResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpLoginResponse.LoginData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.core.CachePaths;
import app.network.NetworkRequest;

public class SessionCheckRequest extends NetworkRequest {
    private HttpLoginResponse response;

    public SessionCheckRequest(Handler handler) {
        super();
        setRequestType(3);
        setUrlParam(AppUtils.getServerUrl()
                + "/login/sessionCheck.action");
        setmHandler(handler);
        paramHashMap.put("clientVersion", AppUtils.getSoftwareVersionName());
    }

    @Override
    public boolean parserResponse(String strContent) {
        Gson gson = new Gson();
        response = gson.fromJson(strContent, HttpLoginResponse.class);
        if (response != null && response.getData() != null) {
            String cachePath = CachePaths.autoCachePath;
            // SelectSupplierRequest later reads this file back and patches its selected supplier.
            FileUtils.writeFile(cachePath + "login", strContent);
            LoginData loginData = response.getData();
            DHApplication.lastScheme = gson.toJson(response.getData());
            AppUtils.setUploadUrl(loginData.getUpload_url());
            AppUtils.setPnsUrl(loginData.getPns_url());
            AppUtils.setImageUrl(loginData.getImage_url());
            AppUtils.setUid(loginData.getUid());
            AppUtils.setMobile(loginData.getMobile());
            // An unchanged token skips both the store and the broadcast, so listeners are not
            // woken by a routine check.
            if(!AppUtils.getToken().equals(loginData.getToken())){
                AppUtils.setToken(loginData.getToken());
                try {
                    Intent intent = new Intent("dhcloud_token_modify");
                    BaseApplication.getAppContext().sendBroadcast(intent);
                } catch (Exception e) {
                }
            }
            DebugLog.debugTokenMsg("token sessioncheck back "+loginData.getToken());
            AppUtils.setRetoken(loginData.getRefreshToken());
            AppUtils.setExpireTime(loginData.getTokenExpireTime());
            AppUtils.setRetokenExpireTime(loginData.getRefreshTokenExpireTime());

            if (loginData.getSelectedSupplier() != null) {
                // Region is updated only when a supplier is already selected; otherwise the stored
                // region stays.
                AppUtils.setRegion(loginData.getSelectedSupplier().getRegion());
            }

            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                long laterTime = df.parse(response.getSysTime()).getTime();
                if (laterTime > 0 && loginData.getTokenExpireTime() > 0) {
                    // If sysTime parses to S ms and tokenExpireTime is S + 3600000, the stored
                    // valid time is 3600000. A parse failure is printed and the old valid time
                    // stays.
                    AppUtils.setValidTime(loginData.getTokenExpireTime() - laterTime);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return true;
    }

    @Override
    public HttpLoginResponse getObject() {
        return response;
    }
}
