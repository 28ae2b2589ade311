/*
 * Network request of type 48 for a fixed endpoint under the server URL; parserResponse maps the
 * JSON reply with Gson into an HttpGetAssetListResponse, which getObject returns.
 */
package app.request;

import android.os.Handler;

import app.network.NetworkRequest;
import app.util.AppUtils;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetAssetListResponse;

public class AssetListRequest extends NetworkRequest {

    private HttpGetAssetListResponse result;

    public AssetListRequest(Handler handler) {
        this.setRequestType(48);
        this.setUrlParam(AppUtils.getServerUrl() + "/std_mendian/shop/decoation/queryShowMyCapitals.action");
        this.setmHandler(handler);
    }

    @Override
    public boolean parserResponse(String response) {
        // Null or empty text leaves result null yet still returns true; malformed JSON throws out
        // of this method.
        result = new Gson().fromJson(response, HttpGetAssetListResponse.class);
        return true;
    }

    @Override
    public HttpGetAssetListResponse getObject(){
        return result;
    }
}
