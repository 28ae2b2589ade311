/*
 * Asks the server's DMS order-count action for counts, posting an empty JSON object as the body,
 * and maps the reply onto an HttpCountDmsOrderResponse for getObject.
 */
package app.http.request;

import app.util.AppUtils;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCountDmsOrderResponse;

import org.json.JSONObject;

import app.network.NetworkRequest;

/**
 * 请求--我的-统计订单数量的request
 *
 */
public class CountDmsOrderRequest extends NetworkRequest {
	private HttpCountDmsOrderResponse response;
	
	public CountDmsOrderRequest(Handler handler) {
		super();
		setRequestType(46);
		setUrlParam(AppUtils.getServerUrl() + "/biz/dms/myorder/queryMyOrderCount.action");
		setmHandler(handler);
		
		JSONObject jsonParam = new JSONObject();
		// The body is always the literal {}, because nothing is put into the object.
		setJsonString(jsonParam.toString());
	}
	
	@Override
	public boolean parserResponse(String result) {
		Gson gson = new Gson();
		response = gson.fromJson(result, HttpCountDmsOrderResponse.class);
		return true;
	}
	
	@Override
	public HttpCountDmsOrderResponse getObject() {
		return response;
	}
}
