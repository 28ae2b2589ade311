/*
 * Builds the user's account page and routes its taps, mostly to H5ContentActivity with a route
 * appended to AppUtils.getServerUrl(). initData reads the mobile number and the "supplier_info"
 * argument, and initView binds the views and shows or hides the tenant row from that supplier.
 * Each onResume asks the hosting MainActivity for score, sign-in state, gift card and
 * certification state, and sends the order-count requests itself. The public refresh and set
 * methods then update badges, icons and visibility from whatever data a caller passes in. Every
 * cast of getActivity() to MainActivity assumes the fragment is hosted by that activity.
 */
package com.wellavan.dhcloud.module.main.fragment;

import app.network.JsonRequestManager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.viewmodel.CreationExtras;

import app.http.request.CountDmsOrderRequest;
import app.http.request.CountOrderRequest;
import app.util.AppUtils;
import app.view.ScriptRunner;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.base.BaseFragment;
import com.wellavan.dhcloud.common.view.MessageDialog;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.SelectSupplierActivity;
import com.wellavan.dhcloud.module.login.bean.MenuInfo;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloud.module.mine.AboutUsActivity;
import com.wellavan.dhcloud.module.mine.SettingListActivity;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCertificationResponse;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCountDmsOrderResponse;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCountOrderResponse;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpMyscoreInfo;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpPersonCertiResponse;

