/*
 * Shows a dealer's account-opening data, lets the user pick a province, city and district, and
 * submits the form. On each resume the activity drops its cached RealNameInfo, fetches it again
 * and redraws through updateViews, which switches each of the three certificate blocks between a
 * filled view and an upload prompt. Every request sends appKey and dealerCode and names this
 * activity as the callback with a tag, and URLDownloadSuccess dispatches on that tag. Region
 * picking is a chain: each list response opens a WheelPopup, whose pick triggers the next list
 * request, and the last pick or a cancel posts the region, after which the dealer data is
 * reloaded.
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
 * All network results and wheel picks come back to this one instance, which keeps the region
 * selection state between them in plain fields.
 */
public class OnlineLoanInformationActivity extends Activity implements HttpCallback, WheelPopupListener
{
    /**
     * 网络请求部分私有数据
     */
    private String appKey;
    /**
     * Both are read from the launching Intent's extras in onCreate, sent as query parameters on
     * every request and passed on to the photo activities; they stay null if the extras are
     * missing.
     */
    private String dealerCode;

    /**
     * 上传法人信息布局
     */
    RelativeLayout legUploadLayout;
    /**
     * 上传实控人信息布局
     */
    RelativeLayout realUploadLayout;
    /**
     * 上传营业执照布局
     */
    RelativeLayout licenseUploadLayout;
    RelativeLayout footerLayout;
    /**
     * 空布局
     */
    RelativeLayout emptyLayout;

    /**
     * 显示法人信息布局
     */
    LinearLayout legInfoLayout;
    /**
     * 显示法人实控人信息布局
     */
    LinearLayout realInfoLayout;
    /**
     * 显示营业执照信息布局
     */
    LinearLayout licenseInfoLayout;
    /**
     * 显示内容布局
     */
    LinearLayout contentLayout;
    /**
     * 确认条款层
     */
    LinearLayout licenseBlock;

    /**
     * Filled only when isLegComplete is true; otherwise the legal-person upload prompt is shown
     * instead.
     */
    TextView legCertType;
    TextView legCustName;
    TextView legCertCode;

    /**
     * Filled only when isRealComplete is true, including the controller's mobile number.
     */
    TextView realCertType;
    TextView realCustName;
    TextView realCertCode;
    TextView realMobile;

    /**
     * Filled only when isLicenseComplete is true.
     */
    TextView enterName;
    TextView licenseNo;
    TextView enterCustName;

    /**
     * Shows the joined region names, or a prompt when none are saved.
     */
    TextView regionText;

    TextView dealerNameText;
    TextView dealerCodeText;

    TextView titleText;

    /**
     * The selected state of agreeButton serves as the accepted-terms flag that the submit check
     * reads.
     */
    Button agreeButton;
    Button submitButton;

    TextView tipOne;
    TextView tipTwo;
    TextView uploadHint;

    /**
     * When true, the empty-region prompt is drawn in the highlight colour instead of the normal
     * one.
     */
    boolean highlightRegion;

    /**
     * 通用化Loading框
     */
    LoadingDialog loadingDialog;

    /**
     * Last dealer data parsed from the DealerMain reply; it is null until that reply arrives and
     * again after each onResume or region upload, and updateViews and the submit check treat null
     * as not loaded.
     */
    RealNameInfo dealerInfo;
    /**
     * 省 市 区 数据
     */
    ArrayList provinceCodes;
    /**
     * Parallel lists: the code at index i belongs to the name at index i, and the names list is
     * what the wheel shows, so a wheel position indexes straight into the codes list. Each pair is
     * cleared and refilled by its own list response.
     */
    ArrayList provinceNames;
    ArrayList cityCodes;
    ArrayList cityNames;
    ArrayList districtCodes;
    ArrayList districtNames;
    /**
     * Wheel positions picked so far, with -1 meaning none; ChangerWheelCancel reads them to decide
     * how much of the region to submit.
     */
    int provinceIndex;
    int cityIndex;
    int districtIndex;

