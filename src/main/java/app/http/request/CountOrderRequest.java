/*
 * Calls the order-status count action without adding parameters or a body of its own, and maps the
 * JSON reply onto an HttpCountOrderResponse.
 */
package app.http.request;

import app.util.AppUtils;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCountOrderResponse;

import app.network.NetworkRequest;

public class CountOrderRequest extends NetworkRequest {
	private HttpCountOrderResponse response;
	
	public CountOrderRequest(Handler handler) {
	    super();
	    setRequestType(14);
	    setUrlParam(AppUtils.getServerUrl() + "/biz/std_mendian/mine/client/v1/countOrderStatus.action");
	    setmHandler(handler);
	}
	
	@Override
	public boolean parserResponse(String result) {
        Gson gson=new Gson();
        // A malformed reply throws out of here uncaught, and getObject stays null until a parse
        // succeeds.
        response = gson.fromJson(result, HttpCountOrderResponse.class);
        return true;
	}

	@Override
	public HttpCountOrderResponse getObject() {
	     return response;
	}
}
