/*
 * Queries the server's signature queryAuthStatusNew action, sending tenantId and linkmanId as
 * request parameters, and maps the JSON reply onto an HttpCertificationResponse, which getObject
 * returns.
 */
package app.http.request;

import app.util.AppUtils;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCertificationResponse;

import app.network.NetworkRequest;

public class CertificationStatusRequest extends NetworkRequest {
    private HttpCertificationResponse response;
    public CertificationStatusRequest(Handler handler,String tenantId, String linkmanId) {
        super();
        setRequestType(25);
        setUrlParam(AppUtils.getServerUrl() + "/emsvr/signature/queryAuthStatusNew.action");
        setmHandler(handler);
        paramHashMap.put("tenantId", tenantId);
        paramHashMap.put("linkmanId", linkmanId);
    }
	
    @Override
	public boolean parserResponse(String result) {
    	Gson gs=new Gson();
    	// Gson maps fields by name. A malformed body throws from fromJson and is not caught here,
    	// so true is returned only after a successful parse, and getObject stays null until then.
    	response=gs.fromJson(result, HttpCertificationResponse.class);
		return true;	
	}

	@Override
	public HttpCertificationResponse getObject() {
		return response;
	}
}
