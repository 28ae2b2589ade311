/*
 * Runs the payment screen for one order: it validates the order with the payment service, shows
 * fees, and lets the user pay by Alipay QR code, WeChat QR code, bound-card quick pay with an SMS
 * code, or credit sale (赊销). onCreate reads the extras and sends the validation request. Each HTTP
 * call passes a location tag, and URLDownloadSuccess uses that tag to decide what to do with the
 * JSON reply. click and the card list store the chosen method in selectedPayChoice and the chosen
 * card in the card fields. The next-step button then starts the request for that method. Outcomes
 * reach the host app through DhCloudSdk.listener, using onResp for results and onCode for QR
 * strings.
 */
package com.wellavan.dhcloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.wellavan.dhcloud.Loan.StartOnlineLoanActivity;
import com.wellavan.dhcloud.utils.AppUtils;
import com.wellavan.dhcloud.utils.ClickGuard;
import com.wellavan.dhcloud.utils.CommonUtil;
import com.wellavan.dhcloud.utils.CustomDialog;
import com.wellavan.dhcloud.utils.HttpCallback;
import com.wellavan.dhcloud.utils.HttpUtil;
import com.wellavan.dhcloud.utils.LoadingDialog;
import com.wellavan.dhcloud.utils.Logger;
import com.wellavan.dhcloud.utils.ToastUtil;
import com.wellavan.dhcloud.utils.VerifyCodeDialog;

import app.adapter.CardListAdapter;
import app.model.DealerProfile;
import app.model.OrderFeeInfo;
import app.model.PaymentInfo;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要交钱界面
 */
