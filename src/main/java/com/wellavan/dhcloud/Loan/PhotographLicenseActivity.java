/*
 * Collects a business licence's legal person, enterprise name and registration number, and uploads
 * them Base64 encoded with certificate type "E". onCreate binds the views, reads appKey and
 * dealerCode from the intent and attaches a watcher to each field. Every edit or agreement toggle
 * reruns textCHanged, which enables next only when all three fields are filled and the agreement
 * is selected. Next shows a non-cancelable loading dialog and posts the form. The HttpCallback
 * methods dismiss the dialog, closing the screen on success and otherwise showing the server's
 * message or a generic error.
 */
package com.wellavan.dhcloud.Loan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.wellavan.dhcloud.DrawableIds;
import com.wellavan.dhcloud.LayoutIds;
import com.wellavan.dhcloud.ViewIds;
import com.wellavan.dhcloud.utils.LoadingDialog;
import com.wellavan.dhcloud.utils.Logger;
import com.wellavan.dhcloud.utils.ToastUtil;
import com.wellavan.dhcloud.utils.HttpUtil;
import com.wellavan.dhcloud.utils.HttpCallback;
import com.wellavan.dhcloud.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照营业执照
 */
public class PhotographLicenseActivity extends Activity implements HttpCallback{
	
	
	private Button backButton;
	
	private EditText legalPersonEdit,licenseNumberEdit,enterpriseNameEdit;
	
	AlertDialog.Builder dialogBuilder;
	private Button clauseCheckBox;
	
	
	private TextView tipText;
	private RelativeLayout nextButtonLayout;
	private String appKey,dealerCode;
	
	LoadingDialog progressDialog ;
	
	
	