    /**
     * 获取经销商信息
     */
    private void loadDealerMain()
    {
        // Each request shows a fresh modal loading dialog held in loadingDialog, which
        // URLDownloadSuccess or URLDownloadError dismisses.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("appKey", appKey);
        params.addQueryStringParameter("dealerCode", dealerCode);
        Logger.i("params = " + params.getQueryStringParams());
        // The tag DealerMain routes the reply to the branch that rebuilds dealerInfo and redraws
        // the screen.
        HttpUtil.get("https://api.example/open/sdkpay/loan/loadDealerMain", params, "DealerMain", this);
    }

    /**
     * 获取城市 传入regionCode
     * 
     * @param regionCode 省份编码
     */
    private void loadCities(String regionCode)
    {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("appKey", appKey);
        params.addQueryStringParameter("dealerCode", dealerCode);
        params.addQueryStringParameter("regionCode", regionCode);
        Logger.i("params = " + params.getQueryStringParams());
        // The reply, tagged listCity, either submits the province alone when the list is empty or
        // opens the city wheel.
        HttpUtil.get("https://api.example/open/sdkpay/loan/listCity", params, "listCity", this);
    }

    /**
     * 获取区域 传入CityCode
     * 
     * @param regionCode 城市编码
     */
    private void loadDistricts(String regionCode)
    {

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("appKey", appKey);
        params.addQueryStringParameter("dealerCode", dealerCode);
        params.addQueryStringParameter("regionCode", regionCode);
        Logger.i("params = " + params.getQueryStringParams());
        // The reply, tagged listDistrict, either submits province and city when the list is empty
        // or opens the district wheel.
        HttpUtil.get("https://api.example/open/sdkpay/loan/listDistrict", params, "listDistrict", this);
    }

    /**
     * 获取省份列表
     */
    private void loadProvinces()
    {
        // Reset before the request so a cancel on the new province wheel submits nothing and picks
        // from an earlier round are not reused.
        provinceIndex = -1;
        cityIndex = -1;
        districtIndex = -1;
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("appKey", appKey);
        params.addQueryStringParameter("dealerCode", dealerCode);
        Logger.i("params = " + params.getQueryStringParams());
        // The reply, tagged listProvince, fills the province lists and opens the first wheel.
        HttpUtil.get("https://api.example/open/sdkpay/loan/listProvince", params, "listProvince", this);
    }

    /**
     * Posts only the two identifiers; a success reply under the tag saveDealerMeanInfo closes the
     * activity.
     */
    private void saveDealerInfo()
    {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("appKey", appKey);
        params.addQueryStringParameter("dealerCode", dealerCode);
        Logger.i("params = " + params.getQueryStringParams());
        HttpUtil.post("https://api.example/open/sdkpay/loan/saveDealerMeanInfo", params, "saveDealerMeanInfo", this);
    }