public class WantToPayActivity extends Activity implements
		HttpCallback {
	// 表单提交参数
	private String appKey;
	private String dealerCode;
	private String orderId;
	/**
	 * Amount passed in by the caller (defaults to 10). The credit-sale request sends this value,
	 * while the QR and card requests send whatever is currently in amountEdit.
	 */
	private float payAmount;
	private String financeStatus;
	private String productId;
	private String cardId;
	private String verifyCode;//短信验证码
	/**
	 * Order number returned by fastPaySms. requestFastPay sends it as orderId, so a card payment
	 * is only possible after an SMS request has succeeded.
	 */
	private String smsOrderId;//短信订单号
	private String ygTotalFee;//费率
	private String showContents;//显示文字
	private String ygArrivalAmount;//到账
	private String ygGoodsAmount;//商品总金额
	private String ygJxsFee;//经销商费率
	private String ygKsfFee;
	// 控件
	private Button backButton;
	private RelativeLayout nextButtonLayout;
	private TextView tipText;
	private ProgressBar progressBar;
	private RelativeLayout quickPayLayout;
	private RadioButton alipayRadio;
	private RadioButton wechatRadio;
	private RadioButton quickPayRadio;
	private RadioButton advancePayRadio;
	private TextView alipayFeeText;
	private TextView wechatFeeText;
	private TextView quickFeeText;
	private TextView advanceFeeText;
	private TextView payeeText;
	private TextView accountsText;
	private TextView amountText;
	private EditText amountEdit;
	private EditText remarkEdit;
	private RelativeLayout cardLayout;

	// 变量
	private OrderFeeInfo qrPayInfo;
	private PaymentInfo payInfo;
	/**
	 * Chosen payment method: 0 none, 1 Alipay, 2 WeChat, 3 bound-card quick pay, 4 credit sale.
	 * refreshNextButton keeps the next-step button disabled while it is 0.
	 */
	private int selectedPayChoice;
	VerifyCodeDialog verifyCodeDialog;
	private String cardType;//借贷类型
	private String cardNum;//卡号
	/**
	 * Next-step accepts amounts in the range minAmount up to, but not including, maxAmount. For
	 * example 10 and 9999999.99 pass, while 9.99 and 10000000 are rejected.
	 */
	private float maxAmount = 10000000f;//最大金额限额
	private float minAmount = 10f;//最小金额限额

	/**
	 * Any value other than 0 hides the card layout when the value is 1, validates with
	 * validateAdvancePay instead of validatePayInfo, and leaves amountEdit untouched when a method
	 * is picked.
	 */
	private int payType;//外部传入的类型,0为订单支付
	/**
	 * Chooses which QR endpoint startPayByDealToken posts to. Set by the next-step branch just
	 * before that call.
	 */
	private int payMethod;//1-支付宝,2-微信
	private ListView cardListView;
	private ImageView closeButton;
	private boolean loanComplete = false;
	/**
	 * -1 until a card is tapped in the list. The quick-pay next step refuses to continue while it
	 * is negative.
	 */
	private int selectedCardIndex;
	CardListAdapter bindCardAdapter;// 绑卡列表适配器
	/**
	 * Each request method replaces this with a new dialog. Both HTTP callbacks dismiss whichever
	 * dialog was created last.
	 */
	LoadingDialog loadingDialog;


	/**
	 * Posts the deal token, typed amount, remark, order and dealer to the Alipay or WeChat
	 * endpoint, chosen by payMethod. The tag "Alipay" or "WeChat" tells URLDownloadSuccess which
	 * confirmation screen to open.
	 */
	private void startPayByDealToken(String dealToken) {// 支付宝和微信通过此接口(1-支付宝,2-微信)
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		// 拼接参数
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("dealToken", dealToken);
		Logger.i("DealToken===" + dealToken);
		params.addQueryStringParameter("payAmount", amountEdit.getText().toString());
		params.addQueryStringParameter("remark", remarkEdit.getText().toString());
		params.addQueryStringParameter("orderId", orderId);
		params.addQueryStringParameter("dealerCode", dealerCode);
		if (payMethod == 1) {
			Logger.i("params = " + params.getQueryStringParams());
			HttpUtil.post("https://payment.example/open/sdkpay" + "/payForAlipay",
					params, "Alipay", this);
		} else if (payMethod == 2) {
			Logger.i("params = " + params.getQueryStringParams());
			HttpUtil.post("https://payment.example/open/sdkpay" + "/payForWeChat",
					params, "WeChat", this);
		}
	}

	/**
	 * Final card payment step. It sends the chosen cardId, the SMS code Base64-encoded without
	 * line breaks, and the SMS order number from the earlier fastPaySms reply. Called only from
	 * the verification dialog's confirm button.
	 */
	private void requestFastPay() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("dealerCode", dealerCode);
		params.addQueryStringParameter("dealToken", payInfo.getDealToken());
		params.addQueryStringParameter("version", "1");
		params.addQueryStringParameter("payAmount", amountEdit.getText().toString());
		params.addQueryStringParameter("remark", remarkEdit.getText().toString());
		params.addQueryStringParameter("cardId", cardId);
		params.addQueryStringParameter("code", Base64.encodeToString(verifyCode.getBytes(), Base64.NO_WRAP));//verifyCode
		params.addQueryStringParameter("orderId",smsOrderId);
		Logger.i("params = " + params.getQueryStringParams());
		HttpUtil.post("https://payment.example".trim() + "/open/sdkpay/fastPay", params, "payForQuick", this);
	}

	/**
	 * Starts the credit-sale loan with the financeStatus picked from the first finance product.
	 * The reply, tagged onlineLoanH5URL, is handed to CommonUtil.jumpH5OnlineLoan.
	 */
	private void requestOnlineLoan() {//赊销一
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("appKey", this.appKey);
		params.addQueryStringParameter("dealerCode", this.dealerCode);
		params.addQueryStringParameter("dealToken", this.payInfo.getDealToken());
		params.addQueryStringParameter("financeStatus",this.financeStatus);
		params.addQueryStringParameter("orderId",this.orderId);
		params.addQueryStringParameter("amount", String.valueOf(this.payAmount));
		Logger.i("params = " + params.getQueryStringParams());
		HttpUtil.post("https://payment.example".trim() + "/open/sdkpay/loan/wangShangLoanWithSDK", params, "onlineLoanH5URL", this);
	}


	/**
	 * Lists finance products with a GET request. The AllFinance handler decides, from
	 * extra.complete, whether to open StartOnlineLoanActivity or go on to requestOnlineLoan.
	 */
	private void requestFinanceProducts() {//赊销二
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("appKey", this.appKey);
		params.addQueryStringParameter("dealerCode", this.dealerCode);
		Logger.i("params = " + params.getQueryStringParams());
		HttpUtil.get("https://payment.example".trim() + "/open/sdkpay/loan/listAllFinanceProduct", params, "AllFinance", this);
	}

	//获取支付信息
	private void requestPayInfo() {
		// Validates the order and fetches fees, payee and bound cards. Order payments (payType 0)
		// also send payAmount. Both endpoints reply with the tag PayInfo.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("appKey", appKey);
		params.addQueryStringParameter("dealerCode", dealerCode);
		params.addQueryStringParameter("orderId", orderId);
		if (payType == 0) {
			params.addQueryStringParameter("payAmount", payAmount+"");
			Logger.i("params = " + params.getQueryStringParams());
			HttpUtil.post("https://payment.example".trim() + "/open/sdkpay/validatePayInfo", params, "PayInfo", this);
		} else {
			Logger.i("params = " + params.getQueryStringParams());
			HttpUtil.post("https://payment.example".trim() + "/open/sdkpay/validateAdvancePay", params, "PayInfo", this);
		}
	}

	/**
	 * Asks the server to send an SMS code for the chosen card and amount. fromButton only changes
	 * the tag: the first request opens the code dialog, and a resend from that dialog restarts its
	 * countdown.
	 */
	private void requestFastPaySms(Boolean fromButton) {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("dealerCode", dealerCode);
		params.addQueryStringParameter("dealToken", payInfo.getDealToken());
		params.addQueryStringParameter("version", "1");
		params.addQueryStringParameter("cardId", cardId);
		params.addQueryStringParameter("cardType", cardType);
		params.addQueryStringParameter("payAmount", amountEdit.getText().toString());
		Logger.i("params = " + params.getQueryStringParams());
		if(fromButton){
			HttpUtil.post("https://payment.example".trim() + "/open/sdkpay/fastPaySms", params, "getSMSAgain", this);
		}else{
			HttpUtil.post("https://payment.example".trim() + "/open/sdkpay/fastPaySms", params, "getSMS", this);
		}
	}

	// 选择绑定的银行卡
	private void chooseBindCard() {
		// With at least one bound card it opens the card list. Otherwise it shows a CustomDialog
		// whose two buttons both just dismiss it. getmBindModels() must not be null here, because
		// size() is called on it.
		if (payInfo.getmBindModels().size() > 0) {
			showBindCardList();
			return;
		}
		CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(
				this);
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();// 显示对话框
	}

	// 处理绑定银行卡的布局，适配器
	private void showBindCardList() {
		// 初始化绑卡列表Dialog
		AlertDialog dialog = new AlertDialog.Builder(this,
				StringIds.dialogThemeId).create();
		// The dialog is shown before its window content is replaced. AlertDialog installs its own
		// layout when first shown, which would otherwise overwrite the content set below.
		dialog.show();
		// 取得Window对象
		Window window = dialog.getWindow();
		window.setContentView(LayoutIds.bindCardListLayoutId);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(LayoutIds.bindCardListLayoutId, null);
		// Replaces the content set just above with an inflated copy, so that findViewById below
		// can reach the list and close button in this view.
		dialog.getWindow().setContentView(layout);
		// 控件初始化
		cardListView = (ListView) layout
				.findViewById(ViewIds.cardListViewId);
		closeButton = (ImageView) layout
				.findViewById(ViewIds.closeButtonId);
		// 添加适配器
		bindCardAdapter = new CardListAdapter(this,
				payInfo.getmBindModels());
		Logger.i("rrrr=" + payInfo.getmBindModels().size());
		cardListView.setAdapter(bindCardAdapter);
		// 取得Window对象
		Window dialogWindow = dialog.getWindow();
		// 设置窗口位置
		dialogWindow.setGravity(Gravity.BOTTOM);
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// The sheet takes half the screen height and the full width, and sits at the bottom. For
		// example, a 1080x1920 display gives a 1080x960 window.
		lp.height = (int) (d.getHeight() * 0.5); // 高度
		lp.width = d.getWidth(); // 宽度
		dialogWindow.setAttributes(lp);
		// 绑定列表item点击事件
		cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Copies the tapped card's id, number and type into the fields that
				// requestFastPaySms and showEditDialog read later.
				cardId = payInfo.getmBindModels().get(position)
						.getCardId();// 获取点击的cardId
				cardNum = payInfo.getmBindModels().get(position)
						.getCardNum();// 获取点击的卡号
				cardType = payInfo.getmBindModels().get(position)
						.getCardType();// 获取点击的卡类型
				// For order payments the amount is replaced with the server's amount for that card
				// type: cardType "1" (debit) gets the debit amount, and any other type gets the
				// credit amount.
				if(payType == 0){
					//cardtype=1 借记卡
					if(cardType.equals("1")){//借记卡显示借记卡手续费
						amountEdit.setText(payInfo.getDebitPayAmount());
					}else{
						amountEdit.setText(payInfo.getCreditPayAmount());
					}
				}
				// Picking a card is what actually selects quick pay. Tapping the quick-pay row
				// alone only opens this chooser.
				selectedPayChoice = 3;//设置快捷支付
				alipayRadio.setBackgroundResource(DrawableIds.radioNormalBg);
				wechatRadio.setBackgroundResource(DrawableIds.radioNormalBg);
				quickPayRadio.setBackgroundResource(DrawableIds.radioSelectedBg);
				advancePayRadio.setBackgroundResource(DrawableIds.radioNormalBg);
				selectedCardIndex = position;
				refreshNextButton();
				dialog.dismiss();
			}
		});
		// 关闭按钮点击事件
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * The checks run in order, and the first failure wins. An empty amount is reported before an
	 * over-long remark (more than 20 characters), which is reported before a missing payment
	 * method. The button is enabled only when all three pass.
	 */
	private void refreshNextButton() {// 根据输入刷新下一步按钮状态
		if (amountEdit.getText().length() <= 0) {
			tipText.setText("金额不能为空");
			nextButtonLayout
					.setBackgroundResource(DrawableIds.nextButtonDisabledBg);
			nextButtonLayout.setEnabled(false);
		} else if (remarkEdit.getText().length() > 20) {
			tipText.setText("备注不能超过20个字");
			nextButtonLayout
					.setBackgroundResource(DrawableIds.nextButtonDisabledBg);
			nextButtonLayout.setEnabled(false);
		} else if (selectedPayChoice == 0) {
			tipText.setText("请选择支付方式");
			nextButtonLayout
					.setBackgroundResource(DrawableIds.nextButtonDisabledBg);
			nextButtonLayout.setEnabled(false);
		} else {
			tipText.setText("下一步");
			nextButtonLayout
					.setBackgroundResource(DrawableIds.nextButtonEnabledBg);
			nextButtonLayout.setEnabled(true);
		}
	}

	/**
	 * Any failed request reports code E006 to the host listener and closes the screen.
	 * loadingDialog is set here because every request method creates one before posting.
	 */
	@Override
	public void URLDownloadError(String location, String errorMsg) {
		progressBar.setVisibility(View.INVISIBLE);
		tipText.setVisibility(View.VISIBLE);
		loadingDialog.dismiss();
		PayResponse mPayResponse = new PayResponse();
		mPayResponse.code = "E006";
		mPayResponse.message = "网络连接异常!";
		Toast.makeText(getApplicationContext(), mPayResponse.message, Toast.LENGTH_SHORT).show();
		DhCloudSdk.listener.onResp(mPayResponse);
		finish();
	}

	/**
	 * Parses the reply and routes it by the tag given at request time. A reply with success false
	 * reports extra.statusCode and the server message, then closes the screen, for every tag. A
	 * JSONException is only printed, which leaves the screen open with the loading dialog already
	 * dismissed.
	 */
	@Override
	public void URLDownloadSuccess(ResponseInfo<String> responseInfo,
			final String location) {
		loadingDialog.dismiss();
		progressBar.setVisibility(View.INVISIBLE);
		tipText.setVisibility(View.VISIBLE);
		try {
			JSONObject object = new JSONObject(responseInfo.result);
			Logger.i("responseInfo" + responseInfo.result);
			boolean success = object.getBoolean("success");
			if (!success) {
				JSONObject extra = object.getJSONObject("extra");
				PayResponse mPayResponse = new PayResponse();
				mPayResponse.code = extra.getString("statusCode");
				mPayResponse.message = object.getString("message");
				Toast.makeText(getApplicationContext(), mPayResponse.message, Toast.LENGTH_SHORT).show();
				DhCloudSdk.listener.onResp(mPayResponse);
				finish();
				return;
			}
			if ("PayInfo".equals(location)) {
				// The PayInfo reply fills payInfo and the fee labels. Credit sale always shows a
				// rate of 0.
				JSONObject data = object.getJSONObject("data");
				payInfo.setJsonData(data);
				Logger.i(payInfo.toString());
				// 费率从后台直接拿
				alipayFeeText.setText("您需要支付手续费率:" + payInfo.getAlipayFeeAmount());
				wechatFeeText.setText("您需要支付手续费率:" + payInfo.getWeChatFeeAmount());
				quickFeeText.setText("您需要支付手续费率:" + payInfo.getQuickFeeAmount());
				advanceFeeText.setText("您需要支付手续费率:0");
				payeeText.setText(payInfo.getPayee());
				accountsText.setText(payInfo.getAccounts());
				amountText.setText("" + payAmount);
				// The amount is first set to payAmount. The click on quickPayLayout below then
				// selects Alipay, because click treats quickPayLayoutId like alipayRadioId, and
				// for payType 0 it overwrites the amount with the Alipay amount.
				amountEdit.setText(String.valueOf(payAmount));
				//默认选中支付宝
				click(quickPayLayout);
			} else if (location.equals("Alipay")) {
				// 支付宝二维码在此，进行下步操作；weichat跟随操作
				qrPayInfo = new OrderFeeInfo();
				// Reads the QR and fee details into OrderFeeInfo and forwards them, with payee and
				// account, to AlipaySureActivity. The QR string is also passed to the host through
				// onCode with code "1" before this screen finishes.
				JSONObject data = object.getJSONObject("data");
				qrPayInfo.setJsonData(data);
				String command = qrPayInfo.getTwoDimensionCode();
				String overDue = qrPayInfo.getOverdueDate();
				String showContents = qrPayInfo.getShowContents();
				String ygJxsFee = qrPayInfo.getYgJxsFee();
				String ygKsfFee = qrPayInfo.getYgKsfFee();
				String ygArrivalAmount = qrPayInfo.getYgArrivalAmount();
				String arrivalType = qrPayInfo.getArrivalType();
				String ygTotalFee = qrPayInfo.getYgTotalFee();
				String ygGoodsAmount = qrPayInfo.getYgGoodsAmount();
				String customerFullName = qrPayInfo.getDealerFullName();
				String customerCode = qrPayInfo.getDealerCode();
				Intent intent = new Intent(WantToPayActivity.this,
						AlipaySureActivity.class);
				intent.putExtra("picture", command);
				intent.putExtra("time_long", overDue);
				intent.putExtra("showContents", showContents);
				intent.putExtra("alipayRate", payInfo.getAlipayFeeAmount());
				intent.putExtra("ygJxsFee", ygJxsFee);
				intent.putExtra("ygKsfFee", ygKsfFee);
				intent.putExtra("ygArrivalAmount", ygArrivalAmount);
				intent.putExtra("payAmount", amountEdit.getText().toString());
				intent.putExtra("arrivalType", arrivalType);
				intent.putExtra("ygTotalFee", ygTotalFee);
				intent.putExtra("ygGoodsAmount", ygGoodsAmount);
				intent.putExtra("cardName", payInfo.getPayee());
				intent.putExtra("cardNum", payInfo.getAccounts());
				intent.putExtra("customerFullName", customerFullName);
				intent.putExtra("customerCode", customerCode);
				CodeInfo mCodeInfo = new CodeInfo();
				mCodeInfo.code = "1";
				mCodeInfo.value = qrPayInfo.getTwoDimensionCode();
				DhCloudSdk.listener.onCode(mCodeInfo);
				startActivity(intent);
				finish();
				return;
			} else if (location.equals("WeChat")) {
				// Same flow as Alipay, but opens WeChatSureActivity and reports the QR string
				// through onCode with code "2". The rate extra is keyed weChatRate instead of
				// alipayRate.
				qrPayInfo = new OrderFeeInfo();
				JSONObject data = object.getJSONObject("data");
				qrPayInfo.setJsonData(data);
				String scan = qrPayInfo.getTwoDimensionCode();
				String overDue = qrPayInfo.getOverdueDate();
				String showContents = qrPayInfo.getShowContents();
				String ygJxsFee = qrPayInfo.getYgJxsFee();
				String ygKsfFee = qrPayInfo.getYgKsfFee();
				String ygArrivalAmount = qrPayInfo.getYgArrivalAmount();
				String arrivalType = qrPayInfo.getArrivalType();
				String ygTotalFee = qrPayInfo.getYgTotalFee();
				String ygGoodsAmount = qrPayInfo.getYgGoodsAmount();
				String customerFullName = qrPayInfo.getDealerFullName();
				String customerCode = qrPayInfo.getDealerCode();
				Logger.i("scan==" + scan);
				Intent intent = new Intent(WantToPayActivity.this,
						WeChatSureActivity.class);
				intent.putExtra("picture", scan);
				intent.putExtra("weChatRate", payInfo.getWeChatFeeAmount());
				intent.putExtra("showContents", showContents);
				intent.putExtra("payAmount", amountEdit.getText().toString());
				intent.putExtra("time_long", overDue);
				intent.putExtra("ygJxsFee", ygJxsFee);
				intent.putExtra("ygKsfFee", ygKsfFee);
				intent.putExtra("ygArrivalAmount", ygArrivalAmount);
				intent.putExtra("arrivalType", arrivalType);
				intent.putExtra("ygTotalFee", ygTotalFee);
				intent.putExtra("ygGoodsAmount", ygGoodsAmount);
				intent.putExtra("cardName", payInfo.getPayee());
				intent.putExtra("cardNum", payInfo.getAccounts());
				intent.putExtra("customerFullName", customerFullName);
				intent.putExtra("customerCode", customerCode);
				CodeInfo mCodeInfo = new CodeInfo();
				mCodeInfo.code = "2";
				mCodeInfo.value = qrPayInfo.getTwoDimensionCode();
				DhCloudSdk.listener.onCode(mCodeInfo);
				startActivity(intent);
				finish();
				return;
			} else if (location.equals("payForQuick")) {//快捷支付，网银支付
				// finish() only schedules the close, so the server message toast and the E000
				// result to the listener still run afterwards.
				finish();
				ToastUtil.showToast(WantToPayActivity.this,object.getString("message"));
				PayResponse mPayResponse = new PayResponse();
				mPayResponse.code = "E000";
				mPayResponse.message = "网银交易成功!";
				DhCloudSdk.listener.onResp(mPayResponse);
			} else if(location.equals("payForOnlinePay")){//预赊销
				JSONObject dataJson = object.getJSONObject("data");
				DealerProfile profile = new DealerProfile();
				profile.setJsonData(dataJson);
				AppUtils.isEmpty(profile.getNoComplete());
				return;
			} else if(location.equals("onlineLoanH5URL")){//新赊销
				// The reply's QR code, overdue date, source amount and loan order id go to the H5
				// loan page. The local orderId shadows the field, so the stored order id is
				// unchanged.
				JSONObject dataJson = object.getJSONObject("data");
				if(dataJson!=null){
					String qrcode = dataJson.getString("twoDimensionCode");
					String remark = dataJson.getString("overdueDate");
					String amount = dataJson.getString("srcAmount");
					String orderId = dataJson.getString("orderId");
					Logger.i("qrcode :" + qrcode);
					CommonUtil.jumpH5OnlineLoan(WantToPayActivity.this,qrcode,amount,remark,orderId);
					return;
				}
			} else if(location.equals("getSMS")){//获取快捷支付验证码
				JSONObject dataJson = object.getJSONObject("data");
				// Stores the SMS order number and fee breakdown in fields. showEditDialog reads
				// the fee fields and requestFastPay reads the order number, then the code dialog
				// opens.
				smsOrderId = dataJson.getString("orderId");
				ygTotalFee = dataJson.getString("ygTotalFee");
				showContents = dataJson.getString("showContents");
				ygArrivalAmount = dataJson.getString("ygArrivalAmount");
				ygGoodsAmount = dataJson.getString("ygGoodsAmount");
				ygJxsFee = dataJson.getString("ygJxsFee");
				ygKsfFee = dataJson.getString("ygKsfFee");
				showEditDialog();
				return;
			} else if(location.equals("getSMSAgain")){
				JSONObject dataJson = object.getJSONObject("data");
				// A resend refreshes the same fields, because the server issues a new SMS order
				// number, and restarts the countdown on the dialog that is already open.
				smsOrderId = dataJson.getString("orderId");
				ygTotalFee = dataJson.getString("ygTotalFee");
				showContents = dataJson.getString("showContents");
				ygArrivalAmount = dataJson.getString("ygArrivalAmount");
				ygGoodsAmount = dataJson.getString("ygGoodsAmount");
				ygJxsFee = dataJson.getString("ygJxsFee");
				ygKsfFee = dataJson.getString("ygKsfFee");
				verifyCodeDialog.startTime();
				return;
			}else if(location.equals("AllFinance")){
				// financeStatus is cleared first. If extra.complete is false, the user is sent to
				// StartOnlineLoanActivity with appKey and dealerCode. If it is true, only the
				// first product in data is used, and its financeStatus and productId feed
				// requestOnlineLoan. A reply without "complete" does nothing.
				JSONObject extra = object.getJSONObject("extra");
				if (extra.has("complete")) {
					Logger.i("complete :" + extra.getBoolean("complete"));
					loanComplete = extra.getBoolean("complete");
					financeStatus = "";
					if(!loanComplete){
						Intent i = new Intent(this,StartOnlineLoanActivity.class);
						i.putExtra("appKey",this.appKey);
						i.putExtra("dealerCode",this.dealerCode);
						startActivity(i);
					}else{
						JSONArray array = object.getJSONArray("data");
						if(!Objects.isNull(array) && (array!=null && array.length()>0)){
							JSONObject jsonObject = array.getJSONObject(0);
							if(jsonObject != null) {
								this.financeStatus = jsonObject.getString("financeStatus");
								this.productId = jsonObject.getString("productId");
								requestOnlineLoan();
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	// 布局中有快捷支付和支付宝和微信支付的跳转
	public void click(View v) {//支付方式选择及下一步
		// Shared handler for layout clicks and for the PayInfo reply. It returns early while
		// payInfo is null. Selection branches set selectedPayChoice and the radio backgrounds,
		// while the next-step branch starts the request for the stored choice.
		Logger.i("click");
		if (payInfo == null) {
			return;
		}
		// quickPayLayoutId is handled here as an Alipay selection, not as card quick pay.
		if (v.getId() == ViewIds.quickPayLayoutId
				|| v.getId() == ViewIds.alipayRadioId) {
			if (payType == 0) {
				amountEdit.setText(payInfo.getAlipayPayAmount());
			}
			selectedPayChoice = 1;
			alipayRadio.setBackgroundResource(DrawableIds.radioSelectedBg);
			wechatRadio.setBackgroundResource(DrawableIds.radioNormalBg);
			quickPayRadio.setBackgroundResource(DrawableIds.radioNormalBg);
			advancePayRadio.setBackgroundResource(DrawableIds.radioNormalBg);
			refreshNextButton();
		} else if (v.getId() == ViewIds.wechatRadioId
				|| v.getId() == ViewIds.wechatLayoutId) {
			if (payType == 0) {
				amountEdit.setText(payInfo.getWeChatPayAmount());
			}
			selectedPayChoice = 2;
			alipayRadio.setBackgroundResource(DrawableIds.radioNormalBg);
			wechatRadio.setBackgroundResource(DrawableIds.radioSelectedBg);
			quickPayRadio.setBackgroundResource(DrawableIds.radioNormalBg);
			advancePayRadio.setBackgroundResource(DrawableIds.radioNormalBg);
			refreshNextButton();
		}else if (v.getId() == ViewIds.advanceRadioId
				|| v.getId() == ViewIds.advanceLayoutId) {
			if (payType == 0) {
				amountEdit.setText(String.valueOf(payAmount));
			}
			selectedPayChoice = 4;
			alipayRadio.setBackgroundResource(DrawableIds.radioNormalBg);
			wechatRadio.setBackgroundResource(DrawableIds.radioNormalBg);
			quickPayRadio.setBackgroundResource(DrawableIds.radioNormalBg);
			advancePayRadio.setBackgroundResource(DrawableIds.radioSelectedBg);
			refreshNextButton();
		} else if (v.getId() == ViewIds.quickPayRadioId
				|| v.getId() == ViewIds.quickLayoutId) {
			// Card quick pay is only selected once a card is tapped in the list, which sets
			// selectedPayChoice to 3.
			chooseBindCard();
		} else if (v.getId() == ViewIds.nextButtonLayoutId) {
			// Ignores rapid repeat taps, so a double tap cannot send the same payment request
			// twice.
			if (ClickGuard.isFastDoubleClick()) {
				return;
			}
			if (selectedPayChoice == 1) {//支付宝
				payMethod = 1;
				// parseDouble throws on empty text. Here that relies on refreshNextButton keeping
				// the button disabled while amountEdit is empty. Example: "9.5" is below
				// minAmount, so the tip reads "金额最少为10.0元", because the float prints as 10.0.
				if(Double.parseDouble(amountEdit.getText().toString())>=minAmount){
					if(Double.parseDouble(amountEdit.getText().toString())<maxAmount){
						progressBar.setVisibility(View.VISIBLE);
						tipText.setVisibility(View.INVISIBLE);
						startPayByDealToken(payInfo.getDealToken());
					}else {
						tipText.setText("金额超限");
					}
				}else {
					tipText.setText("金额最少为"+minAmount+"元");
					nextButtonLayout.setBackgroundResource(DrawableIds.nextButtonDisabledBg);
					alipayRadio.setBackgroundResource(DrawableIds.radioSelectedBg);
					wechatRadio.setBackgroundResource(DrawableIds.radioNormalBg);
					quickPayRadio.setBackgroundResource(DrawableIds.radioNormalBg);
					advancePayRadio.setBackgroundResource(DrawableIds.radioNormalBg);
				}
			} else if (selectedPayChoice == 2) {//微信
				payMethod = 2;
				if(Double.parseDouble(amountEdit.getText().toString())>=minAmount){
					if(Double.parseDouble(amountEdit.getText().toString())<maxAmount){
						progressBar.setVisibility(View.VISIBLE);
						tipText.setVisibility(View.INVISIBLE);
						startPayByDealToken(payInfo.getDealToken());
					}else {
						tipText.setText("金额超限");
					}
				}else {
					tipText.setText("金额最少为"+minAmount+"元");
					nextButtonLayout.setBackgroundResource(DrawableIds.nextButtonDisabledBg);
					alipayRadio.setBackgroundResource(DrawableIds.radioNormalBg);
					wechatRadio.setBackgroundResource(DrawableIds.radioSelectedBg);
					quickPayRadio.setBackgroundResource(DrawableIds.radioNormalBg);
					advancePayRadio.setBackgroundResource(DrawableIds.radioNormalBg);
				}
			} else if (selectedPayChoice == 3) {//借记卡（快捷３）
				// Only the card branch checks for empty text explicitly. It then also needs a card
				// to have been chosen before the SMS request is sent.
				if (!amountEdit.getText().toString().equals("")) {
					if(Double.parseDouble(amountEdit.getText().toString())>=minAmount){
						if(Double.parseDouble(amountEdit.getText().toString())<maxAmount){
							if (selectedCardIndex < 0) {
								tipText.setText("请选择银行卡");
								return;
							} else {
								//发送验证码
								progressBar.setVisibility(View.VISIBLE);
								tipText.setVisibility(View.INVISIBLE);
								requestFastPaySms(false);
							}
						}else {
							tipText.setText("金额超限");
						}
					}else {
						tipText.setText("金额最少为"+minAmount+"元");
						nextButtonLayout.setBackgroundResource(DrawableIds.nextButtonDisabledBg);
						alipayRadio.setBackgroundResource(DrawableIds.radioNormalBg);
						wechatRadio.setBackgroundResource(DrawableIds.radioNormalBg);
						quickPayRadio.setBackgroundResource(DrawableIds.radioSelectedBg);
						advancePayRadio.setBackgroundResource(DrawableIds.radioNormalBg);
					}
				}
			} else if (selectedPayChoice == 4) {//赊销
				// Credit sale uses the same range check but then lists finance products. Note that
				// the loan request later sends the payAmount field, not this typed amount.
				if(Double.parseDouble(amountEdit.getText().toString())>=minAmount){
					if(Double.parseDouble(amountEdit.getText().toString())<maxAmount){
						progressBar.setVisibility(View.VISIBLE);
						tipText.setVisibility(View.INVISIBLE);
						requestFinanceProducts();
					}else {
						tipText.setText("金额超限");
					}
				}else {
					tipText.setText("金额最少为"+minAmount+"元");
					nextButtonLayout.setBackgroundResource(DrawableIds.nextButtonDisabledBg);
					alipayRadio.setBackgroundResource(DrawableIds.radioNormalBg);
					wechatRadio.setBackgroundResource(DrawableIds.radioNormalBg);
					quickPayRadio.setBackgroundResource(DrawableIds.radioNormalBg);
					advancePayRadio.setBackgroundResource(DrawableIds.radioSelectedBg);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏掉title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must be called before setContentView, or the platform throws.
		setContentView(LayoutIds.wantToPayLayoutId);
		// 初始化控件
		backButton = (Button) findViewById(ViewIds.finishButtonRefId);
		nextButtonLayout = (RelativeLayout) findViewById(ViewIds.nextButtonLayoutId);
		quickPayLayout = (RelativeLayout) findViewById(ViewIds.quickPayLayoutId);
		alipayRadio = (RadioButton) findViewById(ViewIds.alipayRadioId);
		wechatRadio = (RadioButton) findViewById(ViewIds.wechatRadioId);
		quickPayRadio = (RadioButton) findViewById(ViewIds.quickPayRadioId);
		advancePayRadio = (RadioButton) findViewById(ViewIds.advanceRadioId);
		tipText = (TextView) findViewById(ViewIds.tipTextId);
		progressBar = (ProgressBar) findViewById(ViewIds.progressBarId);
		alipayFeeText = (TextView) findViewById(ViewIds.alipayFeeTextId);
		wechatFeeText = (TextView) findViewById(ViewIds.wechatFeeTextId);
		quickFeeText = (TextView) findViewById(ViewIds.quickFeeTextId);
		advanceFeeText = (TextView) findViewById(ViewIds.advanceFeeTextId);
		payeeText = (TextView) findViewById(ViewIds.payeeTextId);
		accountsText = (TextView) findViewById(ViewIds.accountsTextId);
		amountText = (TextView) findViewById(ViewIds.amountTextId);
		cardLayout = (RelativeLayout) findViewById(ViewIds.cardLayoutId);
		amountEdit = (EditText) findViewById(ViewIds.amountEditId);
		remarkEdit = (EditText) findViewById(ViewIds.remarkEditId);
		// 获取外部传递的参数
		Intent mIntent = getIntent();
		appKey = mIntent.getStringExtra("appKey");
		dealerCode = mIntent.getStringExtra("dealerCode");
		orderId = mIntent.getStringExtra("orderId");
		// Extras supply the credentials, order and amount. A missing payAmount becomes 10, and a
		// missing type becomes 0 (order payment).
		payAmount = mIntent.getFloatExtra("payAmount", 10f);//默认是１０
		payType = mIntent.getIntExtra("type", 0);
		Logger.i(appKey + "," + dealerCode + "," + orderId + ","
				+ payAmount+","+payType);
		if(payType==1){
			cardLayout.setVisibility(View.GONE);
		}
		// The request is asynchronous. payInfo is created just after it, and the PayInfo handler
		// fills that instance through setJsonData.
		requestPayInfo();
		selectedCardIndex = -1;
		payInfo = new PaymentInfo();// 初始化payInfo
		// 初始化
		amountEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		// This call replaces the phone input type set just above, leaving a decimal number
		// keyboard.
		amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// Both fields share the watcher type, so editing either one re-runs the button checks.
		amountEdit.addTextChangedListener(new PayInputWatcher());
		remarkEdit.addTextChangedListener(new PayInputWatcher());
		progressBar.setVisibility(View.INVISIBLE);
		tipText.setVisibility(View.VISIBLE);
		// 设置监听
		backButton.setOnClickListener(new View.OnClickListener() {//返回按钮
			@Override
			public void onClick(View v) {
				WantToPayActivity.this.finish();
			}
		});
		// Starts in the same disabled state that refreshNextButton gives an empty amount.
		tipText.setText("金额不能为空");
		nextButtonLayout
				.setBackgroundResource(DrawableIds.nextButtonDisabledBg);
		nextButtonLayout.setEnabled(false);
		// 对于金额输入框进行金额格式限制，小数后只能两位，以0开头只能输入小数点
		amountEdit.addTextChangedListener(new TextWatcher() {
			// Keeps at most two decimals ("12.345" becomes "12.34"), turns a leading "." into
			// "0.", and cuts "05" to "0". Each setText re-enters this watcher, which stops once
			// the text passes these checks.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString()
								.subSequence(0,
										s.toString().indexOf(".") + 3);
						amountEdit.setText(s);
						amountEdit.setSelection(s.length());
					}
				}
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					amountEdit.setText(s);
					amountEdit.setSelection(2);
				}

				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						amountEdit.setText(s.subSequence(0, 1));
						amountEdit.setSelection(1);
						return;
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
	}


	/**
	 * Fills the verification dialog with payee, account, card number, typed amount and the fee
	 * fields saved from the getSMS reply, then starts its resend countdown.
	 */
	public void showEditDialog() {
		verifyCodeDialog = new VerifyCodeDialog(WantToPayActivity.this, StringIds.dialogThemeId, dialogClickListener);
			verifyCodeDialog.setMessage(payInfo.getPayee(),payInfo.getAccounts(),cardNum,amountEdit.getText().toString(),
					ygTotalFee,showContents,ygArrivalAmount,ygGoodsAmount,ygJxsFee,ygKsfFee);//向verifyCodeDialog赋值
			verifyCodeDialog.show();
			verifyCodeDialog.startTime();
	}

	/**
	 * Confirm reads the typed code and sends the final card payment. Close only dismisses the
	 * dialog. Resend requests a new SMS code with fromButton set to true.
	 */
	private View.OnClickListener dialogClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if (v.getId() == ViewIds.confirmButtonId) {
				verifyCode = verifyCodeDialog.codeInput.getText().toString().trim();
				requestFastPay();
				verifyCodeDialog.dismiss();
			} else if (v.getId() == ViewIds.closeImageId) {
				verifyCodeDialog.dismiss();
			} else if(v.getId() == ViewIds.resendButtonId){
				requestFastPaySms(true);
			}
		}
	};

	// 输入变化时刷新下一步按钮状态
	class PayInputWatcher implements TextWatcher {

		/**
		 * Called after each edit of the amount or remark, so the next-step button always reflects
		 * the current input.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			refreshNextButton();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
}
