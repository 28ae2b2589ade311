/*
 * Sends the chosen customer, supplier, tenant and type for the current uid. On a reply with data
 * it hands the selected supplier to a static handler, which spreads its settings into BaseActivity
 * statics, DHApplication statics and AppUtils. The handler is public, so cached supplier content
 * can be replayed through it with isFromCache set, which skips every file write. For live replies
 * it writes the raw reply to the supplier cache file and patches the cached login reply so its
 * selected supplier matches.
 */
package login.request;

import app.util.AppUtils;
import app.util.FileUtils;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.login.bean.SysParms;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpLoginResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpLoginResponse.LoginData;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;

import java.util.ArrayList;

import org.json.JSONObject;

import app.core.CachePaths;
import app.network.NetworkRequest;

public class SelectSupplierRequest extends NetworkRequest {
    private HttpSelectSupplierResponse response;

    public SelectSupplierRequest(Handler handler, String customId, String supplierId, String tenantId, int type) {
        super();
        setRequestType(5);
        setUrlParam(AppUtils.getServerUrl()
                + "/login/selectSupplier.action");
        setmHandler(handler);
        paramHashMap.put("clientVersion", AppUtils.getSoftwareVersionName());
        paramHashMap.put("customId", customId);
        paramHashMap.put("supplierId", supplierId);
        paramHashMap.put("tenantId", tenantId);
        paramHashMap.put("type", String.valueOf(type));
        paramHashMap.put("uid", String.valueOf(AppUtils.getUid()));
    }

    public static void processSelectSupplierEvent(SelectedSupplier selectedSupplier, boolean isFromCache, String strContent) {

        String merpSwitch = selectedSupplier.getIsMERP();
        // Concatenating with an empty string turns null into "null", so a missing value yields
        // false; only the exact text "1" yields true.
        BaseActivity.sIsTokenExpired = "1".equals("" + merpSwitch);
        BaseActivity.sNeedRefresh = true;

        String directsales=selectedSupplier.getDirectSales();

        String webstoreToken = selectedSupplier.getCheckClientLoginEnv();
        BaseActivity.sLastToken = webstoreToken;
        String webstoreUrl = selectedSupplier.getNotEmulatorCheck();
        BaseActivity.sLastUrl = webstoreUrl;

        AppUtils.setRegion(selectedSupplier.getRegion());

        //菜单更新
        String lastHash = AppUtils.getLastMenuHashCode();
        String newHash = selectedSupplier.getHashCodeForMenuAndParm();

        // A changed hash stores the new one and flags a menu refresh; an equal hash leaves the
        // refresh flag as it was rather than clearing it.
        if (!lastHash.equals(newHash)) {
            AppUtils.setLastMenuHashCode(newHash);
            AppUtils.setMenuNeedRefresh(true);
        }

        try {
            // Any failure here, including a reply without a data object, is caught and leaves the
            // stored shop decoration unchanged.
            AppUtils.setShopDecoration(new JSONObject(strContent).optJSONObject("data").optString("shopDecoration"));
        } catch (Exception e) {
        }

        String labelSwitch = "";

        String error = "";

        String rel_strategy="";
        String merpOpenPage="";
        boolean apikey = false;
        boolean secretkey = false;
        boolean labelSwitchBool = false;
        boolean errorBool = false;
        boolean relBool = false;
        boolean merpBool = false;
        ArrayList<SysParms> listSysParms = selectedSupplier.getSysParms();
        if (listSysParms != null) {
            // The statics and OCR keys change only for codes that appear in the list; an absent
            // code keeps the value from an earlier call, while rel_strategy falls back to an empty
            // string.
            for (SysParms sysParms : listSysParms) {
                if ("sys.baiduocr.apikey".equals(sysParms.getCode())) {
                    AppUtils.setOCRApikey(sysParms.getValue());
                    apikey = true;
                }
                if ("sys.baiduocr.secretkey".equals(sysParms.getCode())) {
                    AppUtils.setOCRSecretkey(sysParms.getValue());
                    secretkey = true;
                }
                if ("mendian.show_suggest_label".equals(sysParms.getCode())) {
                    labelSwitch = sysParms.getValue();
                    BaseActivity.sIsRegistered = "true".equals(labelSwitch);
                    labelSwitchBool = true;
                }
                if ("std_mendian.mobile_banner_size".equals(sysParms.getCode())) {
                    error = sysParms.getValue();
                    BaseActivity.sLastError = error;
                    errorBool = true;
                }
                if("dms.zyorder_rel_strategy_type".equals(sysParms.getCode())){
                    rel_strategy = sysParms.getValue();
                    relBool = true;
                }
                if("mendian.merp_page_open".equals(sysParms.getCode())){
                    merpOpenPage = sysParms.getValue();
                    BaseActivity.isMerp = merpOpenPage;
                    merpBool = true;
                }
                // stop once every wanted parameter has been seen
                if (apikey && secretkey && labelSwitchBool && errorBool&&relBool&&merpBool) {
                    // The scan stops only after all six codes have been seen. If any code is
                    // missing, the whole list is read.
                    break;
                }
            }
        }


        Gson gson = new Gson();

        // Gson writes the whole parameter list here, or the text "null" when the list is absent.
        DHApplication.lastHost = gson.toJson(listSysParms);

        // sIsLoading is true only when sIsTokenExpired is false, directSales is exactly "0" and
        // rel_strategy is exactly "true". For example, a directSales of "1" makes it false
        // whatever the other two hold.
        if (BaseActivity.sIsTokenExpired || !"0".equals(directsales) || !"true".equals(rel_strategy)) {
            BaseActivity.sIsLoading = false;
        } else {
            BaseActivity.sIsLoading = true;
        }


        if (!isFromCache) {
            String cachePath = CachePaths.autoCachePath;
            // The supplier file is written before the login merge, so it is kept even when the
            // merge below fails.
            FileUtils.writeFile(cachePath + "supplier", strContent);

            try {


                String loginContent = FileUtils.readTxtFile(
                        cachePath + "login", BaseApplication.getAppContext());

                HttpLoginResponse loginResponse = gson.fromJson(loginContent,
                        HttpLoginResponse.class);
                LoginData loginData = loginResponse.getData();
                loginData.setSelectedSupplier(selectedSupplier);
                String fittedLoginContent = gson.toJson(loginResponse);
                DHApplication.lastScheme = gson.toJson(loginResponse.getData());
                // Only the selected supplier of the cached login reply is replaced, and all other
                // cached login fields are written back as read. Any failure, such as an unreadable
                // login cache, is printed and the login file stays as it was.
                FileUtils.writeFile(cachePath + "login", fittedLoginContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean parserResponse(String strContent) {
        Gson gson = new Gson();
        response = gson.fromJson(strContent, HttpSelectSupplierResponse.class);
        if (response != null && response.getData() != null) {
            SelectedSupplier selectedSupplier = response.getData();
            // parserResponse returns true whether or not data was present, and getObject then
            // gives whatever Gson produced.
            processSelectSupplierEvent(selectedSupplier, false, strContent);
        }
        return true;
    }

    @Override
    public HttpSelectSupplierResponse getObject() {
        return response;
    }

}
