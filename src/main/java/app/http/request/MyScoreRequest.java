/*
 * Fetches the user's bonus from the getCusBonus action and parses the JSON by hand into an
 * HttpMyscoreInfo. The result carries code, message, redirect URI and a whole-number score string.
 */
package app.http.request;

import app.util.AppUtils;

import android.os.Handler;

import com.wellavan.dhcloud.module.mine.http.responseModel.HttpMyscoreInfo;

import org.json.JSONObject;

import app.network.NetworkRequest;

public class MyScoreRequest extends NetworkRequest{
	private HttpMyscoreInfo response;
	
	public MyScoreRequest(Handler handler) {
		super();
		setRequestType(24);
		setUrlParam(AppUtils.getServerUrl() + "/login/getCusBonus.action");
		setmHandler(handler);
	}

	@Override
	public boolean parserResponse(String result) {
		try {
			// The object is created before parsing, so unparsable text still yields a non-null
			// response with nothing set.
			response = new HttpMyscoreInfo();
			JSONObject jsonObj = new JSONObject(result);
			response.setCode(jsonObj.optString("code", ""));
			response.setMessage(jsonObj.optString("message", ""));
			if (jsonObj.has("data")) {
				JSONObject dataObj = jsonObj.getJSONObject("data");
				response.setRedirectUri(dataObj.optString("redirectUri", ""));
				String score = dataObj.optString("bonus", "");//这里需要自己截取小数点的值
				// Truncates rather than rounds: "12.75" becomes "12", "99" stays "99", and a
				// missing bonus stays "".
				if (score.contains(".")) {//安卓端截取
					score = score.substring(0, score.indexOf("."));
				}
				response.setScore(score);
			}
		} catch (Exception e) {
		}
		return true;
	}
	
	@Override
	public HttpMyscoreInfo getObject() {
		return response;
	}
}