	/**
	 * Posts to the same address with the same "uploadCerInfo" string as the ID card screen, which
	 * is what URLDownloadSuccess here compares. The dialog is created on each call, and only the
	 * callbacks dismiss it.
	 */
	private void submitLicenseInfo() {
		progressDialog = new LoadingDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);	
		progressDialog.show();	
	
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("appKey", appKey);		
		params.addQueryStringParameter("dealerCode",dealerCode);
		// Type "E" goes with the enterprise keys, just as "L" and "R" go with the ID card keys on
		// the other screen.
		params.addQueryStringParameter("type","E");
		params.addQueryStringParameter("enterName", CommonUtil.Base64EncodeString(enterpriseNameEdit.getText().toString()));
		params.addQueryStringParameter("licNo", CommonUtil.Base64EncodeString(licenseNumberEdit.getText().toString()));
		params.addQueryStringParameter("enterCustName", CommonUtil.Base64EncodeString(legalPersonEdit.getText().toString()));
		Logger.i("params = " + params.getQueryStringParams());
		HttpUtil.post("https://api.example/open/sdkpay/loan/upload/cerInfo",params, "uploadCerInfo",PhotographLicenseActivity.this);
    }
	

	@Override
	public void URLDownloadError(String url, String msg) {
		// This assumes submitLicenseInfo created the dialog. The form stays open so next can be
		// pressed again.
		progressDialog.dismiss();
		ToastUtil.showToast(PhotographLicenseActivity.this, "服务器异常，请稍后再试");		
	}


	@Override
	public void URLDownloadSuccess(ResponseInfo responseInfo, String url) {
		progressDialog.dismiss();
		try {
			// A body that is not JSON or lacks "success" prints a stack trace and shows a generic
			// toast. The dialog is already gone.
			JSONObject  responseInfos = new JSONObject((String) responseInfo.result);
			Logger.i("responseInfo"+(String) responseInfo.result);			
			boolean  success = responseInfos.getBoolean("success");
			// A rejection shows the server's text and leaves the form open for correction; a
			// missing "message" key ends in the catch block.
			if(!success){
				ToastUtil.showToast(PhotographLicenseActivity.this, responseInfos.getString("message"));
				return;
			}
			if (url.equals("uploadCerInfo")) {
				finish();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			ToastUtil.showToast(PhotographLicenseActivity.this, "服务器异常，请稍后再试");
		}
	}
	
	/**
	 * Agreement toggles call textCHanged directly, because the watchers only observe the three
	 * text fields.
	 */
	public void onClick(View v){
		int id = v.getId();
		if (id == ViewIds.clauseCheckButton) {//我已同意协议
			clauseCheckBox.setSelected(!clauseCheckBox.isSelected());
			textCHanged();
		} else if (id == ViewIds.clauseLinkText) {//查看协议
			Intent intent =new Intent(PhotographLicenseActivity.this,ClauseActivity.class);
			startActivity(intent);
		} else if (id == ViewIds.loanNextLayout) {//下一步
			// Next is enabled only after textCHanged has passed all of its checks.
			submitLicenseInfo();
		}			
	 }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.loanLicense);
		
		backButton  = (Button) findViewById(ViewIds.loanBackButton);
		legalPersonEdit  = (EditText) findViewById(ViewIds.legalPersonEdit);
		licenseNumberEdit   = (EditText) findViewById(ViewIds.licenseNumberEdit);
		enterpriseNameEdit   = (EditText) findViewById(ViewIds.enterpriseNameEdit);
		clauseCheckBox  = (Button) findViewById(ViewIds.clauseCheckButton);
		// The agreement starts selected, so filling the three fields is enough to enable next.
		clauseCheckBox.setSelected(true);
		
		nextButtonLayout = (RelativeLayout) findViewById(ViewIds.loanNextLayout);
		tipText =  (TextView) findViewById(ViewIds.loanNextTip);  
		
		// Each field gets its own watcher, and all of them call textCHanged.
		legalPersonEdit.addTextChangedListener(new LicenseTextWatcher());
		licenseNumberEdit.addTextChangedListener(new LicenseTextWatcher());
		enterpriseNameEdit.addTextChangedListener(new LicenseTextWatcher());
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	    
		dialogBuilder = new AlertDialog.Builder(PhotographLicenseActivity.this);
		
		Intent intent = getIntent();
		appKey = intent.getStringExtra("appKey");
		dealerCode = intent.getStringExtra("dealerCode");		
		// Sets the initial state: with empty fields the first check fails, next is disabled and
		// the tip asks for the legal person.
		textCHanged();
	}


	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}
	
	
    /**
     * Stops at the first failing check and shows only that tip; a field holding exactly "无" is
     * treated as empty. Example: the legal person is filled, the enterprise name is "无" and the
     * number is empty, so the tip asks for the enterprise name rather than the number, and next
     * stays disabled. Unlike the ID card form, the number has no length rule.
     */
    public void textCHanged(){
	
    	if(!(legalPersonEdit.getText().toString().length()>0)||legalPersonEdit.getText().toString().equals("无")){
    		tipText.setText("请输入企业法人");
			nextButtonLayout.setBackgroundResource(DrawableIds.loanNextDisabledBg);
			nextButtonLayout.setEnabled(false);
    		return;
    	}    	
    	if(!(enterpriseNameEdit.getText().toString().length()>0)||enterpriseNameEdit.getText().toString().equals("无")){
    		tipText.setText("请输入企业名称");
			nextButtonLayout.setBackgroundResource(DrawableIds.loanNextDisabledBg);
			nextButtonLayout.setEnabled(false);
    		return;
    	}    	
    	if(!(licenseNumberEdit.getText().toString().length()>0)||licenseNumberEdit.getText().toString().equals("无")){
    		tipText.setText("请输入注册号");
			nextButtonLayout.setBackgroundResource(DrawableIds.loanNextDisabledBg);
			nextButtonLayout.setEnabled(false);
    		return;
    	}
    	if(!clauseCheckBox.isSelected()){
    		tipText.setText("您需要确认条款！");
			nextButtonLayout.setBackgroundResource(DrawableIds.loanNextDisabledBg);
			nextButtonLayout.setEnabled(false);
			return;
    	}   	
    	tipText.setText("下一步");
		nextButtonLayout.setBackgroundResource(DrawableIds.loanNextEnabledBg);
		nextButtonLayout.setEnabled(true);
   }	
    
    /**
     * Only afterTextChanged acts; it revalidates after each change to the text.
     */
    class LicenseTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable arg0) {
			textCHanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}	
    }
}
