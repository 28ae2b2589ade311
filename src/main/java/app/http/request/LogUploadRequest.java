/*
 * Sends an UPLOADLOG command that describes the device in request headers. It reports success by
 * whether the reply text contains a zero result code.
 */
package app.http.request;

import app.util.AppUtils;

import android.os.Build;
import android.os.Handler;

import app.network.NetworkRequest;

public class LogUploadRequest extends NetworkRequest {
    private String result;
    public String logContent;

    public LogUploadRequest(Handler handler, String logContent) {
        super();
        setRequestType(22);
        // The log server is a setting (system property dhcloud.log_server), app1.upload.example by default.
        setUrlParam(System.getProperty("dhcloud.log_server", "http://app1.upload.example") + "/services/xLocService");
        setmHandler(handler);
        this.logContent = logContent;
        String os = "Android " + Build.VERSION.RELEASE;
        String mobile = AppUtils.getPhoneModel();
        String versionCode = String.valueOf(AppUtils.getSoftwareVersionCode());

        // Example: with release 13, model X1 and version code 42, the header is os="Android
        // 13";mobile="X1";versioncode="42".
        String param = String.format("%s;%s;%s", "os=\"" + os + "\"", "mobile=\"" + mobile + "\"", "versioncode=\"" + versionCode + "\"");
        headHashMap.put("param", param);
        // The key joins the dinghuo_ prefix, the IMSI and the IMEI with pipes, adds three -1
        // fields, and is then Base64-encoded through AppUtils.
        String key = "dinghuo_" + AppUtils.getIMSI() + "|" + AppUtils.getIMEI() + "|-1|-1|-1";
        headHashMap.put("key", AppUtils.base64Encode(key));
        headHashMap.put("cmd", "UPLOADLOG");
    }

    @Override
    public boolean parserResponse(String result) {
        try {
            // getObject returns "1" only after a reply containing exactly
            // <resultcode>0</resultcode>. Any other reply, including a null one whose exception is
            // swallowed, leaves it null.
            if (result.contains("<resultcode>0</resultcode>")) {
                this.result = "1";
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public String getObject() {
        return result;
    }

}
