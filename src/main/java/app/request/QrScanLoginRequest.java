/*
 * Network request of type 11 that passes the scanned text as the qrCode parameter and maps the
 * reply with Gson into an HttpScanLoginResponse.
 */
package app.request;

import android.os.Handler;

import app.network.NetworkRequest;
import app.util.AppUtils;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpScanLoginResponse;

/**
 * 发送扫描二维码的内容到服务端，获取登录结果
 */
public class QrScanLoginRequest extends NetworkRequest {

    /**
     * Package-private, so other classes in app.request can read it directly as well as through
     * getObject.
     */
    HttpScanLoginResponse result;

    public QrScanLoginRequest(Handler handler, String qrcode) {
        this.setRequestType(11);
        this.setUrlParam(AppUtils.getServerUrl() + "/login/qrcodeLoginScan.action");
        this.setmHandler(handler);

        paramHashMap.put("qrCode",qrcode);
    }

    @Override
    public boolean parserResponse(String json) {
        Gson gson = new Gson();
        result = gson.fromJson(json, HttpScanLoginResponse.class);
        return true;
    }

    @Override
    public HttpScanLoginResponse getObject() {
        return result;
    }
}
