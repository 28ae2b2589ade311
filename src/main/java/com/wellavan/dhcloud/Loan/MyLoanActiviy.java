/*
 * Lists the dealer's loans: onCreate reads appKey and dealerCode from the Intent, binds an empty
 * list to the adapter and starts the fetch. The listMyloan response refills that same list and
 * notifies the adapter, and tapping a row opens a web page for its product. Errors are passed to
 * DhCloudSdk.listener as a PayResponse and the screen closes.
 */
package com.wellavan.dhcloud.Loan;

import app.adapter.LoanListAdapter;
import app.model.LoanInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.wellavan.dhcloud.DhCloudSdk;
import com.wellavan.dhcloud.LayoutIds;
import com.wellavan.dhcloud.PayResponse;
import com.wellavan.dhcloud.ViewIds;
import com.wellavan.dhcloud.utils.CommonUtil;
import com.wellavan.dhcloud.utils.HttpCallback;
import com.wellavan.dhcloud.utils.HttpUtil;
import com.wellavan.dhcloud.utils.LoadingDialog;
import com.wellavan.dhcloud.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的金融
 */
public class MyLoanActiviy extends Activity implements HttpCallback {
	private String appKey;
	private String dealerCode;
	ArrayList loanList;
	private ListView listView;
	LoadingDialog loadingDialog;
	private LoanListAdapter loanAdapter;

	/**
	 * Shows a spinner that only the callbacks dismiss; the response comes back with tag
	 * listMyloan.
	 */
	private void loadMyLoans() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("appKey", appKey);
		params.addQueryStringParameter("dealerCode", dealerCode);
		Logger.i("params = " + params.getQueryStringParams());
		HttpUtil
				.get("https://loanpay.example/open/sdkpay/loan/listMyloan",
						params, "listMyloan", this);
	}

	@Override
	public void URLDownloadError(String url, String error) {
		// A network failure is reported to the SDK listener with code E006 before the screen
		// closes, so the caller learns of it rather than seeing a silent close.
		loadingDialog.dismiss();
		PayResponse response = new PayResponse();
		response.code = "E006";
		response.message = "网络连接异常!";
		DhCloudSdk.listener.onResp(response);
		this.finish();
	}

	@Override
	public void URLDownloadSuccess(ResponseInfo responseInfo, String tag) {
		loadingDialog.dismiss();
		JSONObject obj;

		try {
			obj = new JSONObject((String) responseInfo.result);
			Logger.i("responseInfo" + (String) responseInfo.result);
			boolean state = obj.getBoolean("success");
			// A failed call passes extra.statusCode and the message to the listener, then closes.
			// If "extra" is missing, the JSONException is caught and reported as E006, then the screen closes.
			if (!state) {
				JSONObject extra = obj.getJSONObject("extra");
				PayResponse response = new PayResponse();
				response.code = extra.getString("statusCode");
				response.message = obj.getString("message");
				DhCloudSdk.listener.onResp(response);
				this.finish();
			} else {
				if (tag.equals("listMyloan")) {
					// This is the list the adapter already holds, so it is cleared and refilled in
					// place rather than replaced.
					this.loanList.clear();
					JSONArray arr = obj.getJSONArray("data");
					JSONObject o;
					for (int i = 0; i < arr.length(); i++) {
						o = arr.getJSONObject(i);
						LoanInfo loanInfo = new LoanInfo();
						loanInfo.setJsonData(o);
						Logger.i("allFinance :" + loanInfo.toString());
						this.loanList.add(loanInfo);
					}
					loanAdapter.setArrayList(loanList);
					loanAdapter.notifyDataSetChanged();
					return;
				}
			}
		} catch (JSONException e) {
			// Any parse failure, such as a non-JSON body or a missing data array, goes through
			// URLDownloadError, which dismisses the dialog again and reports E006.
			e.printStackTrace();
			URLDownloadError(null, e.getMessage());
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.backButton) {
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(LayoutIds.activityMyLoan);

		listView = (ListView) this.findViewById(ViewIds.loanListView);
		loanList = new ArrayList();
		loanAdapter = new LoanListAdapter(this, loanList);
		listView.setAdapter(loanAdapter);
		loanAdapter.notifyDataSetChanged();

		Intent intent = this.getIntent();
		appKey = intent.getStringExtra("appKey");
		dealerCode = intent.getStringExtra("dealerCode");
		Logger.i(appKey+","+dealerCode);
		// The fetch starts only after appKey and dealerCode are read, since both go into the
		// query.
		this.loadMyLoans();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// The position indexes loanList directly, which matches the adapter's rows because
				// both use the same list; the product id and dealerCode go to CommonUtil.jumpH5.
				LoanInfo loanInfo = (LoanInfo) loanList.get(position);
				CommonUtil
						.jumpH5(
								MyLoanActiviy.this,
								"https://loanpay.example/open/jumpH5",
								loanInfo.getProductId(), dealerCode);
			}
		});
	}
}
