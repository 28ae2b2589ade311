/*
 * Network request of type 6 with the parameter type set to "1"; it maps the reply with Gson and
 * also saves the raw reply text to a cache file named banner.
 */
package app.request;

import android.os.Handler;

import app.core.CachePaths;
import app.network.NetworkRequest;
import app.util.AppUtils;
import app.util.FileUtils;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetBannerResponse;

public class BannerRequest extends NetworkRequest {

    private HttpGetBannerResponse result;

    public BannerRequest(Handler handler) {
        this.setRequestType(6);
        this.setUrlParam(AppUtils.getServerUrl() + "/biz/std_mendian/notice/client/v1/queryNotices.action");
        this.setmHandler(handler);
        this.paramHashMap.put("type", "1");
    }

    @Override
    public boolean parserResponse(String response) {
        result = new Gson().fromJson(response, HttpGetBannerResponse.class);

        // 保存文件
        String filePath = CachePaths.autoCachePath + "banner";
        FileUtils.writeFile(filePath, response);

        return true;
    }

    @Override
    public HttpGetBannerResponse getObject(){
        return result;
    }
}
