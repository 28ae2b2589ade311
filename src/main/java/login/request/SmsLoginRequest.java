/*
 * Logs in with an SMS code, sending the client version, the client type, the device's ANDROID_ID
 * as unionId and the caller's fields. On a reply with data it writes the raw reply as the login
 * cache and sets DHApplication.lastScheme. It also stores URLs, uid, mobile, token, refresh token,
 * expiry times and region in AppUtils. Unlike the session check, it always overwrites the token
 * and sends no token-change broadcast.
 */
package login.request;

import app.util.AppUtils;
import app.util.DebugLog;
import app.util.FileUtils;

import android.os.Handler;
import android.provider.Settings;

import com.google.gson.Gson;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpLoginResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpLoginResponse.LoginData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import app.core.CachePaths;
import app.network.NetworkRequest;

public class SmsLoginRequest extends NetworkRequest {
    private HttpLoginResponse response;

    public SmsLoginRequest(Handler handler, HashMap<String, String> requestBody) {
        super();
        setRequestType(1);
        setUrlParam(AppUtils.getServerUrl()
                + "/login/mobileLoginBySms.action");
        setmHandler(handler);
        paramHashMap.put("clientVersion", AppUtils.getSoftwareVersionName());
        paramHashMap.put("clientType", BaseApplication.getAppContext().getString(R.string.app_related_type));
        paramHashMap.put("unionId", Settings.Secure.getString(BaseApplication.getAppContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        // The caller's map is added last, so a key it shares with clientVersion, clientType or
        // unionId replaces that value.
        paramHashMap.putAll(requestBody);
    }

    @Override
    public boolean parserResponse(String strContent) {
        Gson gson = new Gson();
        response = gson.fromJson(strContent, HttpLoginResponse.class);
        if (response != null && response.getData() != null) {
            String cachePath = CachePaths.autoCachePath;
            // The login cache file is overwritten with the raw reply, which SelectSupplierRequest
            // later reads back and patches.
            FileUtils.writeFile(cachePath + "login", strContent);
            LoginData loginData = response.getData();
            DHApplication.lastScheme = gson.toJson(response.getData());
            AppUtils.setUploadUrl(loginData.getUpload_url());
            AppUtils.setPnsUrl(loginData.getPns_url());
            AppUtils.setImageUrl(loginData.getImage_url());
            AppUtils.setUid(loginData.getUid());
            AppUtils.setMobile(loginData.getMobile());
            AppUtils.setToken(loginData.getToken());
            DebugLog.debugTokenMsg("token login back " + loginData.getToken());
            AppUtils.setRetoken(loginData.getRefreshToken());
            AppUtils.setExpireTime(loginData.getTokenExpireTime());
            AppUtils.setRetokenExpireTime(loginData.getRefreshTokenExpireTime());

            if (loginData.getSelectedSupplier() != null) {
                // Region changes only when the reply already names a selected supplier.
                AppUtils.setRegion(loginData.getSelectedSupplier().getRegion());
            }

            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                long laterTime = df.parse(response.getSysTime()).getTime();
                if (laterTime > 0 && loginData.getTokenExpireTime() > 0) {
                    // Valid time is server expiry minus server time: a sysTime of S ms with a
                    // tokenExpireTime of S + 600000 stores 600000. Zero or negative inputs skip
                    // the update, and a ParseException is only printed.
                    AppUtils.setValidTime(loginData.getTokenExpireTime() - laterTime);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Returns true even when Gson yields no data; callers inspect getObject.
        return true;
    }

    @Override
    public HttpLoginResponse getObject() {
        return response;
    }
}
