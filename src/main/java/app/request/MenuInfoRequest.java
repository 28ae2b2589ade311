/*
 * Network request of type 21 that maps the menu reply with Gson and then folds its data into the
 * supplier reply cached on disk.
 */
package app.request;

import android.os.Handler;

import app.core.CachePaths;
import app.network.NetworkRequest;
import app.util.AppUtils;
import app.util.FileUtils;

import com.google.gson.Gson;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetMenusResponse;

public class MenuInfoRequest extends NetworkRequest {

    private HttpGetMenusResponse result;

    public MenuInfoRequest(Handler handler) {
        this.setRequestType(21);
        this.setUrlParam(AppUtils.getServerUrl() + "/login/clientCheckMenuInfo.action");
        this.setmHandler(handler);
    }

    @Override
    public boolean parserResponse(String response) {
        Gson gson = new Gson();
        result = gson.fromJson(response, HttpGetMenusResponse.class);

        // The cache is only touched when the reply has data; otherwise the stored supplier record
        // stays as it was.
        if(result != null && result.getData() != null) {
            try {
                // Both names point at the same supplier file, which is read, deserialized, given
                // the new menu info, serialized again and written back over itself.
                String path = CachePaths.autoCachePath + "supplier";
                String filePath = CachePaths.autoCachePath + "supplier";
                String json = FileUtils.readTxtFile(filePath, BaseApplication.getAppContext());
                HttpSelectSupplierResponse response2 = gson.fromJson(json, HttpSelectSupplierResponse.class);
                response2.getData().setMenuInfo(result.getData());
                json = gson.toJson(response2);
                FileUtils.writeFile(path, json);
            } catch (Exception e) {
                // A missing or unreadable file, or a cached reply without data, ends here with a
                // stack trace, and the method still returns true.
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public HttpGetMenusResponse getObject(){
        return result;
    }
}
