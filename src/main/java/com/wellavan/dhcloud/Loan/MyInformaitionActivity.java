/*
 * Lets a dealer review and complete account-opening details: onResume fetches the dealer record,
 * and updateViews switches each of the legal-person, actual-operator and license sections between
 * a filled-in view and an upload prompt. Tapping a section opens a photo-capture screen, and
 * returning runs onResume again, which refetches and redraws. Region choice is a chain of requests
 * and wheel pickers, province then city then district, whose chosen indexes are kept in fields and
 * whose codes are posted before the record is reloaded. Every request shows a LoadingDialog and
 * reports back through URLDownloadSuccess or URLDownloadError, which branch on the tag string
 * passed to HttpUtil.
 */
package com.wellavan.dhcloud.Loan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.wellavan.dhcloud.ColorIds;
import com.wellavan.dhcloud.LayoutIds;
import com.wellavan.dhcloud.ViewIds;
import com.wellavan.dhcloud.utils.WheelPopupListener;
import com.wellavan.dhcloud.utils.HttpCallback;
import com.wellavan.dhcloud.utils.HttpUtil;
import com.wellavan.dhcloud.utils.LoadingDialog;
import com.wellavan.dhcloud.utils.Logger;
import com.wellavan.dhcloud.utils.ToastUtil;
import com.wellavan.dhcloud.utils.WheelPopup;

import app.model.RealNameInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经销商信息设置
 */