    /**
     * With null dealerInfo every certificate block, filled or upload, is hidden and the region
     * text is blanked, which is what shows while a reload is pending. Otherwise each of the three
     * blocks shows exactly one of its info layout or upload layout, chosen by the matching
     * completeness flag.
     */
    private void updateViews()
    {
        if (dealerInfo == null)
        {
            legUploadLayout.setVisibility(View.GONE);
            realUploadLayout.setVisibility(View.GONE);
            licenseUploadLayout.setVisibility(View.GONE);

            legInfoLayout.setVisibility(View.GONE);
            realInfoLayout.setVisibility(View.GONE);
            licenseInfoLayout.setVisibility(View.GONE);

            // 初始化省市的文本
            regionText.setText("");

        } else
        {
            dealerNameText.setText(dealerInfo.getDealerName());
            dealerCodeText.setText(dealerCode);
            if (dealerInfo.isLegComplete())
            {
                legInfoLayout.setVisibility(View.VISIBLE);
                legUploadLayout.setVisibility(View.GONE);
                // Type code "1" is displayed as 身份证; any other code is shown as received.
                if (dealerInfo.getCertTypeLeg().equals("1"))
                {
                    legCertType.setText("身份证");
                } else
                {
                    legCertType.setText(dealerInfo.getCertTypeLeg());
                }
                legCustName.setText(dealerInfo.getCustNameLeg());
                legCertCode.setText(dealerInfo.getCertCodeLeg());
            } else
            {
                legInfoLayout.setVisibility(View.GONE);
                legUploadLayout.setVisibility(View.VISIBLE);
            }
            if (dealerInfo.isRealComplete())
            {
                realInfoLayout.setVisibility(View.VISIBLE);
                realUploadLayout.setVisibility(View.GONE);
                if (dealerInfo.getCertTypeReal().equals("1"))
                {
                    realCertType.setText("身份证");
                } else
                {
                    realCertType.setText(dealerInfo.getCertTypeReal());
                }
                realCustName.setText(dealerInfo.getCustNameReal());
                realCertCode.setText(dealerInfo.getCertCodeReal());
                realMobile.setText(dealerInfo.getCustMobile());
            } else
            {
                realInfoLayout.setVisibility(View.GONE);
                realUploadLayout.setVisibility(View.VISIBLE);
            }
            if (dealerInfo.isLicenseComplete())
            {
                licenseInfoLayout.setVisibility(View.VISIBLE);
                licenseUploadLayout.setVisibility(View.GONE);

                enterName.setText(dealerInfo.getEnterName());
                licenseNo.setText(dealerInfo.getLicNo());
                enterCustName.setText(dealerInfo.getEnterCustName());
            } else
            {
                licenseInfoLayout.setVisibility(View.GONE);
                licenseUploadLayout.setVisibility(View.VISIBLE);
            }

            // Names are joined with no separator, so province A, city B and an empty district give
            // "AB"; if all three are empty the prompt text is shown instead.
            String regionStr = "";
            if (dealerInfo.getProvincesName().length() > 0)
            {
                regionStr += dealerInfo.getProvincesName();
            }
            if (dealerInfo.getCityName().length() > 0)
            {
                regionStr += dealerInfo.getCityName();
            }
            if (dealerInfo.getDistrictName().length() > 0)
            {
                regionStr += dealerInfo.getDistrictName();
            }
            if (regionStr.length() > 0)
            {
                regionText.setText(regionStr);
                regionText.setTextColor(getResources().getColor(ColorIds.textColorNormal));
            } else
            {
                regionText.setText("请选择您的所在区域");
                // Only the empty-region prompt can take the highlight colour; saved names always
                // use the normal colour.
                if(highlightRegion){
                    regionText.setTextColor(getResources().getColor(ColorIds.textColorHighlight));
                }else{
                    regionText.setTextColor(getResources().getColor(ColorIds.textColorNormal));
                }
                
            }

        }
    }

    /**
     * 提交经销商地区
     * 
     * @param provincesCode 省份编码
     * @param cityCode 城市编码
     * @param districtCode 区域编码
     */
    private void submitRegion(String provincesCode, String cityCode, String districtCode)
    {
        // An empty cityCode or districtCode is sent when that level was not picked or the server
        // listed none for it. A success under the tag uploadRegion reloads the dealer data so
        // regionText shows the saved names.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("appKey", appKey);
        params.addQueryStringParameter("dealerCode", dealerCode);
        params.addQueryStringParameter("provincesCode", provincesCode);
        params.addQueryStringParameter("cityCode", cityCode);
        params.addQueryStringParameter("districtCode", districtCode);
        Logger.i("params = " + params.getQueryStringParams());
        HttpUtil.post("https://api.example/open/sdkpay/loan/upload/region", params, "uploadRegion", this);
    }

    /**
     * Closing a wheel without choosing submits the levels picked so far: with province and city
     * picked, both go with an empty district; with only a province, just the province; with
     * neither, as right after loadProvinces, nothing is sent. The district index is not read
     * because a district pick submits directly in ChangerWheelSelect.
     */
    @Override
    public void ChangerWheelCancel(String tag)
    {
        if (cityIndex != -1 && provinceIndex != -1)
        {
            submitRegion((String) provinceCodes.get(provinceIndex), (String) cityCodes.get(cityIndex) ,"");
        } else if (provinceIndex != -1)
        {
            submitRegion((String) provinceCodes.get(provinceIndex) ,"", "");
        }
    }

