/*
 * Requests one page of the suppliers a user can log in to, filtered by supplier name. On reply it
 * only keeps the Gson-parsed result for getObject and does not touch shared state.
 */
package login.request;

import app.util.AppUtils;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpGetSupplierListResponse;

import app.network.NetworkRequest;

public class SupplierListRequest extends NetworkRequest {
    private HttpGetSupplierListResponse response;

    public SupplierListRequest(Handler handler, int fromIndex, int limit, long uid, String supplierName) {
        super();
        setRequestType(4);
        setUrlParam(AppUtils.getServerUrl() + "/login/queryUserLoginSupplierListView.action");
        setmHandler(handler);
        // Paging values are sent as decimal strings, so fromIndex 20 with limit 10 sends "20" and
        // "10"; the name is passed through unchanged.
        paramHashMap.put("fromIndex", String.valueOf(fromIndex));
        paramHashMap.put("limit", String.valueOf(limit));
        paramHashMap.put("uid", String.valueOf(uid));
        paramHashMap.put("supplierName", supplierName);
    }

    @Override
    public boolean parserResponse(String strContent) {
        Gson gson = new Gson();
        response = gson.fromJson(strContent, HttpGetSupplierListResponse.class);
        return true;
    }

    @Override
    public HttpGetSupplierListResponse getObject() {
        return response;
    }

}