public class MyInformaitionActivity extends Activity implements
		HttpCallback, WheelPopupListener {
	/**
	 * Read from the launching Intent in onCreate and sent with every request; getStringExtra gives
	 * null when an extra is absent.
	 */
	private String appKey;
	private String dealerCode;
	/**
	 * Null until the DealerMain response arrives; updateViews treats null as nothing loaded and
	 * hides all sections.
	 */
	RealNameInfo dealerInfo;
	/**
	 * Replaced on each request, so the callbacks dismiss whichever dialog was created last.
	 */
	LoadingDialog loadingDialog;
	/**
	 * Only read in updateViews, where true colors the empty-region placeholder with the highlight
	 * color.
	 */
	boolean regionRequired;
	/**
	 * Code and name lists are filled in the same loop from each response, so a name's position in
	 * the wheel equals its code's position; the raw lists hold Strings and are cast on read.
	 */
	ArrayList provinceCodes;
	ArrayList provinceNames;
	ArrayList cityCodes;
	ArrayList cityNames;
	ArrayList districtCodes;
	ArrayList districtNames;
	/**
	 * Positions picked in the wheels, with -1 meaning not picked; loadProvinces resets all three
	 * so picks from an earlier session are not reused.
	 */
	int selectedProvinceIndex;
	int selectedCityIndex;
	int selectedDistrictIndex;
	TextView uploadHint;
	TextView tipLegal;
	TextView tipReal;

	RelativeLayout legPromptLayout; // 上传法人请（法人信息）
	RelativeLayout realPromptLayout; // 上传实际经营人（实际经营人信息）
	RelativeLayout licensePromptLayout; // 上传营业执照（企业信息）
	RelativeLayout mainLayout;
	RelativeLayout spareLayout;

	LinearLayout legCertInfoLayout; // 法人填写区
	LinearLayout realCertInfoLayout; // 实际经营人员填写区
	LinearLayout licenseInfoLayout; // 企业填写区
	LinearLayout basicInfoLayout;
	LinearLayout extraLayout;

	TextView legCertTypeText; // 法人证件类型
	TextView legCustNameText; // 法人姓名
	TextView legCertCodeText; // 法人证件号码

	TextView realCertTypeText; // 实际经营人证件类型
	TextView realCustNameText; // 实际经营人姓名
	TextView realCertCodeText; // 实际经营人证件号码
	TextView realMobileText; // 电话号码

	TextView enterNameText; // 企业姓名
	TextView licenseNoText; // 三证合一码
	TextView enterCustNameText; // 法定代表人
	TextView regionText;
	TextView dealerNameText;
	TextView dealerCodeText;
	TextView titleText;

	Button agreeButton;
	Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(LayoutIds.activityMyInformation);

		// Every lookup must follow setContentView, because findViewById searches the layout it
		// inflated.
		legPromptLayout = (RelativeLayout) this
				.findViewById(ViewIds.legPromptLayout);
		realPromptLayout = (RelativeLayout) this
				.findViewById(ViewIds.realPromptLayout);
		licensePromptLayout = (RelativeLayout) this
				.findViewById(ViewIds.licensePromptLayout);
		mainLayout = (RelativeLayout) this.findViewById(ViewIds.mainLayout);

		legCertInfoLayout = (LinearLayout) this
				.findViewById(ViewIds.legCertInfoLayout);
		realCertInfoLayout = (LinearLayout) this
				.findViewById(ViewIds.realCertInfoLayout);
		licenseInfoLayout = (LinearLayout) this
				.findViewById(ViewIds.licenseInfoLayout);

		dealerNameText = (TextView) this
				.findViewById(ViewIds.dealerNameText);
		dealerCodeText = (TextView) this
				.findViewById(ViewIds.dealerCodeText);
		regionText = (TextView) this.findViewById(ViewIds.regionText);

		legCertTypeText = (TextView) this.findViewById(ViewIds.legCertTypeText);
		legCustNameText = (TextView) this
				.findViewById(ViewIds.legCustNameText);
		legCertCodeText = (TextView) this
				.findViewById(ViewIds.legCertCodeText);

		realCertTypeText = (TextView) this.findViewById(ViewIds.realCertTypeText);
		realCustNameText = (TextView) this
				.findViewById(ViewIds.realCustNameText);
		realCertCodeText = (TextView) this
				.findViewById(ViewIds.realCertCodeText);
		realMobileText = (TextView) this.findViewById(ViewIds.realMobileText);

		enterNameText = (TextView) this.findViewById(ViewIds.enterNameText);
		licenseNoText = (TextView) this.findViewById(ViewIds.licenseNoText);
		enterCustNameText = (TextView) this
				.findViewById(ViewIds.enterCustNameText);

		spareLayout = (RelativeLayout) this.findViewById(ViewIds.spareLayout);
		titleText = (TextView) this.findViewById(ViewIds.titleText);
		basicInfoLayout = (LinearLayout) this
				.findViewById(ViewIds.basicInfoLayout);
		extraLayout = (LinearLayout) this.findViewById(ViewIds.extraLayout);
		agreeButton = (Button) this.findViewById(ViewIds.agreeButton);
		submitButton = (Button) this.findViewById(ViewIds.submitButton);

		tipLegal = (TextView) this.findViewById(ViewIds.tipLegal);
		tipReal = (TextView) this.findViewById(ViewIds.tipReal);
		uploadHint = (TextView) this.findViewById(ViewIds.uploadHint);

		// Fixes the screen in its account-opening mode: basic info shown, the spare area hidden,
		// both tips and the main area visible.
		titleText.setText("开户填报");
		basicInfoLayout.setVisibility(View.VISIBLE);
		spareLayout.setVisibility(View.GONE);
		uploadHint.setText("请上传证件");
		tipLegal.setVisibility(View.VISIBLE);
		tipReal.setVisibility(View.VISIBLE);
		mainLayout.setVisibility(View.VISIBLE);

		// Created empty here so the response handlers can clear and refill them without null
		// checks.
		provinceCodes = new ArrayList();
		provinceNames = new ArrayList();
		cityCodes = new ArrayList();
		cityNames = new ArrayList();
		districtCodes = new ArrayList();
		districtNames = new ArrayList();

		Intent intent = this.getIntent();
		appKey = intent.getStringExtra("appKey");
		dealerCode = intent.getStringExtra("dealerCode");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing dealerInfo first makes the following updateViews hide every section while the
		// new fetch runs, so data from before a photo upload is not left on screen.
		dealerInfo = null;
		this.loadDealerMain();
		this.updateViews();
	}

	/**
	 * Fetches the dealer record; the DealerMain branch of URLDownloadSuccess fills dealerInfo and
	 * redraws.
	 */
	private void loadDealerMain() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("appKey", appKey);
		params.addQueryStringParameter("dealerCode", dealerCode);
		Logger.i("params = " + params.getQueryStringParams());
		HttpUtil
				.get("https://loanpay.example/open/sdkpay/loan/loadDealerMain",
						params, "DealerMain", this);
	}

	/**
	 * Requests the cities under a province code; the listCity branch either opens the city wheel
	 * or, when the list is empty, saves the province alone.
	 */
	private void loadCities(String code) {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("appKey", appKey);
		params.addQueryStringParameter("dealerCode", dealerCode);
		params.addQueryStringParameter("regionCode", code);
		Logger.i("params = " + params.getQueryStringParams());
		HttpUtil
				.get("https://loanpay.example/open/sdkpay/loan/listCity",
						params, "listCity", this);
	}

	/**
	 * Requests the districts under a city code; the listDistrict branch either opens the district
	 * wheel or, when the list is empty, saves province and city.
	 */
	private void loadDistricts(String code) {

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("appKey", appKey);
		params.addQueryStringParameter("dealerCode", dealerCode);
		params.addQueryStringParameter("regionCode", code);
		Logger.i("params = " + params.getQueryStringParams());
		HttpUtil
				.get("https://loanpay.example/open/sdkpay/loan/listDistrict",
						params, "listDistrict", this);
	}

	/**
	 * Starts a region-picking session: all indexes go back to -1, then the listProvince response
	 * fills the province lists and opens the first wheel.
	 */
	private void loadProvinces() {
		selectedProvinceIndex = -1;
		selectedCityIndex = -1;
		selectedDistrictIndex = -1;
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("appKey", appKey);
		params.addQueryStringParameter("dealerCode", dealerCode);
		Logger.i("params = " + params.getQueryStringParams());
		HttpUtil
				.get("https://loanpay.example/open/sdkpay/loan/listProvince",
						params, "listProvince", this);
	}

	/**
	 * Posts only appKey and dealerCode; a successful saveDealerMeanInfo response closes the
	 * screen.
	 */
	private void submitDealerInfo() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("appKey", appKey);
		params.addQueryStringParameter("dealerCode", dealerCode);
		Logger.i("params = " + params.getQueryStringParams());
		HttpUtil
				.post("https://loanpay.example/open/sdkpay/loan/saveDealerMeanInfo",
						params, "saveDealerMeanInfo", this);
	}

	/**
	 * Redraws from dealerInfo: for each of the three sections a complete flag shows the filled-in
	 * layout and hides the upload prompt, and an incomplete one does the reverse.
	 */
	private void updateViews() {
		if (dealerInfo == null) {
			legPromptLayout.setVisibility(View.GONE);
			realPromptLayout.setVisibility(View.GONE);
			licensePromptLayout.setVisibility(View.GONE);
			legCertInfoLayout.setVisibility(View.GONE);
			realCertInfoLayout.setVisibility(View.GONE);
			licenseInfoLayout.setVisibility(View.GONE);
			regionText.setText("");
			return;
		}
		dealerNameText.setText(dealerInfo.getDealerName());
		dealerCodeText.setText(dealerCode);
		if (dealerInfo.isLegComplete()) {
			legCertInfoLayout.setVisibility(View.VISIBLE);
			legPromptLayout.setVisibility(View.GONE);
			// Certificate type "1" is shown with a fixed label; any other value is shown as the
			// raw code.
			if (dealerInfo.getCertTypeLeg().equals("1")) {
				legCertTypeText.setText("身份证");
			} else {
				legCertTypeText.setText(dealerInfo.getCertTypeLeg());
			}
			legCustNameText.setText(dealerInfo.getCustNameLeg());
			legCertCodeText.setText(dealerInfo.getCertCodeLeg());
		} else {
			legCertInfoLayout.setVisibility(View.GONE);
			legPromptLayout.setVisibility(View.VISIBLE);
		}
		if (dealerInfo.isRealComplete()) {
			realCertInfoLayout.setVisibility(View.VISIBLE);
			realPromptLayout.setVisibility(View.GONE);
			if (dealerInfo.getCertTypeReal().equals("1")) {
				realCertTypeText.setText("身份证");
			} else {
				realCertTypeText.setText(dealerInfo.getCertTypeReal());
			}
			realCustNameText.setText(dealerInfo.getCustNameReal());
			realCertCodeText.setText(dealerInfo.getCertCodeReal());
			realMobileText.setText(dealerInfo.getCustMobile());
		} else {
			realCertInfoLayout.setVisibility(View.GONE);
			realPromptLayout.setVisibility(View.VISIBLE);
		}
		if (dealerInfo.isLicenseComplete()) {
			licenseInfoLayout.setVisibility(View.VISIBLE);
			licensePromptLayout.setVisibility(View.GONE);
			enterNameText.setText(dealerInfo.getEnterName());
			licenseNoText.setText(dealerInfo.getLicNo());
			enterCustNameText.setText(dealerInfo.getEnterCustName());
		} else {
			licenseInfoLayout.setVisibility(View.GONE);
			licensePromptLayout.setVisibility(View.VISIBLE);
		}
		// Joins the non-empty region names with no separator: province "P", city "" and district
		// "D" give "PD", while three empty names give "" and fall through to the placeholder.
		int length = 0;
		String str = "";
		length = dealerInfo.getProvincesName().length();
		if (length > 0) {
			str += dealerInfo.getProvincesName();
		}
		length = dealerInfo.getCityName().length();
		if (length > 0) {
			str += dealerInfo.getCityName();
		}
		length = dealerInfo.getDistrictName().length();
		if (length > 0) {
			str += dealerInfo.getDistrictName();
		}
		length = str.length();
		if (length > 0) {
			regionText.setText(str);
			regionText.setTextColor(this.getResources().getColor(
					ColorIds.normalText));
		} else {
			// An empty region shows a prompt, drawn in the highlight color only when
			// regionRequired is true.
			regionText.setText("请选择您的所在区域");
			if (regionRequired) {
				regionText.setTextColor(this.getResources().getColor(
						ColorIds.highlightText));
			} else {
				regionText.setTextColor(this.getResources().getColor(
						ColorIds.normalText));
			}
		}
	}

	/**
	 * Posts the three codes, with "" for any level not picked or not present; the uploadRegion
	 * response refetches the dealer record so the saved region appears.
	 */
	private void uploadRegion(String provinceCode, String cityCode,
			String districtCode) {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		RequestParams params = new RequestParams();

		params.addQueryStringParameter("appKey", appKey);
		params.addQueryStringParameter("dealerCode", dealerCode);
		params.addQueryStringParameter("provincesCode", provinceCode);
		params.addQueryStringParameter("cityCode", cityCode);
		params.addQueryStringParameter("districtCode", districtCode);
		Logger.i("params = " + params.getQueryStringParams());
		HttpUtil
				.post("https://loanpay.example/open/sdkpay/loan/upload/region",
						params, "uploadRegion", this);
	}

	@Override
	public void ChangerWheelCancel(String key) {
		// a cancelled wheel still saves whatever levels were already chosen
		if (selectedCityIndex != -1 && selectedProvinceIndex != -1) {
			// Province and city both picked means the district wheel was the one cancelled, so
			// those two levels are saved.
			uploadRegion((String) this.provinceCodes.get(selectedProvinceIndex),
					(String) this.cityCodes.get(selectedCityIndex), "");
		} else {
			// Only a province picked means the city wheel was cancelled; with nothing picked, the
			// province wheel was cancelled and nothing is sent.
			if (selectedProvinceIndex != -1) {
				uploadRegion(
						(String) this.provinceCodes.get(selectedProvinceIndex),
						"", "");
			}
		}
	}

	/**
	 * Dispatches on the key given to showPopwindow ("provinces", "city", "district"). Each pick
	 * stores its index and starts the next level's request, and the district pick uploads the
	 * codes at all three stored indexes; for example, picking index 2 in the province wheel sends
	 * provinceCodes.get(2) to loadCities.
	 */
	@Override
	public void ChangerWheelSelect(int wheelIndex, String key) {
		Logger.i("position = " + wheelIndex + "key =  " + key);
		if (key.endsWith("provinces")) {
			selectedProvinceIndex = wheelIndex;
			String code = (String) provinceCodes
					.get(selectedProvinceIndex);
			this.loadCities(code);
		}
		if (key.endsWith("city")) {
			selectedCityIndex = wheelIndex;
			String code = (String) cityCodes
					.get(selectedCityIndex);
			this.loadDistricts(code);
		}
		if (key.endsWith("district")) {
			selectedDistrictIndex = wheelIndex;
			uploadRegion((String) provinceCodes
					.get(selectedProvinceIndex), (String) cityCodes
					.get(selectedCityIndex), (String) districtCodes
					.get(selectedDistrictIndex));
		}
	}

	/**
	 * Any failed request, whatever its tag, dismisses the spinner and shows the same toast; the
	 * screen stays open with its state unchanged.
	 */
	@Override
	public void URLDownloadError(String url, String error) {
		loadingDialog.dismiss();
		ToastUtil.showToast(this, "服务器异常，请稍后再试");
	}

	@Override
	public void URLDownloadSuccess(ResponseInfo responseInfo, String tag) {
		// Dismissed first for every tag, including bodies that later fail to parse.
		loadingDialog.dismiss();
		JSONObject obj;
		try {
			obj = new JSONObject((String) responseInfo.result);
			Logger.i("responseInfo" + (String) responseInfo.result);
			// Each success branch returns after handling its tag; a tag matching none of them does
			// nothing.
			boolean state = obj.getBoolean("success");
			if (state) {
				if (tag.equals("DealerMain")) {
					// A new RealNameInfo is built from the data object and the screen redrawn,
					// completing the fetch begun in loadDealerMain.
					dealerInfo = new RealNameInfo();
					JSONObject data = obj.getJSONObject("data");
					dealerInfo.setJsonData(data);
					Logger.i("myInfo :" + dealerInfo.toString());
					this.updateViews();
					return;
				}
				if (tag.equals("saveDealerMeanInfo")) {
					// The save succeeded, so the screen closes.
					this.finish();
					return;
				}
				if (tag.equals("listProvince")) {
					JSONArray arr = obj.getJSONArray("data");
					JSONObject o;
					// Both lists are cleared before the loop so codes and names stay aligned with
					// the new wheel.
					this.provinceCodes.clear();
					this.provinceNames.clear();
					for (int i = 0; i < arr.length(); i++) {
						o = arr.getJSONObject(i);
						provinceCodes.add(o.getString("regionCode"));
						provinceNames.add(o.getString("regionName"));
					}
					Logger.i("provincesNameAr" + provinceNames.toString());
					Logger.i("provincesCodeAr" + provinceCodes.toString());

					WheelPopup wheelPopup = null;
					wheelPopup = new WheelPopup(this, provinceNames);
					wheelPopup.listener = this;
					// The key "provinces" routes the later pick back to the province branch of
					// ChangerWheelSelect.
					wheelPopup.showPopwindow("选择省份", "provinces", 0);
					return;
				}
				if (tag.equals("listCity")) {
					JSONArray arr = obj.getJSONArray("data");
					JSONObject o;
					this.cityCodes.clear();
					this.cityNames.clear();
					if (arr.length() <= 0) {
						// province without cities: save the province alone
						uploadRegion(
								(String) provinceCodes
										.get(selectedProvinceIndex), "", "");
					} else {
						for (int i = 0; i < arr.length(); i++) {
							o = arr.getJSONObject(i);
							cityCodes.add(o.getString("regionCode"));
							cityNames.add(o.getString("regionName"));
						}
						Logger.i("cityCodeAr" + cityCodes.toString());
						Logger.i("cityNameAr" + cityNames.toString());
						WheelPopup wheelPopup = null;
						wheelPopup = new WheelPopup(this, cityNames);
						wheelPopup.listener = this;
						// The key "city" routes the pick to loadDistricts.
						wheelPopup.showPopwindow("选择市区", "city", 0);
					}
					return;

				}
				if (tag.equals("listDistrict")) {
					JSONArray arr = obj.getJSONArray("data");
					JSONObject o;

					// Cleared together, as with the other levels, so districtCodes matches the
					// wheel's positions.
					this.districtCodes.clear();
					this.districtNames.clear();
					if (arr.length() <= 0) {
						// city without districts: save province and city
						uploadRegion((String) provinceCodes
								.get(selectedProvinceIndex), (String) cityCodes
								.get(selectedCityIndex), "");
					} else {
						for (int i = 0; i < arr.length(); i++) {
							o = arr.getJSONObject(i);
							districtCodes.add(o.getString("regionCode"));
							districtNames.add(o.getString("regionName"));
						}
						Logger.i("districtCodeAr" + districtCodes.toString());
						Logger.i("districtNameAr" + districtNames.toString());

						WheelPopup wheelPopup = null;
						wheelPopup = new WheelPopup(this, districtNames);
						wheelPopup.listener = this;
						// The key "district" routes the pick to the final uploadRegion call.
						wheelPopup.showPopwindow("选择区域", "district", 0);
					}
					return;
				}
				if (tag.equals("uploadRegion")) {
					// After the region is saved, the record is refetched and the view blanked, the
					// same sequence onResume runs.
					this.dealerInfo = null;
					this.loadDealerMain();
					this.updateViews();
					return;
				}
			} else {
				// A failed response toasts the server message unless it is exactly "Invalid Deal
				// Token!", which is dropped without any feedback.
				String errorMsg = obj.getString("message");
				if (!errorMsg.equals("Invalid Deal Token!")) {
					ToastUtil.showToast(this, obj.getString("message"));
				}
			}
		} catch (JSONException e) {
			// A malformed body or missing field is only printed; no toast appears and the screen
			// stays as it was.
			e.printStackTrace();
		}
	}

	/**
	 * Handles taps on the clickable areas by view id, tried in the order below.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.legPromptLayout || id == ViewIds.legCertInfoLayout) {
			Intent intent = new Intent(this, PhotographIDCardAcitivity.class);
			// Type 0 opens ID capture for the legal person.
			intent.putExtra("type", 0);
			intent.putExtra("appKey", this.appKey);
			intent.putExtra("dealerCode", this.dealerCode);
			this.startActivity(intent);
		} else {
			if (id == ViewIds.realPromptLayout || id == ViewIds.realCertInfoLayout) {
				Intent intent = new Intent(this, PhotographIDCardAcitivity.class);
				// The actual-operator area passes type 2 when its info is already complete and 1
				// otherwise.
				if (dealerInfo.isRealComplete()) {
					intent.putExtra("type", 2);
				} else {
					intent.putExtra("type", 1);
				}
				intent.putExtra("appKey", this.appKey);
				intent.putExtra("dealerCode", this.dealerCode);
				this.startActivity(intent);
			} else {
				if (id == ViewIds.licensePromptLayout || id == ViewIds.licenseInfoLayout) {
					Intent intent = new Intent(this,
							PhotographLicenseActivity.class);
					intent.putExtra("appKey", this.appKey);
					intent.putExtra("dealerCode", this.dealerCode);
					this.startActivity(intent);
				} else {
					if (id == ViewIds.extraLayout || id == ViewIds.agreeButton) {
						// The agreement lives only in the button's selected flag, toggled by
						// tapping either the button or its surrounding row; submit reads it back.
						agreeButton.setSelected(!agreeButton.isSelected());
					} else {
						if (id == ViewIds.submitButton) {
							// Submit is ignored until the record has loaded, then checks
							// legal-person info, clause agreement and province in that order; the
							// first failure shows its toast and stops, so legal info complete and
							// agreed but no province code gives the region toast.
							if (dealerInfo == null) {
								return;
							}
							if (!dealerInfo.isLegComplete()) {
								ToastUtil.showToast(this, "您需要上传法人信息！");
								return;
							}
							if (!agreeButton.isSelected()) {
								ToastUtil.showToast(this, "您需要确认条款！");
								return;
							}
							if (dealerInfo.getProvincesCode() == null
									|| dealerInfo.getProvincesCode().length() <= 0) {
								ToastUtil.showToast(this, "您需要选择所在区域！");
								return;
							}
							submitDealerInfo();
						} else {
							// Taps on the spare area are consumed and ignored.
							if (id == ViewIds.spareLayout) {
								return;
							}
							if (id == ViewIds.regionSelectLayout) {
								// Opening the region picker always starts a fresh session from the
								// province list.
								loadProvinces();
								return;
							}
							if (id == ViewIds.backButton) {
								this.finish();
							}
						}
					}
				}
			}
		}
	}
}