/**
 * 我
 *
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

	private RelativeLayout addressLayout;
	private LinearLayout signLayout;
	private RelativeLayout voucherLayout;
	private RelativeLayout giftCardLayout;
	private RelativeLayout aboutUsLayout;
	private RelativeLayout companyCertLayout;
	private RelativeLayout personCertLayout;
	private TextView mobileText;
	private TextView qiandaoText;
	private TextView scoreText;
	private ImageView companyCertIcon;
	private ImageView personCertIcon;
	private ImageView settingIcon;
	private String mobile;
	private TextView waitSignCount;
	/**
	 * Read from the arguments at start, replaced by selectNewSupplier, and handed to
	 * SelectSupplierActivity when the user switches supplier.
	 */
	private SelectedSupplier selectedSupplier;
	private LinearLayout tenantLayout;
	private TextView tenantNameText;
	/**
	 * Held in fields so the anonymous button listeners can dismiss the same dialog instance they
	 * were created with.
	 */
	private MessageDialog logoutDialog;
	private MessageDialog switchSupplierDialog;
	private TextView logoutText;
	/**
	 * refreshCount keeps exactly one of this panel and dmsOrderPanel visible, and reqCountOrder
	 * sends a request only for whichever panel is visible.
	 */
	private RelativeLayout orderPanel;
	private TextView viewOrdersText;
	private LinearLayout pendingConfirmLayout;
	private TextView pendingConfirmCount;
	private LinearLayout pendingDeliverLayout;
	private TextView pendingDeliverCount;
	private LinearLayout signedOrderLayout;
	private TextView signedOrderCount;
	
	private RelativeLayout dmsOrderPanel;
	private TextView viewDmsOrdersText;
	private LinearLayout dmsPendingConfirmLayout;
	private TextView dmsPendingConfirmCount;
	private LinearLayout dmsPendingDeliverLayout;
	private TextView dmsPendingDeliverCount;
	private LinearLayout dmsPendingSignLayout;
	private TextView dmsPendingSignCount;

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_mine;
	}

	@Override
	protected void initData() {
		mobile = AppUtils.getMobile();
		// getArguments() must be non-null here; a missing "supplier_info" value only leaves
		// selectedSupplier null, which updateTenantView then treats as nothing to show.
		selectedSupplier = (SelectedSupplier) getArguments().getSerializable("supplier_info");
	}

	@Override
	public void initView() {

		addressLayout = (RelativeLayout) rootView.findViewById(R.id.address_layout);
		addressLayout.setOnClickListener(this);
		signLayout = (LinearLayout) rootView.findViewById(R.id.sign_layout);
		signLayout.setOnClickListener(this);
		voucherLayout = (RelativeLayout) rootView.findViewById(R.id.voucher_layout);
		voucherLayout.setOnClickListener(this);
		giftCardLayout = (RelativeLayout) rootView.findViewById(R.id.giftcard_layout);
		giftCardLayout.setOnClickListener(this);
		aboutUsLayout = (RelativeLayout) rootView.findViewById(R.id.aboutus_layout);
		aboutUsLayout.setOnClickListener(this);
		companyCertLayout = (RelativeLayout) rootView.findViewById(R.id.companycert_layout);
		companyCertLayout.setOnClickListener(this);
		personCertLayout = (RelativeLayout) rootView.findViewById(R.id.percert_layout);
		personCertLayout.setOnClickListener(this);
		companyCertIcon = (ImageView) rootView.findViewById(R.id.company_cert_icon);
		personCertIcon = (ImageView) rootView.findViewById(R.id.percert_icon);

		mobileText = (TextView) rootView.findViewById(R.id.mobileno);
		mobileText.setText(mobile);

		mobileText = (TextView) rootView.findViewById(R.id.mobileno);
		mobileText.setText(mobile);

		qiandaoText = (TextView) rootView.findViewById(R.id.qiandao);
		qiandaoText.setOnClickListener(this);

		scoreText = (TextView) rootView.findViewById(R.id.score);
		scoreText.setOnClickListener(this);

		settingIcon = (ImageView) rootView.findViewById(R.id.setting_icon);
		settingIcon.setOnClickListener(this);
		tenantLayout = (LinearLayout) rootView.findViewById(R.id.tenant_layout);
		tenantLayout.setOnClickListener(this);
		tenantNameText = (TextView) rootView.findViewById(R.id.tenant_name);
		// Runs after tenantNameText is bound because updateTenantView does nothing while that view
		// is still null.
		updateTenantView();
		orderPanel = (RelativeLayout)rootView.findViewById(R.id.order_panel);
		viewOrdersText = (TextView)rootView.findViewById(R.id.view_orders_text);
		viewOrdersText.setOnClickListener(this);
		pendingConfirmLayout = (LinearLayout)rootView.findViewById(R.id.pendding_confirm_layout);
		pendingConfirmLayout.setOnClickListener(this);
		pendingConfirmCount = (TextView)rootView.findViewById(R.id.pendding_confirm_count);
		pendingDeliverLayout = (LinearLayout)rootView.findViewById(R.id.pendding_deliver_layout);
		pendingDeliverLayout.setOnClickListener(this);
		pendingDeliverCount = (TextView)rootView.findViewById(R.id.pendding_deliver_count);
		signedOrderLayout = (LinearLayout)rootView.findViewById(R.id.signed_order_layout);
		signedOrderLayout.setOnClickListener(this);
		signedOrderCount = (TextView)rootView.findViewById(R.id.signed_order_count);
		
		dmsOrderPanel = (RelativeLayout)rootView.findViewById(R.id.dms_order_panel);
		viewDmsOrdersText = (TextView)rootView.findViewById(R.id.view_dms_orders_text);
		viewDmsOrdersText.setOnClickListener(this);
		dmsPendingConfirmLayout = (LinearLayout)rootView.findViewById(R.id.pendding_dms_confirm_layout);
		dmsPendingConfirmLayout.setOnClickListener(this);
		dmsPendingConfirmCount = (TextView)rootView.findViewById(R.id.pendding_dms_confirm_count);
		dmsPendingDeliverLayout = (LinearLayout)rootView.findViewById(R.id.pendding_dms_deliver_layout);
		dmsPendingDeliverLayout.setOnClickListener(this);
		dmsPendingDeliverCount = (TextView)rootView.findViewById(R.id.pendding_dms_deliver_count);
		dmsPendingSignLayout = (LinearLayout)rootView.findViewById(R.id.pendding_dms_sign_layout);
		dmsPendingSignLayout.setOnClickListener(this);
		dmsPendingSignCount = (TextView)rootView.findViewById(R.id.pendding_dms_sign_count);
		
		waitSignCount = (TextView)rootView.findViewById(R.id.wait_sign_count);
		logoutText = (TextView)rootView.findViewById(R.id.logout_text);
		logoutText.setOnClickListener(this);
	}
	
	/**
	 * multipleTenant "1" shows the tenant row with the tenant name; any other value, including
	 * null, hides it; a null supplier or unbound view leaves the row as it was.
	 */
	private void updateTenantView() {
		if (selectedSupplier != null && tenantNameText != null) {
			if ("1".equals(selectedSupplier.getMultipleTenant())) {
				tenantLayout.setVisibility(View.VISIBLE);
				tenantNameText.setText(selectedSupplier.getTenantName());
			} else {
				tenantLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returning the empty instance means ViewModel factories that use this fragment as owner
	 * receive no application, arguments or saved-state entries in their extras.
	 */
	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return CreationExtras.Empty.INSTANCE;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Most H5 cases share one pattern: server URL plus a "/h5fw/#/_react_/..." route with
		// isFromApp=1, then the translate_in/translate_out slide. The DMS order entries below open
		// the same routes as the plain order entries.
		switch (v.getId()) {
		case R.id.address_layout:
			intent = new Intent(getActivity(), H5ContentActivity.class);
			intent.putExtra("url", AppUtils.getServerUrl() + "/h5fw/#/_react_/address?isFromApp=1");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			break;
		case R.id.sign_layout:
			intent = new Intent(getActivity(), H5ContentActivity.class);
			intent.putExtra("url", AppUtils.getServerUrl() + "/h5fw/#/_react_/toSign?isFromApp=1");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			break;
		case R.id.giftcard_layout:
			intent = new Intent(getActivity(), H5ContentActivity.class);
			intent.putExtra("url", AppUtils.getServerUrl() + "/h5fw/#/_react_/giftCardDetail?isFromApp=1");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			break;
		case R.id.voucher_layout:
			intent = new Intent(getActivity(), H5ContentActivity.class);
			intent.putExtra("url", AppUtils.getServerUrl() + "/h5fw/#/_react_/voucher?isFromApp=1");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			break;
		case R.id.aboutus_layout:
			intent = new Intent(getActivity(), AboutUsActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			break;
		case R.id.companycert_layout:
			// The MenuInfo comes from the tag stored by setCompanycertShow; if no tag was stored,
			// the null ends up in gotoCertification's catch, so nothing opens.
			gotoCertification((MenuInfo)companyCertLayout.getTag());
			break;
		case R.id.percert_layout:
			gotoCertification((MenuInfo)personCertLayout.getTag());
			break;
		case R.id.qiandao:
			((MainActivity) getActivity()).toQinadao();
			break;
		case R.id.score:
			// the content description holds the redirect target set in refreshScore
			CharSequence description = scoreText.getContentDescription();
			String url = description == null ? "" : description.toString();
			// A "script:" target is not opened as a page; ScriptRunner extracts the command and
			// runs it against the activity instead.
			if (!TextUtils.isEmpty(url) && url.startsWith("script:")) {
				String jsCommand = ScriptRunner.getCommandScript(url);
				ScriptRunner.callFunction(getActivity(), jsCommand, null);
			} else {
				intent = new Intent(getActivity(), H5ContentActivity.class);
				if (!TextUtils.isEmpty(url)) {
					if (!url.startsWith("http")) {
						url = AppUtils.getServerUrl() + url;
					}
					intent.putExtra("url", url);
				} else {
					// With no redirect target stored, the default integral page is opened.
					intent.putExtra("url", AppUtils.getServerUrl() + "/h5fw/#/_react_/integral?isFromApp=1");
				}
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			}
			break;
		case R.id.setting_icon:
			intent = new Intent(getActivity(), SettingListActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			break;
		case R.id.tenant_layout:
			showSwitchSupplierDialog();
			break;
		case R.id.logout_text:
			showLogoutDialog();
			break;
		case R.id.view_orders_text:
			intent = new Intent(getActivity(), H5ContentActivity.class);
			intent.putExtra("url", AppUtils.getServerUrl() + "/h5fw/#/_react_/order?isFromApp=1");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			break;
		case R.id.pendding_confirm_layout:
			intent = new Intent(getActivity(), H5ContentActivity.class);
			intent.putExtra("url", AppUtils.getServerUrl() + "/h5fw/#/_react_/order/1?isFromApp=1");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			break;
		case R.id.pendding_deliver_layout:
			intent = new Intent(getActivity(), H5ContentActivity.class);
			intent.putExtra("url", AppUtils.getServerUrl() + "/h5fw/#/_react_/order/2?isFromApp=1");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			break;
		case R.id.signed_order_layout:
			intent = new Intent(getActivity(), H5ContentActivity.class);
			intent.putExtra("url", AppUtils.getServerUrl() + "/h5fw/#/_react_/order/3?isFromApp=1");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			break;
			
		case R.id.view_dms_orders_text:
			intent = new Intent(getActivity(), H5ContentActivity.class);
			intent.putExtra("url", AppUtils.getServerUrl() + "/h5fw/#/_react_/order?isFromApp=1");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			break;
		case R.id.pendding_dms_confirm_layout:
			intent = new Intent(getActivity(), H5ContentActivity.class);
			intent.putExtra("url", AppUtils.getServerUrl() + "/h5fw/#/_react_/order/1?isFromApp=1");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			break;
		case R.id.pendding_dms_deliver_layout:
			intent = new Intent(getActivity(), H5ContentActivity.class);
			intent.putExtra("url", AppUtils.getServerUrl() + "/h5fw/#/_react_/order/2?isFromApp=1");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			break;
		case R.id.pendding_dms_sign_layout:
			intent = new Intent(getActivity(), H5ContentActivity.class);
			intent.putExtra("url", AppUtils.getServerUrl() + "/h5fw/#/_react_/order/3?isFromApp=1");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			break;
		default:
			break;
		}

	}

	/**
	 * Confirming dismisses the dialog, calls AppUtils.backToHome(false), then picks the KSF
	 * selection flow or SelectSupplierActivity with FROM_MAIN and the current supplier; cancelling
	 * only dismisses.
	 */
	private void showSwitchSupplierDialog() {
		switchSupplierDialog = new MessageDialog(getActivity(), "",
				getString(R.string.tips_switch_supplier), MessageDialog.DOUBLE_BUTTON, new MessageDialog.ButtonClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.msg_dialog_btn1:
							switchSupplierDialog.dismiss();
							// Runs before the selection screen starts, so the navigation state is
							// reset first and the new screen comes on top of that.
							AppUtils.backToHome(false);
							if (AppUtils.isKSFapp()) {
								AppUtils.toKSFSelectSupplier(getActivity(), "1");
							} else {
								Intent intent = new Intent(getActivity(), SelectSupplierActivity.class);
								intent.putExtra("from", SelectSupplierActivity.FROM_MAIN);
								intent.putExtra("selected_supplier", selectedSupplier);
								getActivity().startActivity(intent);
								getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
							}

							break;

						case R.id.msg_dialog_btn2:
							switchSupplierDialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
		switchSupplierDialog.setTwoOkText(getString(R.string.btn_switch));
		switchSupplierDialog.setTwoCancelText(getString(R.string.btn_cancel));
		switchSupplierDialog.show();
	}
	
	/**
	 * Confirming clears the stored password with an empty string before AppUtils.backToLogin(),
	 * then dismisses; cancelling only dismisses.
	 */
	private void showLogoutDialog() {
		logoutDialog = new MessageDialog(getActivity(), "",
				getString(R.string.logout_tips), MessageDialog.DOUBLE_BUTTON, new MessageDialog.ButtonClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.msg_dialog_btn1:
							AppUtils.setPwd("");
							AppUtils.backToLogin();
							logoutDialog.dismiss();

							break;

						case R.id.msg_dialog_btn2:
							logoutDialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
		logoutDialog.setTwoOkText(getString(R.string.btn_logout));
		logoutDialog.setTwoCancelText(getString(R.string.btn_cancel));
		logoutDialog.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Applied to the view the base class inflated, so the status bar colour is set each time
		// the view is created.
		AppUtils.setStatusbarColor(getActivity(), v, 0);
		return v;
	}

	public void gotoCertification(MenuInfo elementInfo) {
		try {
			Intent intent = new Intent(getActivity(), H5ContentActivity.class);

			String url = elementInfo.getUrl();
			if (TextUtils.isEmpty(url)) {
				return;
			}
			// Stricter than the score branch, which accepts any "http" prefix; here a value such
			// as "httpx" would still get the server prefix.
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = AppUtils.getServerUrl() + url;
			}
			intent.putExtra("url", url);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
		} catch (Exception e) {

		}

	}

	@Override
	public void onResume() {
		// Every return to the page re-requests all dynamic data, so the values shown are refreshed
		// each time rather than only once at creation.
		super.onResume();
		((MainActivity) getActivity()).reqMyScore();
		((MainActivity) getActivity()).reqMyQiandaoState();
		((MainActivity) getActivity()).reqMyGiftCard();
		((MainActivity) getActivity()).reqMyState();
		// Runs last and reads the panels' current visibility, so its choice of DMS or plain count
		// request depends on the last refreshCount call.
		reqCountOrder();
	}

	/**
	 * Only toggles visibility; the gift card entry's target URL is fixed in onClick.
	 */
	public void refreshGiftcard(boolean isShow) {
		if (isShow) {
			giftCardLayout.setVisibility(View.VISIBLE);
		} else {
			giftCardLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * A token that is not expired shows the DMS order panel and hides the plain one; an expired
	 * token does the reverse.
	 */
	public void refreshCount() {
		if(!BaseActivity.sIsTokenExpired){
			dmsOrderPanel.setVisibility(View.VISIBLE);
			orderPanel.setVisibility(View.GONE);
		}else{
			dmsOrderPanel.setVisibility(View.GONE);
			orderPanel.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Each of the three counts follows the same rule: 0 hides its badge, 1 to 99 shows the number,
	 * above 99 shows the wellavan_num_max string. For example 7 shows "7" and 150 shows the max
	 * string. A negative count is neither 0 nor above 99, so it is shown as is.
	 */
	public void refreshCountDmsOrder(HttpCountDmsOrderResponse.CountOrder countOrder){
		int confirm_count = countOrder.getTo_be_confirmed_count();
		if(confirm_count != 0){
			if(confirm_count > 99){
				dmsPendingConfirmCount.setText(getString(R.string.wellavan_num_max));
			}else{
				dmsPendingConfirmCount.setText(String.valueOf(confirm_count));
			}
			dmsPendingConfirmCount.setVisibility(View.VISIBLE);
		}else{
			dmsPendingConfirmCount.setVisibility(View.GONE);
		}
		int deliver_count = countOrder.getTo_be_delivered_count();
		if(deliver_count != 0){
			if(deliver_count > 99){
				dmsPendingDeliverCount.setText(getString(R.string.wellavan_num_max));
			}else{
				dmsPendingDeliverCount.setText(String.valueOf(deliver_count));
			}
			dmsPendingDeliverCount.setVisibility(View.VISIBLE);
		}else{
			dmsPendingDeliverCount.setVisibility(View.GONE);
		}
		
		// The DMS "to be signed" count fills the pending-sign badge of the DMS panel.
		int signed_count = countOrder.getTo_be_signed_count();
		if(signed_count != 0){
			if(signed_count > 99){
				dmsPendingSignCount.setText(getString(R.string.wellavan_num_max));
			}else{
				dmsPendingSignCount.setText(String.valueOf(signed_count));
			}
			dmsPendingSignCount.setVisibility(View.VISIBLE);
		}else{
			dmsPendingSignCount.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same 0 / 1–99 / above-99 badge rule as refreshCountDmsOrder, applied to the plain order
	 * panel's three badges.
	 */
	public void refreshCountOrder(HttpCountOrderResponse.CountOrder countOrder) {
		int confirm_count = countOrder.getTo_be_confirmed_count();
		if(confirm_count != 0){
			if(confirm_count > 99){
				pendingConfirmCount.setText(getString(R.string.wellavan_num_max));
			}else{
				pendingConfirmCount.setText(String.valueOf(confirm_count));
			}
			pendingConfirmCount.setVisibility(View.VISIBLE);
		}else{
			pendingConfirmCount.setVisibility(View.GONE);
		}
		int deliver_count = countOrder.getTo_be_delivered_count();
		if(deliver_count != 0){
			if(deliver_count > 99){
				pendingDeliverCount.setText(getString(R.string.wellavan_num_max));
			}else{
				pendingDeliverCount.setText(String.valueOf(deliver_count));
			}
			pendingDeliverCount.setVisibility(View.VISIBLE);
		}else{
			pendingDeliverCount.setVisibility(View.GONE);
		}
		
		// Here the "to be signed" count fills signedOrderCount, the badge on the signed-order
		// entry.
		int signed_count = countOrder.getTo_be_signed_count();
		if(signed_count != 0){
			if(signed_count > 99){
				signedOrderCount.setText(getString(R.string.wellavan_num_max));
			}else{
				signedOrderCount.setText(String.valueOf(signed_count));
			}
			signedOrderCount.setVisibility(View.VISIBLE);
		}else{
			signedOrderCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Company certification status "0", "1", "2" and "3" map to the info, reject, under_review and
	 * pass icons; any other status, including null, hides the icon.
	 */
	public void refreshState(HttpCertificationResponse.Certification certiInfo) {
		if ("0".equals(certiInfo.getAuth_status())) {
			companyCertIcon.setImageResource(R.drawable.info);
			companyCertIcon.setVisibility(View.VISIBLE);
		} else if ("1".equals(certiInfo.getAuth_status())) {
			companyCertIcon.setImageResource(R.drawable.reject);
			companyCertIcon.setVisibility(View.VISIBLE);
		} else if ("2".equals(certiInfo.getAuth_status())) {
			companyCertIcon.setImageResource(R.drawable.under_review);
			companyCertIcon.setVisibility(View.VISIBLE);
		} else if ("3".equals(certiInfo.getAuth_status())) {
			companyCertIcon.setImageResource(R.drawable.pass);
			companyCertIcon.setVisibility(View.VISIBLE);
		} else {
			companyCertIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-reads the number from AppUtils, so the field and the text both follow the value stored
	 * there.
	 */
	public void refreshMobile() {
		mobile = AppUtils.getMobile();
		mobileText.setText(mobile);
	}

	/**
	 * "1" means already signed in: grey text and a disabled button so taps are ignored; any other
	 * state, null included, shows the red, enabled sign-in button.
	 */
	public void refreshQiandaoState(String state) {
		if ("1".equals(state)) {
			qiandaoText.setText(getString(R.string.wellavan_qian_dao_already));
			qiandaoText.setTextColor(Color.parseColor("#888888"));
			qiandaoText.setEnabled(false);
		} else {
			qiandaoText.setText(getString(R.string.wellavan_qian_dao));
			qiandaoText.setTextColor(Color.parseColor("#EA4448"));
			qiandaoText.setEnabled(true);
		}
	}

	/**
	 * The redirect URI is stored as the content description so onClick can read it back as the tap
	 * target.
	 */
	public void refreshScore(HttpMyscoreInfo scoreInfo) {
		scoreText.setContentDescription(scoreInfo.getRedirectUri());
		// With a redirect target only the label is shown; otherwise the label plus the score, e.g.
		// "<label> 120", or plus 0 when the score is empty. The text is made visible in every
		// branch.
		if (!TextUtils.isEmpty(scoreInfo.getRedirectUri())) {
			scoreText.setText(getString(R.string.wellavan_my_score));
			scoreText.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(scoreInfo.getScore())) {
			scoreText.setText(getString(R.string.wellavan_my_score) + " " + scoreInfo.getScore());
			scoreText.setVisibility(View.VISIBLE);
		} else {
			scoreText.setText(getString(R.string.wellavan_my_score) + " " + 0);
			scoreText.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * A count of 0 or less blanks the text but leaves the view's visibility unchanged.
	 */
	public void refreshWaitSignNum(int count) {
		if (count > 0) {
			waitSignCount.setText(String.valueOf(count));
		} else {
			waitSignCount.setText("");
		}
	}

	/**
	 * Same token rule as refreshCount: the sign entry shows only while the token is not expired.
	 */
	public void refreshWaitStatus() {
		if(!BaseActivity.sIsTokenExpired){
			signLayout.setVisibility(View.VISIBLE);
		}else{
			signLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The null checks let this run before initView has bound the panels; in that case no request
	 * is sent. Responses are delivered to the host activity's messageHandler, not to this
	 * fragment.
	 */
	public void reqCountOrder() {
		if (dmsOrderPanel != null && dmsOrderPanel.getVisibility() == View.VISIBLE) {
			CountDmsOrderRequest countDmsOrderRequest = new CountDmsOrderRequest(((MainActivity) getActivity()).messageHandler);
			JsonRequestManager.getInstance().addRequest(countDmsOrderRequest);
		}
		if (orderPanel != null && orderPanel.getVisibility() == View.VISIBLE) {
			CountOrderRequest countOrderRequest = new CountOrderRequest(((MainActivity) getActivity()).messageHandler);
			JsonRequestManager.getInstance().addRequest(countOrderRequest);
		}
	}

	/**
	 * Replaces the supplier used by the tenant row and by the switch dialog, then redraws the row.
	 */
	public void selectNewSupplier(SelectedSupplier supplier) {
		this.selectedSupplier = supplier;
		updateTenantView();
	}

	/**
	 * Showing the menu stores its MenuInfo as the layout's tag for the click handler and hides the
	 * status icon until refreshState sets it.
	 */
	public void setCompanycertShow(boolean isShow, MenuInfo mi) {
		if (isShow) {
			companyCertLayout.setVisibility(View.VISIBLE);
			companyCertIcon.setVisibility(View.GONE);
			companyCertLayout.setTag(mi);
		} else {
			companyCertLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as setCompanycertShow, but for the person certification row and its icon.
	 */
	public void setPertcertMenuShow(boolean isShow, MenuInfo mi) {
		if (isShow) {
			personCertLayout.setVisibility(View.VISIBLE);
			personCertIcon.setVisibility(View.GONE);
			personCertLayout.setTag(mi);
		} else {
			personCertLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike the company version, the icon is always shown: status "1" gets the reject icon and
	 * any other value, null included, gets the info icon.
	 */
	public void refreshState(HttpPersonCertiResponse.PersonCertification certi) {
		personCertIcon.setVisibility(View.VISIBLE);
		if ("1".equals(certi.getAuth_status())) {
			personCertIcon.setImageResource(R.drawable.reject);
		} else {
			personCertIcon.setImageResource(R.drawable.info);
		}
	}

}