    @Override
    public void ChangerWheelSelect(int position, String tag)
    {
        Logger.i("position = " + position + "key =  " + tag);
        // Tags are matched by suffix against those passed to showPopwindow. Each pick stores its
        // index and requests the next level; for example position 2 on the province wheel sets
        // provinceIndex to 2 and loads the cities for provinceCodes[2].
        if (tag.endsWith("provinces"))
        {
            provinceIndex = position;
            loadCities((String) provinceCodes.get(provinceIndex));
        }
        if (tag.endsWith("city"))
        {
            cityIndex = position;
            loadDistricts((String) cityCodes.get(cityIndex));
        }
        if (tag.endsWith("district"))
        {
            districtIndex = position;
            // The last level submits all three codes, using provinceIndex and cityIndex set by the
            // earlier picks in the chain.
            submitRegion((String) provinceCodes.get(provinceIndex), (String) cityCodes.get(cityIndex), (String) districtCodes.get(districtIndex));
        }
    }

    @Override
    public void URLDownloadError(String tag, String errorMsg)
    {
        // Any network failure, whatever its tag, only closes the dialog and shows a generic
        // server-error toast; the pending step of the region chain stops there.
        loadingDialog.dismiss();
        ToastUtil.showToast(OnlineLoanInformationActivity.this, "服务器异常，请稍后再试");
    }

