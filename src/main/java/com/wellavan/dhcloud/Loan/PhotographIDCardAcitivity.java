/*
 * Collects a person's ID card details and uploads them to a loan certification endpoint: name, an
 * 18-character number, a validity period, and for type 2 a change reason. onCreate binds the
 * views, reads type, appKey and dealerCode from the launching intent, and attaches a watcher to
 * each field. Every edit and every toggle of the agreement button reruns textCHanged, which alone
 * decides whether the next button is enabled. Next chooses the legal-person upload for type 0 and
 * the real-name upload otherwise, and each shows a loading dialog that the HttpCallback methods
 * dismiss. A successful response closes the screen; a rejected one shows the server's message and
 * keeps the form open for correction.
 */
package com.wellavan.dhcloud.Loan;

import app.model.IdCardInfo;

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
import com.wellavan.dhcloud.DrawableIds;
import com.wellavan.dhcloud.LayoutIds;
import com.wellavan.dhcloud.ViewIds;
import com.wellavan.dhcloud.utils.LoadingDialog;
import com.wellavan.dhcloud.utils.Logger;
import com.wellavan.dhcloud.utils.ToastUtil;
import com.wellavan.dhcloud.utils.HttpUtil;
import com.wellavan.dhcloud.utils.HttpCallback;
import com.wellavan.dhcloud.utils.CommonUtil;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotographIDCardAcitivity extends Activity implements HttpCallback{
	
	/**
	 * Taken from the "type" intent extra, defaulting to 0. A value of 0 selects the legal-person
	 * upload and any other value selects the real-name upload; 2 also shows the reason field and
	 * makes it required.
	 */
	private int type;
	
	private Button backButton;	
	private EditText idCardNumberEdit,nameEdit,validityEdit,reasonEdit;
	
	AlertDialog.Builder dialogBuilder;
	private Button clauseCheckBox;
	
	
	private TextView tipText;
	private RelativeLayout nextButtonLayout;
	private RelativeLayout reasonLayout;
	private String appKey,dealerCode;
	
	private IdCardInfo loader;
	 
	LoadingDialog progressDialog ;
	
	/***
	 * 上传 身份证信息
	 */
	private void submitLegalCertInfo() {
		
		// A new dialog is made on each submit, and outside touches can't cancel it, so the form
		// stays blocked until a callback dismisses it.
		progressDialog = new LoadingDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);	
		progressDialog.show();
	
		// The keys mirror submitRealCertInfo with the Leg suffix and type "L". Both methods post
		// to the same address with the same "uploadCerInfo" string, so one success handler serves
		// both.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("appKey", appKey);		
		params.addQueryStringParameter("dealerCode",dealerCode);
		params.addQueryStringParameter("type","L");
		params.addQueryStringParameter("certTypeLeg", CommonUtil.Base64EncodeString("1"));
		params.addQueryStringParameter("certCodeLeg", CommonUtil.Base64EncodeString(idCardNumberEdit.getText().toString()));
		params.addQueryStringParameter("custNameLeg", CommonUtil.Base64EncodeString(nameEdit.getText().toString()));
		Logger.i("params = " + params.getQueryStringParams());		
		HttpUtil.post("https://api.example/open/sdkpay/loan/upload/cerInfo",params, "uploadCerInfo", PhotographIDCardAcitivity.this);
	}
	
	/**
	 * The real-name variant sends type "R" and the Real-suffixed keys, with the same Base64
	 * encoding of the certificate type code, number and name.
	 */
	private void submitRealCertInfo() {
		
		progressDialog = new LoadingDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);	
		progressDialog.show();
	
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("appKey", appKey);		
		params.addQueryStringParameter("dealerCode",dealerCode);
		params.addQueryStringParameter("type","R");
		
		params.addQueryStringParameter("certTypeReal", CommonUtil.Base64EncodeString("1"));
		params.addQueryStringParameter("certCodeReal", CommonUtil.Base64EncodeString(idCardNumberEdit.getText().toString()));
		params.addQueryStringParameter("custNameReal", CommonUtil.Base64EncodeString(nameEdit.getText().toString()));
		
		// Only type 2 adds reasonForLice; for that type textCHanged has already required it to be
		// non-empty before enabling next.
		if(type == 2){
			params.addQueryStringParameter("reasonForLice",reasonEdit.getText().toString());
		}
		
		Logger.i("params = " + params.getQueryStringParams());		
		HttpUtil.post("https://api.example/open/sdkpay/loan/upload/cerInfo",params, "uploadCerInfo", PhotographIDCardAcitivity.this);
	}
	
	
	@Override
	public void URLDownloadError(String url, String msg) {
		// This assumes a submit method has already set progressDialog. The screen stays open so
		// next can be pressed again.
		progressDialog.dismiss();
		ToastUtil.showToast(PhotographIDCardAcitivity.this, "服务器异常，请稍后再试");		
	}





	@Override
	public void URLDownloadSuccess(ResponseInfo responseInfo, String url) {
		
		progressDialog.dismiss();
		try {
			// The body must be a JSON object with a boolean "success". A parse error or missing
			// key is printed and shown as a generic toast, and the screen stays open.
			JSONObject  responseInfos = new JSONObject((String) responseInfo.result);							
			Logger.i("responseInfo"+(String) responseInfo.result);			
			boolean  success = responseInfos.getBoolean("success");
			// A false success with no "message" key also ends in the catch block.
			if(!success){
				ToastUtil.showToast(PhotographIDCardAcitivity.this, responseInfos.getString("message"));
				return;
			}
			// This is the string both submit methods pass to HttpUtil.post, so either upload
			// closes the screen on success.
			if (url.equals("uploadCerInfo")) {
				finish();	
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			ToastUtil.showToast(PhotographIDCardAcitivity.this, "服务器异常，请稍后再试");
		}
	}





	/**
	 * Dispatches on the clicked view's id. Toggling the agreement must be followed by textCHanged,
	 * because no watcher observes the button's selected state.
	 */
	public void onClick(View v){
		int id = v.getId();
		if (id == ViewIds.clauseCheckButton) {//我已同意协议
			clauseCheckBox.setSelected(!clauseCheckBox.isSelected());	
			textCHanged();
		} else if (id == ViewIds.clauseLinkText) {//查看协议
			Intent intent =new Intent(PhotographIDCardAcitivity.this,ClauseActivity.class);
			startActivity(intent);
		} else if (id == ViewIds.loanNextLayout) {//下一步
			// Next is enabled only after textCHanged passes every check, so the name and number
			// sent are non-empty and the number has 18 characters.
			if(type == 0){//法人身份证
				submitLegalCertInfo();
			}else{//实名认证
				submitRealCertInfo();
			}
		}
			
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.loanIdCard);
		
		backButton  = (Button) findViewById(ViewIds.loanBackButton);
		idCardNumberEdit  = (EditText) findViewById(ViewIds.idCardNumberEdit);
		nameEdit   = (EditText) findViewById(ViewIds.idNameEdit);
		validityEdit   = (EditText) findViewById(ViewIds.idValidityEdit);
		clauseCheckBox  = (Button) findViewById(ViewIds.clauseCheckButton);
		// The agreement starts accepted, so a fully filled form can be submitted without touching
		// this button.
		clauseCheckBox.setSelected(true);
		
		dialogBuilder = new AlertDialog.Builder(PhotographIDCardAcitivity.this);
		
		nextButtonLayout = (RelativeLayout) findViewById(ViewIds.loanNextLayout);
		tipText =  (TextView) findViewById(ViewIds.loanNextTip);
		reasonLayout = (RelativeLayout) findViewById(ViewIds.reasonLayout);
		reasonEdit = (EditText) findViewById(ViewIds.reasonEdit);
		
		// Each field gets its own watcher instance, and all of them call the same textCHanged, so
		// editing any field re-evaluates the whole form.
		idCardNumberEdit.addTextChangedListener(new IdCardTextWatcher());
		nameEdit.addTextChangedListener(new IdCardTextWatcher());
		validityEdit.addTextChangedListener(new IdCardTextWatcher());
		reasonEdit.addTextChangedListener(new IdCardTextWatcher());
		
		// Read before the first textCHanged call, so the initial check already knows whether the
		// reason is required.
		type =getIntent().getIntExtra("type", 0);
		Logger.i("type :"+type);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	    
		// Only type 2 shows the reason input, which matches the extra check in textCHanged and the
		// extra parameter in submitRealCertInfo.
		if(type == 2){ 
			reasonLayout.setVisibility(View.VISIBLE);
		}
		Intent intent = getIntent();
		appKey = intent.getStringExtra("appKey");
		dealerCode = intent.getStringExtra("dealerCode");
		
		loader = new IdCardInfo(); 
		// Sets the initial tip and button state. With empty fields it stops at the first check,
		// disables next and asks for the name.
		textCHanged();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
    /**
     * Checks run in a fixed order and stop at the first failure, which sets that tip, the disabled
     * background and a disabled next. Only when every check passes does the tip read next and the
     * button become enabled. A field holding exactly "无" counts as empty. Example: the name is
     * filled and the number has 17 characters, so the number passes the non-empty check but fails
     * the length check; the tip asks for 18 digits even if the validity is also empty.
     */
    public void textCHanged(){
	
    	if(!(nameEdit.getText().toString().length()>0)||nameEdit.getText().toString().equals("无")){
    		tipText.setText("请输入姓名！");
			nextButtonLayout.setBackgroundResource(DrawableIds.loanNextDisabledBg);
			nextButtonLayout.setEnabled(false);
    		return;
    	}
    	
    	if(!(idCardNumberEdit.getText().toString().length()>0)||idCardNumberEdit.getText().toString().equals("无")){
    		tipText.setText("请输入身份证号！");
			nextButtonLayout.setBackgroundResource(DrawableIds.loanNextDisabledBg);
			nextButtonLayout.setEnabled(false);
    		return;
    	}
    	
    	// Only the length is checked, so any 18 characters pass, letters included.
    	if(!(idCardNumberEdit.getText().toString().length()==18)){
    		tipText.setText("身份证号必须18位！");
			nextButtonLayout.setBackgroundResource(DrawableIds.loanNextDisabledBg);
			nextButtonLayout.setEnabled(false);
    		return;
    	}
    	
    	if(!(validityEdit.getText().toString().length()>0)||validityEdit.getText().toString().equals("无")){
    		tipText.setText("请输入有效期限！");
			nextButtonLayout.setBackgroundResource(DrawableIds.loanNextDisabledBg);
			nextButtonLayout.setEnabled(false);
    		return;
    	}
    	
    	// The reason is required only for type 2, and unlike the other fields it is not compared
    	// against "无".
    	if(!(reasonEdit.getText().toString().length()>0)&&type==2){
    		tipText.setText("请填写修改原因");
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
     * Bridges text edits to textCHanged; only afterTextChanged acts.
     */
    class IdCardTextWatcher implements TextWatcher{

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
