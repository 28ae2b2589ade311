/*
 * Loan entry screen. onCreate stores appKey and dealerCode from the launching intent, and the
 * start button forwards them to OnlineLoanInformationActivity. The HttpCallback methods report
 * failures to the SDK listener as a PayResponse and then close the screen; a network error is
 * reported with code E006.
 */
package com.wellavan.dhcloud.Loan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lidroid.xutils.http.ResponseInfo;
import com.wellavan.dhcloud.LayoutIds;
import com.wellavan.dhcloud.PayResponse;
import com.wellavan.dhcloud.DhCloudSdk;
import com.wellavan.dhcloud.ViewIds;
import com.wellavan.dhcloud.utils.LoadingDialog;
import com.wellavan.dhcloud.utils.Logger;
import com.wellavan.dhcloud.utils.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class StartOnlineLoanActivity extends Activity implements HttpCallback{

	/**
	 * Both callbacks dismiss this dialog, so they assume it was created and shown beforehand.
	 */
	LoadingDialog progressDialog;
	@Override
	public void URLDownloadError(String url, String msg) {

		progressDialog.dismiss();
		PayResponse payResponse = new PayResponse();
		payResponse.code ="E006";
		payResponse.message = "网络连接异常!";
		// DhCloudSdk.listener is a static field and must be set before this callback runs.
		DhCloudSdk.listener.onResp(payResponse);
		finish();
	}

	@Override
	public void URLDownloadSuccess(ResponseInfo responseInfo, String url) {
		progressDialog.dismiss();
		try {
			JSONObject responseInfos = new JSONObject(
					(String) responseInfo.result);
			Logger.i("responseInfo" + (String) responseInfo.result);
			// On rejection the code comes from extra.statusCode and the text from message. If
			// either is missing, the JSONException path skips the listener call and the screen
			// stays open.
			if (!responseInfos.getBoolean("success")) {
				JSONObject extra = responseInfos.getJSONObject("extra");
				PayResponse payResponse = new PayResponse();
				payResponse.code = extra.getString("statusCode");
				payResponse.message = responseInfos.getString("message");
				DhCloudSdk.listener.onResp(payResponse);
				finish();
				return;
			}

			// For the "AllFinance" string, the complete flag is only logged.
			if (url.equals("AllFinance")) {
				JSONObject jsonObject = responseInfos.getJSONObject("extra");
				if (jsonObject.has("complete")) {
					Logger.i("complete :" + jsonObject.getBoolean("complete"));
					
					
				}
			}

		} catch (JSONException e1) {

			// JSON errors are only printed; the listener is not called and the screen does not
			// finish.
			e1.printStackTrace();
		}
	}
	
	 public void onClick(View v){		
		 int id = v.getId();
		 if (id == ViewIds.loanBackButton) {//返回按钮
			finish();       
		 } else if (id == ViewIds.loanStartButton) {//启动贷款
			 Intent intent = new Intent(StartOnlineLoanActivity.this,OnlineLoanInformationActivity.class);
			 intent.putExtra("appKey", appKey);
				intent.putExtra("dealerCode", dealerCode);
			 startActivity(intent);
		 }
		
	}
	 
	 /**
	  * Null when the launching intent lacks the extra, and then forwarded as null by the start
	  * button.
	  */
	 private String appKey,dealerCode;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(LayoutIds.loanStart);
			
		 Intent intent = getIntent();
		 appKey = intent.getStringExtra("appKey");
		 dealerCode = intent.getStringExtra("dealerCode");			
		Logger.i(appKey+","+dealerCode);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
