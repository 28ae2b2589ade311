/*
 * Network request of type 49 whose endpoint path comes from the caller; it keeps that path and an
 * index so a reply can be tied to the asset it was sent for.
 */
package app.request;

import android.os.Handler;

import app.network.NetworkRequest;
import app.util.AppUtils;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetAssetValResponse;

import org.json.JSONObject;

public class AssetValueRequest extends NetworkRequest {

    public HttpGetAssetValResponse result;
    public int assetIndex;
    public String assetPath;

    public AssetValueRequest(Handler handler, String assetPath, int assetIndex) {
        this.setRequestType(49);
        // The path is appended as is, so it must carry its own leading slash; the body is an empty
        // JSON object, "{}".
        this.setUrlParam(AppUtils.getServerUrl() + assetPath);
        this.setmHandler(handler);
        JSONObject jsonObject = new JSONObject();
        this.setJsonString(jsonObject.toString());
        this.assetIndex = assetIndex;
        this.assetPath = assetPath;
    }

    @Override
    public boolean parserResponse(String response) {
        result = new Gson().fromJson(response, HttpGetAssetValResponse.class);
        return true;
    }

    @Override
    public AssetValueRequest getObject(){
        // Returns the request itself rather than result, so the receiver reads result, assetIndex
        // and assetPath together.
        return this;
    }
}