    @Override
    public void URLDownloadSuccess(ResponseInfo response, String tag)
    {
        // The result is parsed as JSON and must hold a boolean success field; a parse failure or a
        // missing field is only printed, and the screen stays as it was.
        loadingDialog.dismiss();
        try
        {
            JSONObject jb = new JSONObject((String) response.result);
            Logger.i("responseInfo" + (String) response.result);
            boolean success = jb.getBoolean("success");
            if (success)
            {
                if (tag.equals("DealerMain"))
                {
                    // This is the only place dealerInfo becomes non-null; the data object replaces
                    // it whole before the redraw.
                    dealerInfo = new RealNameInfo();
                    dealerInfo.setJsonData(jb.getJSONObject("data"));
                    Logger.i("myInfo :" + dealerInfo.toString());
                    updateViews();
                } else if (tag.equals("saveDealerMeanInfo"))
                {
                    // The reply to saveDealerInfo means the form is done, so the activity closes.
                    finish();
                } else if (tag.equals("listProvince"))
                {
                    JSONArray data = jb.getJSONArray("data");
                    // The lists are cleared first so a repeated selection round does not add to
                    // earlier entries; the wheel opens at position 0.
                    provinceCodes.clear();
                    provinceNames.clear();
                    for (int i = 0; i < data.length(); i++)
                    {
                        JSONObject item = data.getJSONObject(i);
                        provinceCodes.add(item.getString("regionCode"));
                        provinceNames.add(item.getString("regionName"));
                    }
                    Logger.i("provincesNameAr" + provinceNames.toString());
                    Logger.i("provincesCodeAr" + provinceCodes.toString());
                    // 初始化弹出框
                    WheelPopup wheelPopup = new WheelPopup(this, provinceNames);
                    wheelPopup.listener = this;
                    wheelPopup.showPopwindow("选择省份", "provinces", 0);
                } else if (tag.equals("listCity"))
                {
                    JSONArray data = jb.getJSONArray("data");
                    cityCodes.clear();
                    cityNames.clear();

                    // A province with no cities ends the chain here: only the province code is
                    // submitted and no city wheel appears.
                    if (data.length() <= 0)
                    {
                        submitRegion((String) provinceCodes.get(provinceIndex), "", "");
                    } else
                    {
                        for (int i = 0; i < data.length(); i++)
                        {
                            JSONObject item = data.getJSONObject(i);
                            cityCodes.add(item.getString("regionCode"));
                            cityNames.add(item.getString("regionName"));
                        }
                        Logger.i("cityCodeAr" + cityCodes.toString());
                        Logger.i("cityNameAr" + cityNames.toString());

                        WheelPopup wheelPopup = new WheelPopup(this, cityNames);
                        wheelPopup.listener = this;
                        wheelPopup.showPopwindow("选择市区", "city", 0);
                    }
                } else if (tag.equals("listDistrict"))
                {
                    JSONArray data = jb.getJSONArray("data");
                    districtCodes.clear();
                    districtNames.clear();
                    // A city with no districts ends the chain here: province and city are
                    // submitted with an empty district.
                    if (data.length() <= 0)
                    {
                        submitRegion((String) provinceCodes.get(provinceIndex), (String) cityCodes.get(cityIndex), "");
                    } else
                    {
                        for (int i = 0; i < data.length(); i++)
                        {
                            JSONObject item = data.getJSONObject(i);
                            districtCodes.add(item.getString("regionCode"));
                            districtNames.add(item.getString("regionName"));
                        }
                        Logger.i("districtCodeAr" + districtCodes.toString());
                        Logger.i("districtNameAr" + districtNames.toString());
                        WheelPopup wheelPopup = new WheelPopup(this, districtNames);
                        wheelPopup.listener = this;
                        wheelPopup.showPopwindow("选择区域", "district", 0);
                    }
                } else if (tag.equals("uploadRegion"))
                {
                    // After the region is saved the dealer data is fetched again; updateViews runs
                    // at once with null dealerInfo, hiding the blocks until the DealerMain reply
                    // redraws them.
                    dealerInfo = null;
                    loadDealerMain();
                    updateViews();
                }
            } else
            {
                String msg = jb.getString("message");
                // A failure whose message is exactly "Invalid Deal Token!" is silenced; any other
                // failure message is shown to the user as returned.
                if (msg.equals("Invalid Deal Token!"))
                {
                    // 令牌无效时不提示
                } else
                {
                    ToastUtil.showToast(OnlineLoanInformationActivity.this, jb.getString("message"));
                }
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    // -------------------------------------------------------------------------------------------
    // 事件监听
    // -------------------------------------------------------------------------------------------
    

    public void onClick(View v)
    {
        // Dispatches by view id; tapping a filled block or its upload prompt opens the same photo
        // screen for that block.
        int id = v.getId();
        // 跳转至法人拍照
        if (id == ViewIds.legInfoId || id == ViewIds.legUploadId)
        {
            Intent mIntent = new Intent(this, PhotographIDCardAcitivity.class);
            // The legal-person branch always sends type 0, whichever of its two views was tapped.
            mIntent.putExtra("type", 0);
            mIntent.putExtra("appKey", appKey);
            mIntent.putExtra("dealerCode", dealerCode);
            startActivity(mIntent);
        }
        // 跳转至实控人拍照
        else if (id == ViewIds.realUploadId || id == ViewIds.realInfoId)
        {
            Intent mIntent = new Intent(this, PhotographIDCardAcitivity.class);
            // The controller branch sends type 2 when the controller data is already complete and
            // type 1 otherwise.
            if (dealerInfo.isRealComplete())
            {
                mIntent.putExtra("type", 2);
            } else
            {
                mIntent.putExtra("type", 1);
            }
            mIntent.putExtra("appKey", appKey);
            mIntent.putExtra("dealerCode", dealerCode);
            startActivity(mIntent);
        }
        // 跳转至营业执照拍照
        else if (id == ViewIds.licenseUploadId || id == ViewIds.licenseInfoId)
        {
            Intent mIntent = new Intent(this, PhotographLicenseActivity.class);
            mIntent.putExtra("appKey", appKey);
            mIntent.putExtra("dealerCode", dealerCode);
            startActivity(mIntent);
        }
        // 切换条款确认状态
        else if (id == ViewIds.licenseBlockId || id == ViewIds.agreeButtonId)
        {
            // Tapping either the terms block or the button flips the same selected state.
            agreeButton.setSelected(!agreeButton.isSelected());
        }
        // 提交按钮
        else if (id == ViewIds.submitButtonId)
        {
            // The checks run in a fixed order: legal person, then terms, then region, and only the
            // first failure is reported. Actual controller and licence completion are not required
            // to submit. A tap before a load has finished is ignored.
            if (dealerInfo == null)
            {
                return;
            }
            if (!dealerInfo.isLegComplete())
            {
                ToastUtil.showToast(this, "您需要上传法人信息！");
            } else
            {
                if (!agreeButton.isSelected())
                {
                    ToastUtil.showToast(this, "您需要确认条款！");
                } else
                {
                    if (dealerInfo.getProvincesCode() == null || dealerInfo.getProvincesCode().length() <= 0)
                    {
                        ToastUtil.showToast(this, "您需要选择所在区域！");
                    } else
                    {
                        saveDealerInfo();
                    }
                }
            }
        }
        // 选择省份
        else if (id == ViewIds.provinceSelectId)
        {
            // Starts a new region chain from the province list.
            loadProvinces();
        }
        // 返回按钮
        else if (id == ViewIds.backButtonId)
        {
            finish();
        } else if (id == ViewIds.emptyLayoutId)
        {
            // 空布局点击不处理
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.onlineLoanInfoLayout);
        // 布局初始化
        legUploadLayout = (RelativeLayout) findViewById(ViewIds.legUploadId);
        realUploadLayout = (RelativeLayout) findViewById(ViewIds.realUploadId);
        licenseUploadLayout = (RelativeLayout) findViewById(ViewIds.licenseUploadId);
        footerLayout = (RelativeLayout) findViewById(ViewIds.footerId);
        
        legInfoLayout = (LinearLayout) findViewById(ViewIds.legInfoId);
        realInfoLayout = (LinearLayout) findViewById(ViewIds.realInfoId);
        licenseInfoLayout = (LinearLayout) findViewById(ViewIds.licenseInfoId);
        

        dealerNameText = (TextView) findViewById(ViewIds.dealerNameTextId);
        dealerCodeText = (TextView) findViewById(ViewIds.dealerCodeTextId);
        regionText = (TextView) findViewById(ViewIds.regionTextId);

        legCertType = (TextView) findViewById(ViewIds.legCertTypeId);
        legCustName = (TextView) findViewById(ViewIds.legCustNameId);
        legCertCode = (TextView) findViewById(ViewIds.legCertCodeId);
        realCertType = (TextView) findViewById(ViewIds.realCertTypeId);
        realCustName = (TextView) findViewById(ViewIds.realCustNameId);
        realCertCode = (TextView) findViewById(ViewIds.realCertCodeId);
        realMobile = (TextView) findViewById(ViewIds.realMobileId);
        enterName = (TextView) findViewById(ViewIds.enterNameId);
        licenseNo = (TextView) findViewById(ViewIds.licenseNoId);
        enterCustName = (TextView) findViewById(ViewIds.enterCustNameId);

        emptyLayout = (RelativeLayout) findViewById(ViewIds.emptyLayoutId);
        titleText = (TextView) findViewById(ViewIds.titleTextId);
        contentLayout = (LinearLayout) findViewById(ViewIds.contentLayoutId);

        
        licenseBlock = (LinearLayout) findViewById(ViewIds.licenseBlockId);
        agreeButton = (Button) findViewById(ViewIds.agreeButtonId);
        submitButton = (Button) findViewById(ViewIds.submitButtonId);

        tipOne = (TextView) findViewById(ViewIds.tipOneId);
        tipTwo = (TextView) findViewById(ViewIds.tipTwoId);
        uploadHint = (TextView) findViewById(ViewIds.uploadHintId);

        // The title, hint, tips and footer are fixed for this screen and set once here.
        titleText.setText("开户填报");
        
        contentLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

        uploadHint.setText("请上传证件");
        tipOne.setVisibility(View.VISIBLE);
        tipTwo.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.VISIBLE);
        // 初始化省市区内容
        provinceCodes = new ArrayList<String>();
        provinceNames = new ArrayList<String>();
        cityCodes = new ArrayList<String>();
        cityNames = new ArrayList<String>();
        districtCodes = new ArrayList<String>();
        districtNames = new ArrayList<String>();
        // 初始化数据
        Intent intent = getIntent();
        // Missing extras leave these null, and the null values are then sent with every request.
        appKey = intent.getStringExtra("appKey");
        dealerCode = intent.getStringExtra("dealerCode");
        
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Clearing first makes updateViews hide all blocks while loading, so each return to this
        // screen, including from the photo screens it starts, refetches and redraws the dealer
        // data.
        dealerInfo = null;
        loadDealerMain();
        updateViews();
    }

}
