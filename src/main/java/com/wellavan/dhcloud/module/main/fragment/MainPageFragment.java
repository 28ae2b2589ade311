/*
 * Builds and runs the home screen. initView wires the fixed header controls. processDynamicView
 * inflates one section for each key in the shop decoration map into a shared container, and
 * loadHomeData queues one request per section present. Every request carries requestHandler, whose
 * MainPageHandler turns each reply, chosen by its what code, into a call on the hosting
 * MainActivity. The fragment's public setters take the same data types and fill the matching
 * section, hiding it when data is empty. Paging state and the refreshing flag are shared by the
 * scroll listener, the refresh path and the reply path.
 */
package com.wellavan.dhcloud.module.main.fragment;

import app.util.FileUtils;
import app.util.PrintHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.wellavan.dhcloud.R;
import storage.AppContextHolder;
import app.model.ValueHolder;
import com.wellavan.dhcloud.app.DHApplication;
import app.core.CachePaths;
import app.network.HttpRequestManager;
import app.network.JsonRequestManager;
import app.request.BannerRequest;
import app.request.HotProductRequest;
import app.request.MenuInfoRequest;
import app.request.MjPromotionRequest;
import app.request.MzPromotionRequest;
import app.request.NoticeListRequest;
import app.request.ProductListRequest;
import app.request.RelStrategyRequest;
import app.request.ShopWindowRequest;
import app.request.TjPromotionRequest;
import app.request.VoucherCountRequest;
import app.request.ZhPromotionRequest;
import app.request.UserFieldSaveRequest;
import app.request.MenuIdRequest;
import request.WaitReceiveCountRequest;
import request.WaitSendCountRequest;
import app.request.AssetListRequest;
import app.request.AssetValueRequest;
import app.util.AppUtils;
import app.util.ProtocolNavigator;
import app.util.DebugLog;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.base.BaseFragment;
import com.wellavan.dhcloud.common.glide.GlideHelper;
import com.wellavan.dhcloud.common.view.Banner;
import com.wellavan.dhcloud.common.view.FlowLayout;
import com.wellavan.dhcloud.common.view.MessageDialog;
import com.wellavan.dhcloud.common.view.MjBanner;
import com.wellavan.dhcloud.common.view.MzBanner;
import com.wellavan.dhcloud.common.view.PullScrollView;
import com.wellavan.dhcloud.common.view.ScrollGridView;
import com.wellavan.dhcloud.common.view.TjBanner;
import com.wellavan.dhcloud.common.view.ZhBanner;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.SelectSupplierActivity;
import com.wellavan.dhcloud.module.login.bean.MenuInfo;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpGetPopUpInfoResponse;
import login.request.PopUpInfoRequest;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloud.module.main.ScanLoginActivity;
import adapter.FilterOptionAdapter;
import adapter.HotProductAdapter;
import adapter.ShopWindowAdapter;
import com.wellavan.dhcloud.module.main.bean.AssetItem;
import com.wellavan.dhcloud.module.main.bean.AssetVal;
import com.wellavan.dhcloud.module.main.bean.BannerItem;
import com.wellavan.dhcloud.module.main.bean.HotProductItem;
import com.wellavan.dhcloud.module.main.bean.MjPromotionItem;
import com.wellavan.dhcloud.module.main.bean.MzPromotionItem;
import com.wellavan.dhcloud.module.main.bean.NoticeItem;
import com.wellavan.dhcloud.module.main.bean.PriceRangeFieldItem;
import com.wellavan.dhcloud.module.main.bean.ShopWindowItem;
import com.wellavan.dhcloud.module.main.bean.TjPromotionItem;
import com.wellavan.dhcloud.module.main.bean.TypeSelect;
import com.wellavan.dhcloud.module.main.bean.ZhPromotionItem;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetAssetListResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetBannerResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetHotProductResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetMenusResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetMjPromotionsResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetMzPromotionsResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetNoticeListResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetRelStrategyResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetShopWindowResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetTjPromotionsResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetZhPromotionsResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpSaveUserFieldResponse;
import com.wellavan.dhcloud.module.main.view.AnimatedPopup;
import com.wellavan.dhcloud.module.main.view.MyVideoView;
import com.wellavan.dhcloud.module.main.view.PageGridView;
import com.wellavan.dhcloud.module.thirdpart.marqueeview.MarqueeView;
import com.wellavan.dhcloud.module.thirdpart.zbar.CaptureActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class MainPageFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout supplierLayout;
    private ImageView scanIcon;
    private ImageView attachIcon;
    private TextView companyNameText;
    private ImageView scanButton;
    /**
     * Supplier from the arguments or from selectNewSupplier. It provides the menu info and the
     * company name, and its id goes with promotion, hot product and shop window requests ("" when
     * null).
     */
    private SelectedSupplier selectedSupplier;
    /**
     * Filter bar, shown by setRelStrategyInfo only when at least one price range field exists.
     */
    private LinearLayout priceFilterLayout;
    private LinearLayout filter1Layout;
    private TextView filter1Label;
    private TextView filter1Value;
    private View filter2Divider;
    private LinearLayout filter2Layout;
    private TextView filter2Label;
    private TextView filter2Value;
    private LinearLayout searchLayout;
    /**
     * Pull-to-refresh container. Its refresh callback runs toRefresh, and setRefreshEnd stops it
     * only while refreshing is true.
     */
    public PullScrollView pullScrollView;
    private TextView refreshTipText;
    private ScrollView scrollView;
    /**
     * Assigned only when the decoration map has key "1". onStart, onStop and setBannerInfo check
     * it for null before use.
     */
    private Banner bannerView;
    private ShopWindowAdapter shopWindowAdapter;

    /**
     * "1" shows asset values and anything else masks them as "***". It is loaded from the stored
     * "dhcloud_asset_eyeopen" value when the asset section is built, and flipped by
     * toggleAssetVisibility.
     */
    private String assetVisibilityFlag = "1";
    /**
     * Parallel to the URL list handed to the banner: the view provider, the click handler and the
     * page-change handler all read media type, id and detail URL from bannerItems.get(position).
     */
    private ArrayList<BannerItem> bannerItems = new ArrayList<>();
    /**
     * Video views keyed by banner position. The view provider creates them lazily and reuses each
     * one for its position until setBannerInfo clears the map.
     */
    private HashMap<Integer, MyVideoView> videoViews = new HashMap<>();
    /**
     * Menu grid data taken from the selected supplier. It can be null, so every reader checks it
     * first.
     */
    private ArrayList<MenuInfo> menuItems = new ArrayList<>();

    private ImageView infoButton;
    private ImageView unreadMsgDot;
    private LinearLayout mjPromotionLayout;
    private LinearLayout mzPromotionLayout;
    private LinearLayout zhPromotionLayout;
    private LinearLayout tjPromotionLayout;
    private LinearLayout hotProductLayout;
    private HotProductAdapter hotProductAdapter;
    private LinearLayout shopWindowLayout;

    private FrameLayout couponTipLayout;
    /**
     * Holds the inflated sections in decoration-map iteration order; it is emptied on every
     * processDynamicView run.
     */
    private LinearLayout dynamicContainer;
    /**
     * Exists only when key "3" was present. setMenusInfo and the count setters use it without a
     * null check.
     */
    private PageGridView pageGridView;
    private MarqueeView noticeMarqueeView;
    private ImageView backToTopButton;
    /**
     * Hot product page last requested. When it is 1, the next reply replaces the list; higher
     * values append (see isHotProductFirstPage).
     */
    private int pageIndex = 1;
    /**
     * Set by loadNextPage and cleared by addHotProductsList, toRefresh, selectNewSupplier or
     * reloadHomeData. While it is set, reaching the bottom does not queue another page.
     */
    private boolean loadingMore = false;
    /**
     * True from toRefresh until setRefreshEnd, so the pull animation is stopped once per refresh.
     */
    private boolean refreshing = false;
    private LinearLayout assetLayout;
    private TextView assetEyeToggle;
    private FlowLayout assetFlowLayout;
    /**
     * Static, so values outlive one fragment instance. Keys are asset URL plus index, e.g.
     * "/x/val" with index 2 gives "/x/val2". The handler fills it, and setAssetVal reads it using
     * the value view's tag as key.
     */
    private static HashMap assetValCache = new HashMap<>();
    /**
     * Created in initData and passed to every request, so all replies come back through
     * MainPageHandler.
     */
    private MainPageHandler requestHandler;

    /**
     * Read from the "cachelogin" argument. When true, onCreateView shows only the cached banner,
     * and loadCachedBanner then clears it.
     */
    private boolean cacheLogin;

    /**
     * Rebuilt by every showFilterPopup call. The calling dropdown method shows it right
     * afterwards, and any option click dismisses it.
     */
    private AnimatedPopup dropDownPopup;

    /**
     * Shared by the camera permission prompt and the save-failure dialog; button handlers dismiss
     * whichever was created last.
     */
    private MessageDialog permissionDialog;

    /**
     * Pending choice for the first filter. saveUserField sends it, and it becomes the AppUtils
     * default only when the save returns code "1".
     */
    private TypeSelect selectedFilter1;
    private TypeSelect selectedFilter2;
    /**
     * Second-filter options keyed by a first-filter option id, filled from the linkage JSON in
     * setRelStrategyInfo. showFilter2Dropdown looks up the current first-filter default id here.
     */
    private HashMap<String, ArrayList<TypeSelect>> linkageOptions = new HashMap<>();

    /**
     * Static handler holding only a weak reference to MainActivity, so queued replies do not keep
     * the activity alive; once it is collected, messages are dropped. Each case casts msg.obj to
     * the type its request returns. When data is present it calls the matching MainActivity
     * method, otherwise it logs the failure.
     */
    private static class MainPageHandler extends Handler {
        private WeakReference activityRef;

        /**
         * Takes a MainActivity only, which is why initData casts the fragment's host to that type.
         */
        private MainPageHandler(MainActivity activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Unchecked cast; the reference only ever holds the MainActivity given to the
            // constructor.
            MainActivity activity = (MainActivity) activityRef.get();
            if(null != activity) {
                switch (msg.what) {
                    case 6:
                        HttpGetBannerResponse bannerResponse = (HttpGetBannerResponse) msg.obj;
                        if (null!=bannerResponse && bannerResponse.getData()!=null) {
                            activity.setBannerInfo(bannerResponse.getData());
                        } else {
                            DebugLog.debugErrorMsg("MainPageFragment GET_BANNER_EVENT fail");
                        }
                        break;
                    case 21:
                        HttpGetMenusResponse menusResponse = (HttpGetMenusResponse)msg.obj;
                        if (menusResponse != null && menusResponse.getData() != null) {
                            activity.setMenusInfo(menusResponse.getData());
                        } else {
                            DebugLog.debugErrorMsg("MainPageFragment GET_MENUS_EVENT fail");
                        }
                        break;
                    case 20:
                        HttpGetNoticeListResponse noticeResponse = (HttpGetNoticeListResponse)msg.obj;
                        if (noticeResponse != null && noticeResponse.getData() != null) {
                            activity.setNoticeList(noticeResponse.getData());
                        } else {
                            DebugLog.debugErrorMsg("MainPageFragment GET_NOTICE_LIST fail");
                        }
                        break;
                    case 15:
                        HttpGetMzPromotionsResponse mzPromotionsResponse = (HttpGetMzPromotionsResponse)msg.obj;
                        if (mzPromotionsResponse != null && mzPromotionsResponse.getData() != null) {
                            activity.setMzPromotions(mzPromotionsResponse.getData());
                        } else {
                            DebugLog.debugErrorMsg("MainPageFragment QUERY_MZPROMOTIONS fail");
                        }
                        break;

                    case 16:
                        HttpGetZhPromotionsResponse zhPromotionsResponse = (HttpGetZhPromotionsResponse)msg.obj;
                        if (zhPromotionsResponse != null && zhPromotionsResponse.getData() != null) {
                            activity.setZhPromotions(zhPromotionsResponse.getData());
                        } else {
                            DebugLog.debugErrorMsg("MainPageFragment QUERY_ZHPROMOTIONS fail");
                        }
                        break;
                    case 35:
                        HttpGetTjPromotionsResponse tjPromotionsResponse = (HttpGetTjPromotionsResponse)msg.obj;
                        if (tjPromotionsResponse != null && tjPromotionsResponse.getData() != null) {
                            activity.setTjPromotions(tjPromotionsResponse.getData());
                        } else {
                            DebugLog.debugErrorMsg("MainPageFragment QUERY_TJPROMOTIONS fail");
                        }
                        break;
                    case 36:
                        HttpGetMjPromotionsResponse mjPromotionsResponse = (HttpGetMjPromotionsResponse)msg.obj;
                        if (mjPromotionsResponse != null && mjPromotionsResponse.getData() != null) {
                            activity.setMjPromotions(mjPromotionsResponse.getData());
                        } else {
                            DebugLog.debugErrorMsg("MainPageFragment QUERY_MJPROMOTIONS fail");
                        }
                        break;
                    case 7:
                        HttpGetHotProductResponse productsResponse = (HttpGetHotProductResponse)msg.obj;
                        if (productsResponse != null && productsResponse.getData() != null) {
                            // The page counter chooses replace or append. After toRefresh or
                            // reloadHomeData pageIndex is 1, so that reply replaces the list;
                            // pages queued by loadNextPage are appended.
                            if (activity.isHotProductFirstPage()) {
                                activity.setHotProductInfo(productsResponse.getData());
                            } else {
                                activity.addHotProductInfo(productsResponse.getData());
                            }
                        } else {
                            DebugLog.debugErrorMsg("MainPageFragment GET_HOT_PRODUCT_EVENT fail");
                        }
                        break;
                    case 42:
                        HttpGetShopWindowResponse shopWindowResponse = (HttpGetShopWindowResponse)msg.obj;
                        if (shopWindowResponse != null && shopWindowResponse.getData() != null) {
                            // A non-empty shop window reply holds only goods ids, so a second
                            // request fetches the products, and its reply arrives as case 43. An
                            // empty window clears the section without that second request.
                            if (shopWindowResponse.getData().size() > 0) {
                                // Joins ids with commas: ids 11 and 12 give "11,12,", and the
                                // trailing comma is trimmed to "11,12".
                                StringBuffer tempStrbuf = new StringBuffer();
                                for(ShopWindowItem item:shopWindowResponse.getData()){
                                    tempStrbuf.append(item.getGoods_id()).append(",");
                                }
                                // 去除最后一个","
                                if (tempStrbuf.toString().endsWith(",")) {
                                    tempStrbuf.deleteCharAt(tempStrbuf.length() - 1);
                                }
                                activity.queryProducts(tempStrbuf.toString());
                            } else {
                                activity.setShopWindowInfo(new ArrayList<HotProductItem.Product>());
                            }
                        } else {
                            DebugLog.debugErrorMsg("MainPageFragment QUERY_SHOPWINDOW_EVENT fail");
                        }
                        break;
                    case 43:
                        HttpGetHotProductResponse shopWindowProductsResponse = (HttpGetHotProductResponse)msg.obj;
                        if (shopWindowProductsResponse != null && shopWindowProductsResponse.getData() != null) {
                            // An empty product list still reaches the activity as an empty list,
                            // so the section is hidden rather than left stale.
                            if (shopWindowProductsResponse.getData().getProducts().size() > 0) {
                                activity.setShopWindowInfo(shopWindowProductsResponse.getData().getProducts());
                            } else {
                                activity.setShopWindowInfo(new ArrayList<HotProductItem.Product>());
                            }
                        } else {
                            DebugLog.debugErrorMsg("MainPageFragment QUERY_PRODUCTS_EVENT fail");
                        }
                        break;
                    case 23:
                        Integer waitSengCount = (Integer)msg.obj;
                        // Negative counts are ignored, e.g. -1 leaves the badge unchanged.
                        if (waitSengCount >=0 ) {
                            activity.setWaitSendCount(waitSengCount);
                        }
                        break;
                    case 51:
                        Integer waitReceiveCount = (Integer)msg.obj;
                        if (waitReceiveCount >=0 ) {
                            activity.setWaitReceiveCount(waitReceiveCount);
                        }
                        break;
                    case 40:
                        ValueHolder couponCount = (ValueHolder)msg.obj;
                        // Only a non-negative count is passed on; a null or negative holder skips
                        // the update.
                        if (couponCount != null &&  couponCount.getlValue() >= 0) {
                            activity.setCouponCount(couponCount);
                        }
                        // Runs whether or not the count was usable, so the coupon reply is what
                        // ends a pull refresh started by toRefresh.
                        activity.setRefreshEnd();
                        break;

                    case 48:
                        HttpGetAssetListResponse assetResponse = (HttpGetAssetListResponse)msg.obj;
                        if (assetResponse != null && assetResponse.getData() != null) {
                            activity.setAssetList(assetResponse.getData());
                        } else {
                            DebugLog.debugErrorMsg("MainPageFragment GET_ASSET_LIST fail");
                        }
                        break;

                    case 49:
                        // Here msg.obj is the request object itself. It carries the asset path and
                        // index it was built with, alongside its result.
                        AssetValueRequest assetValueRequest = (AssetValueRequest)msg.obj;
                        if (assetValueRequest != null && assetValueRequest.result!=null && assetValueRequest.result.getData() != null) {
                            // The key must equal the tag setAssetList put on the value view (URL +
                            // index), so setAssetVal can find that view.
                            String keysTag = assetValueRequest.assetPath+assetValueRequest.assetIndex;
                            assetValCache.put(assetValueRequest.assetPath+assetValueRequest.assetIndex,assetValueRequest.result.getData());
                            activity.setAssetVal(keysTag);
                        }
                        break;

                    case 53:
                        HttpGetPopUpInfoResponse popUpInfoResponse = (HttpGetPopUpInfoResponse) msg.obj;
                        if (popUpInfoResponse != null && popUpInfoResponse.getData() != null) {
                            activity.handlePopUpInfo(popUpInfoResponse.getData());
                        } else {
                            DebugLog.debugErrorMsg("MainPageFragment GET_POPUP_INFO_EVENT fail");
                        }
                        break;
                    case 45:
                        HttpGetRelStrategyResponse relStrategyResponse = (HttpGetRelStrategyResponse) msg.obj;
                        // With no data, a non-empty server message is shown through alertError; an
                        // empty message is dropped.
                        if (relStrategyResponse != null) {
                            if (relStrategyResponse.getData() != null) {
                                activity.setRelStrategyInfo(relStrategyResponse.getData());
                            } else {
                                if (!TextUtils.isEmpty(relStrategyResponse.getMessage())) {
                                    activity.alertError(relStrategyResponse.getMessage());
                                }
                            }
                        } else {
                            DebugLog.debugErrorMsg("MainPageFragment GET_RELSTRATEGY_EVENT fail");
                        }
                        break;
                    case 50:
                        HttpSaveUserFieldResponse saveUserFieldResponse = (HttpSaveUserFieldResponse) msg.obj;
                        // Dismisses the progress dialog opened by saveUserField for every reply,
                        // including a null one.
                        activity.dismissProgressDialog();
                        if (saveUserFieldResponse != null) {
                            activity.saveUserFieldBack(saveUserFieldResponse);
                        }
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void initView() {
        // The coupon tip shows only when DHApplication.loginChecked is set. Tapping it hides it
        // (see onClick).
        couponTipLayout = rootView.findViewById(R.id.layout_coupon_tip);
        if (DHApplication.loginChecked) {
            couponTipLayout.setVisibility(View.VISIBLE);
        } else {
            couponTipLayout.setVisibility(View.GONE);
        }
        couponTipLayout.setOnClickListener(this);
        infoButton = rootView.findViewById(R.id.img_info);
        infoButton.setOnClickListener(this);
        unreadMsgDot = rootView.findViewById(R.id.img_unReadMsg);
        supplierLayout = rootView.findViewById(R.id.layout_supplier);
        supplierLayout.setOnClickListener(this);
        scanIcon = rootView.findViewById(R.id.scan_iconimg);
        companyNameText = rootView.findViewById(R.id.company_name);
        companyNameText.setText(AppUtils.getCompanyName(selectedSupplier));
        scanButton = rootView.findViewById(R.id.img_scan);
        scanButton.setOnClickListener(this);
        // For uid 10025 the scan button is hidden, and the right icon group gets 12dp of right
        // padding instead.
        if (AppUtils.getUid() == 10025) {
            scanButton.setVisibility(View.GONE);
            View rightIconLayout = rootView.findViewById(R.id.right_icon);
            rightIconLayout.setPadding(0,0, AppUtils.dip2px(getContext(),12),0);
        }

        priceFilterLayout = rootView.findViewById(R.id.price_filter);
        filter1Layout = rootView.findViewById(R.id.layout_filter1);
        filter1Label = rootView.findViewById(R.id.filter1_label);
        filter1Value = rootView.findViewById(R.id.filter1_value);
        filter2Divider = rootView.findViewById(R.id.filter2_divider);
        filter2Layout = rootView.findViewById(R.id.layout_filter2);
        filter2Label = rootView.findViewById(R.id.filter2_label);
        filter2Value = rootView.findViewById(R.id.filter2_value);

        searchLayout = rootView.findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(this);

        refreshTipText = rootView.findViewById(R.id.refresh_tip_text);
        pullScrollView = rootView.findViewById(R.id.pull_scroll);
        pullScrollView.setOnRefreshListener(new PullScrollView.OnRefreshListener() {
            @Override
            public void refresh() {
                toRefresh();
            }
        });

        scrollView = rootView.findViewById(R.id.scroll_view);
        // Runs on every touch of the scroll view and returns false, so the ScrollView still
        // handles scrolling. It only updates the back-to-top button and may trigger paging.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int scrollY = scrollView.getScrollY();
                int scrollViewHeight = scrollView.getMeasuredHeight();

                // Uses integer division. With a 1000px view the button appears from scrollY 5000
                // (5000/1000 = 5 > 4) and stays hidden at 4999 (4). The zero check avoids dividing
                // before the view is measured.
                if (scrollViewHeight != 0 && (scrollView.getScrollY() / scrollViewHeight) > 4) {
                    backToTopButton.setVisibility(View.VISIBLE);
                } else {
                    backToTopButton.setVisibility(View.GONE);
                }
                // The view is at the bottom when content height minus view height is at most
                // scrollY, e.g. content 5000, view 1000, scrollY 4000.
                if ((scrollView.getChildAt(0).getHeight()-scrollView.getHeight()) <= scrollView.getScrollY()) {
                    if (hotProductAdapter != null) {
                        // While on page 1 with fewer than 500 items loaded, reaching the bottom
                        // requests no further page.
                        if (pageIndex == 1 && hotProductAdapter.getCount() < 500) {
                            return false;
                        }
                        if (!loadingMore) {
                            loadNextPage();
                        }
                    }
                }
                return false;
            }
        });

        dynamicContainer = rootView.findViewById(R.id.layout_dynamic);
        // Runs before backToTopButton is looked up. This is fine because only the touch and click
        // handlers read the button, and they run later.
        processDynamicView();
        backToTopButton = rootView.findViewById(R.id.img_backTop);
        backToTopButton.setOnClickListener(this);

        TextView receiveButton = rootView.findViewById(R.id.text_receive_coupon);
        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转
                ProtocolNavigator.takeCoupon(getActivity());
            }
        });

        View closeTipView = rootView.findViewById(R.id.coupon_tip_close);
        closeTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the coupon section (R.id.layout_coupon) rather than the tip;
                // setCouponCount can show it again.
                View couponLayout = rootView.findViewById(R.id.layout_coupon);
                couponLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on initData having already set cacheLogin and requestHandler. A cached login
        // shows only the stored banner; otherwise every section is requested, menus included.
        View view = super.onCreateView(inflater,container,savedInstanceState);
        AppUtils.setStatusbarColor(getActivity(), view, 0);
        if (cacheLogin) {
            loadCachedBanner();
        } else {
            loadHomeData(true);
        }
        return view;
    }

    @Override
    public void onStart() {
          super.onStart();
          try {
              // Resumes banner auto-scroll unless the current item has media type "1", the type
              // the view provider renders as MyVideoView. The size check keeps the position inside
              // the current list after a replacement.
              if (bannerView!=null && bannerItems.size() > bannerView.getCurrentP()) {
                  if ("1".equals(bannerItems.get(bannerView.getCurrentP()).getMediaType())) {
                      bannerView.stopAutoScroll();
                  } else {
                      bannerView.startAutoScroll();
                  }
              }
          } catch (Exception e) {
            e.printStackTrace();
          }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // When the fragment leaves the screen, auto-scroll stops and the current position's
            // video view, if any, is reset.
            if (bannerView!=null && bannerItems.size() > bannerView.getCurrentP()) {
                bannerView.stopAutoScroll();
                if (videoViews.get(bannerView.getCurrentP()) != null) {
                    videoViews.get(bannerView.getCurrentP()).resetView();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.main_page_fragment;
    }

    @Override
    protected void initData() {
        // The host must be a MainActivity, or this cast throws.
        requestHandler = new MainPageHandler((MainActivity) getActivity());
        selectedSupplier = (SelectedSupplier)getArguments().getSerializable("supplier_info");
        if (selectedSupplier != null) {
            menuItems = selectedSupplier.getMenuInfo();
        }
        // The arguments must hold a "cachelogin" Boolean; unboxing a missing entry throws.
        cacheLogin = (Boolean)getArguments().getSerializable("cachelogin");
        boolean fromLogin = getArguments().getBoolean("fromLogin", false);
        // The popup info type sent is "1" when the fragment was opened from login and "0"
        // otherwise. The reply is handled as case 53.
        if (fromLogin) {
            reqPopUpInfo("1");
        } else {
            reqPopUpInfo("0");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_info:
                Intent intent1 = new Intent(getActivity(), H5ContentActivity.class);
                String infoUrl = AppUtils.getServerUrl() + "/h5fw/#/_react_/infomation?isFromApp=1";
                intent1.putExtra("url", infoUrl);
                // Started for a result with request code 22.
                getActivity().startActivityForResult(intent1,22);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;

            case R.id.layout_supplier:
                // When isKSFapp is true, AppUtils' own supplier picker is used. Otherwise
                // SelectSupplierActivity opens with the current supplier and the FROM_MAIN marker.
                if (AppUtils.isKSFapp()) {
                    AppUtils.toKSFSelectSupplier(getActivity(), "1");
                } else {
                    Intent intent = new Intent(getActivity(), SelectSupplierActivity.class);
                    intent.putExtra("from", SelectSupplierActivity.FROM_MAIN);
                    intent.putExtra("selected_supplier", selectedSupplier);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
                break;

            case R.id.search_layout:
                String callH5PageUrl = AppUtils.getServerUrl() + "/h5fw/#/_react_/goods/search?isFromApp=1";
                Intent intent2 = new Intent(getActivity(), H5ContentActivity.class);
                intent2.putExtra("url", callH5PageUrl);
                getActivity().startActivity(intent2);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;

            case R.id.img_scan:
                // Without camera permission, a two-button dialog is shown first and its clicks go
                // to onPermissionDialogClick. The scanner opens only when permission is already
                // granted.
                int j = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                if (j != PackageManager.PERMISSION_GRANTED) {
                    permissionDialog = new MessageDialog(getActivity(),
                            getActivity().getString(R.string.dialog_title),
                            getActivity().getString(R.string.permission_require_tip),
                            MessageDialog.DOUBLE_BUTTON,
                            btnView -> onPermissionDialogClick(btnView)
                    );
                    permissionDialog.show();
                } else {
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    // Title and tips both use the camera_scan_barcode text, and "from" is set to
                    // "from_main".
                    intent.putExtra("title", this.getResources().getText(R.string.camera_scan_barcode));
                    intent.putExtra("tips", this.getResources().getText(R.string.camera_scan_barcode));
                    intent.putExtra("from", "from_main");
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
                break;

            case R.id.img_backTop:
                // Hides the button immediately instead of waiting for the touch listener to
                // re-check the scroll position.
                scrollView.smoothScrollTo(0, 0);
                backToTopButton.setVisibility(View.GONE);
                break;

            case R.id.layout_coupon_tip:
                couponTipLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Queues the popup info request with the given type; the reply reaches the handler as case 53.
     */
    public void reqPopUpInfo(String popUpInfoType) {
        PopUpInfoRequest popUpInfoRequest = new PopUpInfoRequest(requestHandler, popUpInfoType);
        JsonRequestManager.getInstance().addRequest(popUpInfoRequest);
    }

    /**
     * Puts the scanned code into the search path as given, e.g. code 123 gives server URL +
     * "/h5fw/#/_react_/goods/search/123?isFromApp=1".
     */
    public void gotoScanH5(String code) {
        Intent intent = new Intent(getActivity(), H5ContentActivity.class);
        intent.putExtra("url", AppUtils.getServerUrl() + "/h5fw/#/_react_/goods/search/" + code + "?isFromApp=1");
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    public void gotoScanLoginConfirm(String qrcode) {
        Intent intent = new Intent(getActivity(), ScanLoginActivity.class);
        intent.putExtra("qrcode", qrcode);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Rebuilds the page body from the decoration map. Key "1" adds the banner, "3" the menu grid,
     * "2" notices, "4" promotions, "6" hot products, "5" the shop window and "8" assets; unknown
     * keys add nothing. Section fields for absent keys keep any earlier value, so the req methods
     * check the same key before requesting.
     */
    public void processDynamicView() {
        dynamicContainer.removeAllViews();
        Iterator iterator = AppUtils.getShopDecoration().entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String moduleId = String.valueOf(entry.getKey());
            if ("1".equals(moduleId)) {
                // Inflated without a parent and then added, so rootView.findViewById can reach the
                // banner only after addView.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.main_page_banner_item, null);
                dynamicContainer.addView(view);
                bannerView = rootView.findViewById(R.id.main_page_banner);
                LinearLayout.LayoutParams bannerLp;
                // Banner height is 178dp when BaseActivity.sLastError is "2" and 112dp otherwise,
                // with 10dp margins on the bottom, left and right.
                if ("2".equals(BaseActivity.sLastError)) {
                    bannerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dip2px(getContext(), 178));
                } else {
                    bannerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dip2px(getContext(), 112));
                }
                bannerLp.bottomMargin = AppUtils.dip2px(getContext(), 10);
                bannerLp.leftMargin = AppUtils.dip2px(getContext(), 10);
                bannerLp.rightMargin = AppUtils.dip2px(getContext(), 10);
                bannerView.setLayoutParams(bannerLp);
                bannerView.setBannerViewProvider(new Banner.BannerViewProvider() {
                    @Override
                    public View getView(ViewGroup parent, String item, int position) {
                        // Media type "1" items get a MyVideoView for the URL, cached by position
                        // so returning to that page reuses it. Other items get a fresh ImageView
                        // loaded by Glide, center-cropped with 12px rounded corners and
                        // product_def on error.
                        if ("1".equals(bannerItems.get(position).getMediaType())) {
                            if (!videoViews.isEmpty() && videoViews.get(position) != null) {
                                return videoViews.get(position);
                            } else {
                                MyVideoView imageView = new MyVideoView(getActivity());
                                imageView.setVideoPath(item);
                                videoViews.put(position,imageView);
                                return imageView;
                            }
                        }
                        ImageView imageView = new ImageView(parent.getContext());
                        ViewPager.LayoutParams params=new ViewPager.LayoutParams();
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        imageView.setLayoutParams(params);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        RequestOptions options = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(12));
                        GlideHelper.with(getActivity()).load(item).error(ContextCompat.getDrawable(getActivity(), R.drawable.product_def)).apply(options).into(imageView);

                        return imageView;
                    }
                });

                bannerView.setItemClickListener(new Banner.BannerItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        // Every click reports the item id through MenuIdRequest. Only non-"1"
                        // items with a detail URL open a page: "/p/1" becomes server URL + "/p/1",
                        // while an http(s) URL is used as is.
                        MenuIdRequest menuIdRequest = new MenuIdRequest(requestHandler, bannerItems.get(position).getId(), "");
                        JsonRequestManager.getInstance().addRequest(menuIdRequest);
                        if (!"1".equals(bannerItems.get(position).getMediaType())) {
                            Intent intent = new Intent(getActivity(), H5ContentActivity.class);
                            String detailUrl = PrintHelper.checkNull(bannerItems.get(position).getUrlDetail());
                            if (!TextUtils.isEmpty(detailUrl)) {
                                intent.putExtra("url", detailUrl.startsWith("http://") || detailUrl.startsWith("https://") ? detailUrl : AppUtils.getServerUrl() + detailUrl);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                            }
                        }
                    }

                    @Override
                    public void onPageChange(int curPosition, int position) {
                        // Auto-scroll stops while a "1" item shows. The page being left has its
                        // video reset, and the new page's video plays only if the position
                        // actually changed.
                        if ("1".equals(bannerItems.get(position).getMediaType())) {
                            bannerView.stopAutoScroll();
                        } else {
                            bannerView.startAutoScroll();
                        }
                        if (videoViews.get(curPosition) != null) {
                            videoViews.get(curPosition).resetView();
                        }
                        if (videoViews.get(position) != null && curPosition != position) {
                            videoViews.get(position).play();
                        }
                    }
                });

            } else if ("3".equals(moduleId)) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.main_page_menu_item, null);
                dynamicContainer.addView(view);
                pageGridView = rootView.findViewById(R.id.main_page_grid);
                // Fewer than 5 menus use page size 4, otherwise 10; e.g. 3 menus give 4 and 7 give
                // 10. With no menus the grid is hidden.
                if (menuItems != null && menuItems.size() != 0) {
                    if (menuItems.size() < 5) {
                        pageGridView.setPageSize(getActivity(), 4);
                    } else {
                        pageGridView.setPageSize(getActivity(), 10);
                    }
                    pageGridView.setVisibility(View.VISIBLE);
                    pageGridView.setData(menuItems);
                } else {
                    pageGridView.setVisibility(View.GONE);
                }
                pageGridView.setOnItemClickListener(new PageGridView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Reads menuItems at click time, so it follows later setMenusInfo calls or
                        // supplier changes.
                        MenuInfo menuInfo = menuItems.get(position);
                        PrintHelper.processClickMenuItem(getActivity(),menuInfo);
                    }
                });
            } else if ("2".equals(moduleId)) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.main_page_notice_item, null);
                dynamicContainer.addView(view);

                noticeMarqueeView = rootView.findViewById(R.id.main_page_notice);
                noticeMarqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View textView) {
                        //跳转

                        NoticeItem.Notice notice = (NoticeItem.Notice) textView.getTag();
                        String h5PageUrl = AppUtils.getServerUrl() + "/h5fw/#/_react_/noticeDetail/" + notice.getId() + "?isFromApp=1";
                        Intent i = new Intent(getActivity(), H5ContentActivity.class);
                        i.putExtra("url", h5PageUrl);
                        getActivity().startActivity(i);
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

                    }
                });
                View showMore = rootView.findViewById(R.id.mainpage_notice_showmore);
                showMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //跳转
                        Intent intent2 = new Intent(getActivity(), H5ContentActivity.class);
                        String noticeListUrl = AppUtils.getServerUrl() + "/h5fw/#/_react_/notice?isFromApp=1";
                        intent2.putExtra("url", noticeListUrl);
                        getActivity().startActivity(intent2);
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                        // Reports the show-more tap with a fixed menu id after starting the page.
                        AppUtils.sendMenuId(requestHandler, "5447576368932477184");
                    }
                });

            }else if ("4".equals(moduleId)) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.main_page_promotion_item, null);
                dynamicContainer.addView(view);

                // Each promotion block starts hidden; its setter shows it once data with entries
                // arrives.
                tjPromotionLayout = (LinearLayout) rootView.findViewById(R.id.layout_index_tjpromotion);
                tjPromotionLayout.setVisibility(View.GONE);

                mjPromotionLayout = (LinearLayout) rootView.findViewById(R.id.layout_index_mjpromotion);
                mjPromotionLayout.setVisibility(View.GONE);

                mzPromotionLayout = (LinearLayout) rootView.findViewById(R.id.layout_index_mzpromotion);
                mzPromotionLayout.setVisibility(View.GONE);

                zhPromotionLayout = (LinearLayout) rootView.findViewById(R.id.layout_index_zhpromotion);
                zhPromotionLayout.setVisibility(View.GONE);

            } else if ("6".equals(moduleId)) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.main_page_hotproduct_item, null);
                dynamicContainer.addView(view);

                hotProductLayout = (LinearLayout) rootView.findViewById(R.id.layout_index_hotproduct);
                hotProductLayout.setVisibility(View.GONE);

                ScrollGridView hotProductGrid = (ScrollGridView)rootView.findViewById(R.id.index_hotproduct_grid);
                hotProductGrid.setFocusable(false);
                hotProductAdapter = new HotProductAdapter();
                hotProductGrid.setAdapter(hotProductAdapter);

                hotProductGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Product URL is server URL + the adapter's detail prefix + "/" + pd_id +
                        // "?isFromApp=1". The shop window grid below uses a fixed goods/detail
                        // path instead.
                        HotProductItem.Product product = (HotProductItem.Product)hotProductAdapter.getDataList().get(position);
                        String urlPrefix = hotProductAdapter.getDetailUrl();
                        String productUrl = AppUtils.getServerUrl() + urlPrefix + "/" + product.getPd_id() + "?isFromApp=1";
                        Intent intent = new Intent(getActivity(), H5ContentActivity.class);
                        intent.putExtra("url", productUrl);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    }
                });
            } else if ("5".equals(moduleId)) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.main_page_shopwindow_item, null);
                dynamicContainer.addView(view);

                shopWindowLayout = (LinearLayout) rootView.findViewById(R.id.layout_index_shopwindow);
                shopWindowLayout.setVisibility(View.GONE);

                ScrollGridView shopWindowGrid = (ScrollGridView)rootView.findViewById(R.id.index_shopwindow_grid);
                shopWindowGrid.setFocusable(false);
                shopWindowAdapter = new ShopWindowAdapter();
                shopWindowGrid.setAdapter(shopWindowAdapter);

                shopWindowGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        HotProductItem.Product product = (HotProductItem.Product)shopWindowAdapter.getDataList().get(position);
                        String productUrl = AppUtils.getServerUrl() + "/h5fw/#/_react_/goods/detail/" + product.getPd_id() + "?isFromApp=1";
                        Intent intent = new Intent(getActivity(), H5ContentActivity.class);
                        intent.putExtra("url", productUrl);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    }
                });
            } else if ("8".equals(moduleId)) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.main_page_asset_item, null);
                dynamicContainer.addView(view);

                assetLayout = (LinearLayout)rootView.findViewById(R.id.layout_asset);
                assetLayout.setVisibility(View.GONE);

                assetEyeToggle = rootView.findViewById(R.id.asset_eye);
                // Tapping the eye toggles masking of all asset values (see toggleAssetVisibility).
                assetEyeToggle.setOnClickListener(toggleView ->toggleAssetVisibility(toggleView) );

                assetFlowLayout = rootView.findViewById(R.id.asset_grid);
                // The stored flag defaults to "1", values shown, when nothing was saved.
                assetVisibilityFlag = AppContextHolder.getKeyValue("dhcloud_asset_eyeopen","1");

            }
        }
    }

    /**
     * Replaces the banner contents. Items and cached video views are cleared first, so old videos
     * cannot reappear at the same positions. Each cover becomes a URL: http(s) as is, a leading
     * "/" gets the image base URL prepended, and anything else gets base URL + "/", e.g. "a.png"
     * gives base + "/a.png". An empty list hides the banner.
     */
    public void setBannerInfo(HttpGetBannerResponse.BannerInfo bannerInfo) {
        bannerItems.clear();
        videoViews.clear();
        bannerItems.addAll(bannerInfo.getNotices());
        ArrayList<String> bannerStrUrls = new ArrayList<String>();
        if (bannerItems !=null && bannerItems.size() > 0) {
            for(int i=0;i<bannerItems.size();i++){
                String cover = bannerItems.get(i).getCover();
                if (!TextUtils.isEmpty(cover) && (cover.startsWith("http://") || cover.startsWith("https://"))) {
                    bannerStrUrls.add(bannerItems.get(i).getCover());
                } else if (!TextUtils.isEmpty(cover) && cover.startsWith("/")){
                    bannerStrUrls.add(AppUtils.getImageUrl() + bannerItems.get(i).getCover());
                } else {
                    bannerStrUrls.add(AppUtils.getImageUrl() + "/" + bannerItems.get(i).getCover());
                }
            }
        }
        if (bannerView !=null) {
            if (bannerStrUrls.size() > 0) {
                bannerView.setVisibility(View.VISIBLE);
                bannerView.setItem(bannerStrUrls);
            } else {
                bannerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Toggles the unread dot; the caller decides whether messages are unread.
     */
    public void setUnreadMsgShow(boolean unreadMsg) {
        if (unreadMsg) {
            unreadMsgDot.setVisibility(View.VISIBLE);
        } else {
            unreadMsgDot.setVisibility(View.GONE);
        }
    }

    /**
     * Any positive count shows the coupon section; 0 or less hides it.
     */
    public void setCouponCount(long couponCount) {
        if (couponCount > 0 ) {
            rootView.findViewById(R.id.layout_coupon).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.layout_coupon).setVisibility(View.GONE);
        }
    }

    public void reqCoupon() {
        VoucherCountRequest voucherCountRequest = new VoucherCountRequest(requestHandler);
        JsonRequestManager.getInstance().addRequest(voucherCountRequest);
    }

    /**
     * Stores the menus on the supplier and then reads them back, so menuItems holds what the
     * supplier returns. Nothing happens when no supplier is selected. pageGridView must exist,
     * which means key "3" was present.
     */
    public void setMenusInfo(ArrayList<MenuInfo> menuInfos) {
        if (selectedSupplier != null) {
            selectedSupplier.setMenuInfo(menuInfos);
            menuItems = null;
            menuItems = selectedSupplier.getMenuInfo();
            if (menuItems != null && menuItems.size() != 0) {
                if (menuItems.size() < 5) {
                    pageGridView.setPageSize(getActivity(), 4);
                } else {
                    pageGridView.setPageSize(getActivity(), 10);
                }
                pageGridView.setVisibility(View.VISIBLE);
                pageGridView.setData(menuItems);
            } else {
                pageGridView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finds the menu with this fixed id, stores the count on it, and updates the badge TextView
     * tagged with the same id in the grid. Above 99 shows the x_99_puls text, 1 to 99 shows the
     * number (e.g. 7 shows "7"), and 0 hides the badge. Only the first matching menu is updated.
     */
    public void setWaitSendCount(int waitSendCount) {
        if (menuItems != null && menuItems.size() > 0) {
            for(MenuInfo menuInfo : menuItems) {
                if ("9222293256293082599".equals(menuInfo.getId())) {
                    menuInfo.count = waitSendCount;
                    View tagView = pageGridView.findViewWithTag("9222293256293082599");
                    if (tagView != null && (tagView instanceof TextView)) {
                        if (waitSendCount > 0) {
                            if (waitSendCount > 99) {
                                ((TextView) tagView).setText(getString(R.string.x_99_puls));
                            } else {
                                ((TextView) tagView).setText(String.valueOf(waitSendCount));
                            }
                            tagView.setVisibility(View.VISIBLE);
                        } else {
                            tagView.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
            }
        }

    }

    /**
     * Same steps as setWaitSendCount, applied to the menu and badge tagged with this other fixed
     * id.
     */
    public void setWaitReceiveCount(int waitReceiveCount) {
        if (menuItems != null && menuItems.size() > 0) {
            for(MenuInfo menuInfo : menuItems) {
                if ("7162592456020337038".equals(menuInfo.getId())) {
                    menuInfo.count = waitReceiveCount;
                    View tagView = pageGridView.findViewWithTag("7162592456020337038");
                    if (tagView != null && (tagView instanceof TextView)) {
                        if (waitReceiveCount > 0) {
                            if (waitReceiveCount > 99) {
                                ((TextView) tagView).setText(getString(R.string.x_99_puls));
                            } else {
                                ((TextView) tagView).setText(String.valueOf(waitReceiveCount));
                            }
                            tagView.setVisibility(View.VISIBLE);
                        } else {
                            tagView.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Shows the notice strip with the server logo (channel_image_def on load error, default_head
     * when there is no URL) and starts the marquee. An empty or missing list hides the strip and
     * clears the marquee. Needs the key "2" section.
     */
    public void setNoticeList(NoticeItem noticeItem) {
        if (noticeItem != null && noticeItem.getInforms() != null && noticeItem.getInforms().size() > 0) {
            View noticeLayout = rootView.findViewById(R.id.layout_notice);
            noticeLayout.setVisibility(View.VISIBLE);
            ImageView logo = rootView.findViewById(R.id.notice_log);
            if (!TextUtils.isEmpty(noticeItem.getEmsvrLogUrl())) {
                GlideHelper.with(getActivity()).load(noticeItem.getEmsvrLogUrl()).error(R.drawable.channel_image_def).into(logo);
            }else{
                logo.setImageResource(R.drawable.default_head);
            }
            noticeMarqueeView.startWithParams(noticeItem.getInforms());
        } else {
            View noticeLayout = rootView.findViewById(R.id.layout_notice);
            noticeLayout.setVisibility(View.GONE);
            noticeMarqueeView.clear();
        }
    }

    /**
     * Unlike the other promotion setters, one ZhBanner takes the whole item rather than one banner
     * per entry. Old views are removed first, so repeated loads do not stack.
     */
    public void setZhPromotions(ZhPromotionItem zhPromotionItem) {
        ArrayList<ZhPromotionItem.ZhPromotionInfo> zhPromotions = zhPromotionItem.getZhPromotions();
        zhPromotionLayout.removeAllViews();
        if (zhPromotions != null && zhPromotions.size() != 0) {
            ZhBanner zhBanner = new ZhBanner(getContext());
            zhBanner.urlPrefix = zhPromotionItem.getDetailUrl();
            zhBanner.showPriceFlag = zhPromotionItem.getPrice_visible();
            zhBanner.bannerType = zhPromotionItem.getPromotion_type();
            zhBanner.setItem(zhPromotionItem);
            zhPromotionLayout.addView(zhBanner);
            zhPromotionLayout.setVisibility(View.VISIBLE);
        } else {
            zhPromotionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one MzBanner per entry, each given the shared detail prefixes, price visibility flag
     * and promotion type. Old banners are removed first.
     */
    public void setMzPromotions(MzPromotionItem mzPromotionItem) {
        ArrayList<MzPromotionItem.MzPromotionInfo> mzPromotions = mzPromotionItem.getMzPromotions();
        mzPromotionLayout.removeAllViews();
        if (mzPromotions != null && mzPromotions.size() != 0) {
            for(int i=0;i<mzPromotions.size();i++){
                MzBanner mzBanner = new MzBanner(getContext());
                mzBanner.urlPrefix = mzPromotionItem.getDetailUrl();
                mzBanner.productUrlPrefix = mzPromotionItem.getPd_detailUrl();
                mzBanner.showPriceFlag = mzPromotionItem.getPrice_visible();
                mzBanner.bannerType = mzPromotionItem.getPromotion_type();
                mzBanner.setItem(mzPromotions.get(i));
                mzPromotionLayout.addView(mzBanner);
            }
            mzPromotionLayout.setVisibility(View.VISIBLE);
        } else {
            mzPromotionLayout.setVisibility(View.GONE);
        }
    }

    public void setTjPromotions(TjPromotionItem tjPromotionItem) {
        ArrayList<TjPromotionItem.TjPromotionInfo> promotions = tjPromotionItem.getMinPrice();

        // Each existing TjBanner gets its cancelTime call before the views are removed. New
        // TjBanners also receive the server time along with their item.
        for(int i=0;i<tjPromotionLayout.getChildCount();i++) {
            if (tjPromotionLayout.getChildAt(i) instanceof TjBanner) {
                ((TjBanner)tjPromotionLayout.getChildAt(i)).cancelTime();
            }
        }
        tjPromotionLayout.removeAllViews();
        if (promotions != null && promotions.size() != 0) {
            for (int i=0; i < promotions.size(); i++) {
                TjBanner tjBanner = new TjBanner(getContext());
                tjBanner.urlPrefix = tjPromotionItem.getDetailUrl();
                tjBanner.productUrlPrefix = tjPromotionItem.getPd_detailUrl();
                tjBanner.showPriceFlag = tjPromotionItem.getPrice_visible();
                tjBanner.bannerType = tjPromotionItem.getPromotion_type();
                tjBanner.setItem(promotions.get(i),tjPromotionItem.getServer_time());
                tjPromotionLayout.addView(tjBanner);
            }
            tjPromotionLayout.setVisibility(View.VISIBLE);
        } else {
            tjPromotionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one MjBanner per full-discount entry, configured like the other promotion banners,
     * after removing the old ones.
     */
    public void setMjPromotions(MjPromotionItem mjPromotionItem) {
        ArrayList<MjPromotionItem.MjPromotionInfo> mjPromotionInfo = mjPromotionItem.getFullDiscounts();
        mjPromotionLayout.removeAllViews();
        if (mjPromotionInfo != null && mjPromotionInfo.size() != 0) {
            for(int i=0;i<mjPromotionInfo.size();i++){
                MjBanner mjBanner = new MjBanner(getContext());
                mjBanner.urlPrefix = mjPromotionItem.getDetailUrl();
                mjBanner.productUrlPrefix = mjPromotionItem.getPd_detailUrl();
                mjBanner.showPriceFlag = mjPromotionItem.getPrice_visible();
                mjBanner.bannerType = mjPromotionItem.getPromotion_type();
                mjBanner.setItem(mjPromotionInfo.get(i));
                mjPromotionLayout.addView(mjBanner);
            }
            mjPromotionLayout.setVisibility(View.VISIBLE);
        } else {
            mjPromotionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appends a page and clears loadingMore, which lets the scroll listener ask for the next page.
     */
    public void addHotProductsList(HotProductItem hotProductItem) {
        loadingMore = false;
        hotProductAdapter.addDataList(hotProductItem);
        hotProductAdapter.notifyDataSetChanged();
    }

    /**
     * An empty first page hides the section without touching the adapter. Otherwise the adapter
     * data is replaced and the section shown.
     */
    public void setHotProductsList(HotProductItem hotProductItem) {
        ArrayList<HotProductItem.Product> products = hotProductItem.getProducts();
        if (products == null || products.size() == 0) {
            hotProductLayout.setVisibility(View.GONE);
        } else {
            hotProductAdapter.setDataList(getActivity(), hotProductItem);
            hotProductAdapter.notifyDataSetChanged();
            hotProductLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fed by handler cases 42 and 43. An empty list hides the window; otherwise the adapter data
     * is replaced.
     */
    public void setShopWindowList(ArrayList<HotProductItem.Product> products) {
        if (products == null || products.size() == 0) {
            shopWindowLayout.setVisibility(View.GONE);
        } else {
            shopWindowAdapter.setDataList(getActivity(), products);
            shopWindowAdapter.notifyDataSetChanged();
            shopWindowLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one tag per asset in a two-column flow. Each tag's value starts as "--" or "***";
     * when the asset has a URL, its value view is tagged URL + index and an AssetValueRequest is
     * queued, and the reply fills the view through the static cache. assetItems must not be null.
     */
    public void setAssetList(ArrayList<AssetItem> assetItems) {
        if (assetItems.size() > 0) {
            assetLayout.setVisibility(View.VISIBLE);
            assetFlowLayout.removeAllViews();
            for(int i=0;i<assetItems.size();i++) {
                AssetItem assetItem = assetItems.get(i);
                View view = LayoutInflater.from(getContext()).inflate(R.layout.main_page_asset_item_tag_layout,null);
                // Two tags per row. On a 1080px screen at density 3, 52dp is 156px, so width is
                // (1080 - 156) / 2 = 462px. Even indexes get a 10dp right margin so items pair up.
                int width = (AppUtils.getScreenWidth_() - AppUtils.dip2px(getContext(), 52)) / 2;
                ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(width, FlowLayout.LayoutParams.WRAP_CONTENT);
                mp.bottomMargin = AppUtils.dip2px(getContext(),12);
                if ((i%2) == 0) {
                    mp.rightMargin = AppUtils.dip2px(getContext(),10);
                }
                view.setLayoutParams(mp);
                // The outer view's tag is the asset link used by openAssetLink; the value view
                // inside carries a different tag, the cache key.
                view.setTag(assetItem.getLink());
                view.setOnClickListener(v -> openAssetLink(v));
                TextView assetTitle = view.findViewById(R.id.item_text);
                assetTitle.setText(assetItem.getFilterName());

                AppCompatTextView assetValue = view.findViewById(R.id.item_value);
                if ("1".equals(assetVisibilityFlag)) {
                    assetValue.setText("--");
                } else {
                    assetValue.setText("***");
                }
                assetFlowLayout.addView(view);
                if (!TextUtils.isEmpty(assetItem.getUrl())) {
                    assetValue.setTag(assetItem.getUrl() + i);
                    AssetValueRequest assetValueRequest = new AssetValueRequest(requestHandler, assetItem.getUrl(), i);
                    JsonRequestManager.getInstance().addRequest(assetValueRequest);
                }
            }
        } else {
            assetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty link does nothing. An http(s) link is used as is; any other link gets the
     * server URL prepended.
     */
    private void openAssetLink(View view) {
        String urlPrefix = view.getTag() == null ? "" : String.valueOf(view.getTag());
        if (!TextUtils.isEmpty(urlPrefix)) {
            Intent intent = new Intent(getContext(), H5ContentActivity.class);
            intent.putExtra("url", urlPrefix.startsWith("http://") || urlPrefix.startsWith("https://") ? urlPrefix : AppUtils.getServerUrl() + urlPrefix);
            getContext().startActivity(intent);
            if (getContext() instanceof Activity) {
                ((Activity)getContext()).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        }
    }

    /**
     * Flips the flag, swaps the eye icon, persists the flag, and redraws every value from the
     * cache at once.
     */
    private void toggleAssetVisibility(View view) {
        if ("1".equals(assetVisibilityFlag)) {
            assetVisibilityFlag = "0";
            assetEyeToggle.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.asset_eye_show,0);
        } else {
            assetVisibilityFlag = "1";
            assetEyeToggle.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.asset_eye_open,0);
        }
        AppContextHolder.setKeyValue("dhcloud_asset_eyeopen", assetVisibilityFlag);
        setAssetItemShow();
    }

    /**
     * Each child's value view is redrawn from its own tag, so values already cached reappear
     * without new requests.
     */
    public void setAssetItemShow() {
        for(int i=0;i<assetFlowLayout.getChildCount();i++) {
            AppCompatTextView itemValue = assetFlowLayout.getChildAt(i).findViewById(R.id.item_value);
            setAssetVal(itemValue);
        }
    }

    /**
     * Called after a value reply is cached. It finds the view by its key tag inside the asset
     * section and does nothing if no view has that tag, e.g. after the list was rebuilt.
     */
    public void setAssetVal(String keyTag) {
        AppCompatTextView itemValue = (AppCompatTextView)assetLayout.findViewWithTag(keyTag);
        setAssetVal(itemValue);
    }

    /**
     * Masked mode always shows "***". Visible mode shows the cached value, or "--" if none has
     * arrived yet.
     */
    public void setAssetVal(AppCompatTextView itemValue) {
        if (itemValue != null) {
            if ("1".equals(assetVisibilityFlag)) {
                AssetVal assetVal = (AssetVal)assetValCache.get(String.valueOf(itemValue.getTag()));
                if (assetVal!=null) {
                    String data = assetVal.getData();
                    String symbol = assetVal.getSymbol();
                    // With a symbol, the first character is drawn at 13sp and everything from the
                    // first "." at 12sp. For example, "¥" + "1234.56" draws "¥" at 13sp, ".56" at
                    // 12sp, and the rest at the view's size.
                    if (!TextUtils.isEmpty(symbol)) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(symbol).append(data);
                        SpannableString valSpannedStr = new SpannableString(sb.toString());
                        valSpannedStr.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        int pointIndex = sb.toString().indexOf(".");
                        if (pointIndex != -1) {
                            valSpannedStr.setSpan(new AbsoluteSizeSpan(12, true), pointIndex, sb.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        itemValue.setText(valSpannedStr);
                    } else {
                        itemValue.setText(data);
                    }
                } else {
                    itemValue.setText("--");
                }
            } else {
                itemValue.setText("***");
            }
        }
    }

    /**
     * Requests the price filter strategy; the reply is handled as case 45.
     */
    private void reqUserInfo() {
        RelStrategyRequest relStrategyRequest = new RelStrategyRequest(requestHandler);
        JsonRequestManager.getInstance().addRequest(relStrategyRequest);
    }

    /**
     * The anchor's tag is the PriceRangeFieldItem set in setRelStrategyInfo, and nothing opens
     * when it has no options. showFilterPopup must run first because it creates the popup shown
     * next.
     */
    private void showFilter1Dropdown(View anchor) {
        PriceRangeFieldItem priceRangeFieldItem = (PriceRangeFieldItem)anchor.getTag();
        ArrayList<TypeSelect> filterOptions = priceRangeFieldItem.getOptions();
        if (filterOptions != null && filterOptions.size() > 0) {
            showFilterPopup(filter1Value, filterOptions, 1);
            dropDownPopup.showAsDropDown(anchor, 0, AppUtils.dip2px(getActivity(),1));
        }
    }

    private void showFilter2Dropdown(View anchor) {
        PriceRangeFieldItem priceRangeFieldItem = (PriceRangeFieldItem)anchor.getTag();
        ArrayList<TypeSelect> filterOptions = priceRangeFieldItem.getOptions();
        // When the current first-filter default has linkage options, those replace the field's own
        // list and the popup opens with no vertical offset. Otherwise the field's full list opens
        // 1dp below.
        ArrayList<TypeSelect> filterOptionsLinkage = linkageOptions.get(AppUtils.getDefaultId1());
        if (filterOptionsLinkage != null && filterOptionsLinkage.size() > 0) {
            showFilterPopup(filter2Value, filterOptionsLinkage, 2);
            dropDownPopup.showAsDropDown(anchor, 0, 0);
        } else {
            if (filterOptions != null && filterOptions.size() > 0) {
                showFilterPopup(filter2Value, filterOptions, 2);
                dropDownPopup.showAsDropDown(anchor, 0, AppUtils.dip2px(getActivity(),1));
            }
        }
    }

    private void showFilterPopup(TextView filterValue, List<TypeSelect> filterOptions, int filterType) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.filter_type_popup, null);
        ListView filterList = (ListView)popView.findViewById(R.id.filter_list);

        // The current id is the stored default for this filter. The adapter marks it, and clicking
        // it only closes the popup without saving.
        String currentId = filterType == 2 ? AppUtils.getDefaultId2() : AppUtils.getDefaultId1();
        FilterOptionAdapter filterOptionAdapter = new FilterOptionAdapter(getActivity(), filterOptions, currentId);
        filterList.setAdapter(filterOptionAdapter);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TypeSelect clickOption = filterOptions.get(position);
                if (!currentId.equals(clickOption.id)){
                    if (filterType == 2) {
                        selectedFilter2 = new TypeSelect();
                        selectedFilter2.id = clickOption.id;
                        selectedFilter2.name = clickOption.name;
                    } else {
                        selectedFilter1 = new TypeSelect();
                        selectedFilter1.id = clickOption.id;
                        selectedFilter1.name = clickOption.name;
                        // When a second filter exists, picking a first option whose linkage list
                        // lacks the current second default also moves the second filter to that
                        // list's first entry. E.g. picking A with linkage [g2, g3] while the
                        // default is g1 selects g2. If the list has the default or is empty, the
                        // second choice is unchanged.
                        if (!TextUtils.isEmpty(AppUtils.getFilterCode2())) {
                            ArrayList<TypeSelect> optionsLinkage = linkageOptions.get(clickOption.id);
                            if (optionsLinkage != null && optionsLinkage.size() > 0) {
                                boolean existDefault = false;
                                for (TypeSelect typeSelect : optionsLinkage) {
                                    if (AppUtils.getDefaultId2().equals(typeSelect.id)) {
                                        existDefault = true;
                                        break;
                                    }
                                }
                                if (!existDefault) {
                                    selectedFilter2 = new TypeSelect();
                                    selectedFilter2.id = optionsLinkage.get(0).id;
                                    selectedFilter2.name = optionsLinkage.get(0).name;
                                }
                            }
                        }
                    }
                    // Saves both filters in one request. The chosen values become defaults only in
                    // saveUserFieldBack.
                    saveUserField();
                }
                dropDownPopup.dismiss();
            }
        });

        dropDownPopup = new AnimatedPopup(getActivity(), popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, AnimatedPopup.AnimType.TYPE_TOP);
    }

    /**
     * Sends {"optionValues": {code1: id1, code2: id2}}, including each filter only when its code
     * is set. The progress dialog opened here is closed by the handler on reply. selectedFilter1
     * and selectedFilter2 must be non-null for every code that is set.
     */
    private void saveUserField() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showProgressDialog("");
        }
        JSONObject params = new JSONObject();
        try {
            JSONObject optionValues = new JSONObject();
            if (!TextUtils.isEmpty(AppUtils.getFilterCode1())) {
                optionValues.put(AppUtils.getFilterCode1(), selectedFilter1.id);
            }
            if (!TextUtils.isEmpty(AppUtils.getFilterCode2())) {
                optionValues.put(AppUtils.getFilterCode2(), selectedFilter2.id);
            }
            params.put("optionValues", optionValues);
        } catch (JSONException e) {
        }
        UserFieldSaveRequest userFieldSaveRequest = new UserFieldSaveRequest(requestHandler, params.toString());
        JsonRequestManager.getInstance().addRequest(userFieldSaveRequest);
    }

    public void saveUserFieldBack(HttpSaveUserFieldResponse saveUserFieldResponse) {
        // On code "1", the selections become defaults, their names are shown, the returned back
        // data is stored, and the filter-dependent sections reload.
        if ("1".equals(saveUserFieldResponse.getCode())) {
            if (selectedFilter1 != null) {
                AppUtils.setDefaultId1(selectedFilter1.id);
                filter1Value.setText(selectedFilter1.name);
            }
            if (selectedFilter2 != null) {
                AppUtils.setDefaultId2(selectedFilter2.id);
                filter2Value.setText(selectedFilter2.name);
            }
            AppUtils.setUserFieldBackData(saveUserFieldResponse.getUserFieldBackData());
            reloadHomeData();
        } else {
            // On code "15424", a single-button dialog shows the server message, and its button
            // re-requests the strategy, rebuilding the filters from the server. Any other code
            // shows the message as a toast, or opt_error_tip when it is empty.
            if ("15424".equals(saveUserFieldResponse.getCode())) {
                permissionDialog = new MessageDialog(getActivity(),
                        getActivity().getString(R.string.dialog_title),
                        saveUserFieldResponse.getMessage(),
                        MessageDialog.SINGLE_BUTTON,
                        new MessageDialog.ButtonClickListener() {
                            @Override
                            public void onClick(View btnView) {
                                switch (btnView.getId()) {
                                    case R.id.msg_dialog_btn3:
                                        permissionDialog.dismiss();
                                        reqUserInfo();
                                        break;
                                }
                            }
                        }
                );
                permissionDialog.show();
            } else {
                String message = saveUserFieldResponse.getMessage();
                if (TextUtils.isEmpty(message)) {
                    message = getContext().getString(R.string.opt_error_tip);
                }
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only the menu grid shows these counts, so both count requests are skipped when key "3" is
     * absent.
     */
    public void reqWaitSendCountList() {
        if (!AppUtils.getShopDecoration().containsKey("3")) {
            return;
        }
        WaitSendCountRequest waitSendCountRequest = new WaitSendCountRequest(requestHandler);
        JsonRequestManager.getInstance().addRequest(waitSendCountRequest);
    }

    public void reqWaitReceiveCountList() {
        if (!AppUtils.getShopDecoration().containsKey("3")) {
            return;
        }
        WaitReceiveCountRequest waitReceiveCountRequest = new WaitReceiveCountRequest(requestHandler);
        JsonRequestManager.getInstance().addRequest(waitReceiveCountRequest);
    }

    /**
     * Button 1 asks for CAMERA with request code 51, and button 2 dismisses the dialog. The
     * scanner is not started here.
     */
    private void onPermissionDialogClick(View view) {
        switch (view.getId()) {
            case R.id.msg_dialog_btn1:
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 51);
                break;
            case R.id.msg_dialog_btn2:
                permissionDialog.dismiss();
                break;
        }
    }

    /**
     * Safe to call on every coupon reply: it acts only while a refresh started by toRefresh is
     * still marked.
     */
    public void setRefreshEnd() {
        if (refreshing) {
            refreshing = false;
            pullScrollView.stopRefresh();
        }
    }

    /**
     * Clears all filter state first: the linkage map, layout tags, stored defaults and back data.
     * It then sets up filter 1 from the first field and, if a second field exists, filter 2 with
     * its linkage options; with no fields the filter bar is hidden. It always ends with
     * reloadHomeData. When relStrategyInfo is non-null, its field list must be non-null.
     */
    public void setRelStrategyInfo(HttpGetRelStrategyResponse.RelStrategyInfo relStrategyInfo) {
        linkageOptions.clear();
        filter1Layout.setTag(null);
        filter2Layout.setTag(null);
        AppUtils.setDefaultId1("");
        AppUtils.setDefaultId2("");
        AppUtils.setUserFieldBackData("");
        if (relStrategyInfo != null && relStrategyInfo.getPriceRangeField().size() > 0) {
            //第1个筛选框处理
            PriceRangeFieldItem filter1Item = relStrategyInfo.getPriceRangeField().get(0);
            AppUtils.setFilterCode1(filter1Item.getFilter_code());
            AppUtils.setDefaultId1(filter1Item.getDefault_id());
            selectedFilter1 = new TypeSelect();
            selectedFilter1.id = filter1Item.getDefault_id();
            selectedFilter1.name = filter1Item.getDefault_value();
            filter1Label.setText(filter1Item.getField_name() + ":");
            filter1Value.setText(filter1Item.getDefault_value());
            // The value view carries its field item as its tag, which showFilter1Dropdown reads
            // back.
            filter1Value.setTag(filter1Item);
            filter1Value.setOnClickListener(view -> showFilter1Dropdown(view));
            //第2个筛选框处理
            if (relStrategyInfo.getPriceRangeField().size() > 1) {
                //需要显示第2个筛选框
                filter2Divider.setVisibility(View.VISIBLE);
                PriceRangeFieldItem filter2Item = relStrategyInfo.getPriceRangeField().get(1);
                // The second filter's code and default are stored in AppUtils too; saveUserField
                // sends code2 only when it is set.
                AppUtils.setFilterCode2(filter2Item.getFilter_code());
                AppUtils.setDefaultId2(filter2Item.getDefault_id());
                selectedFilter2 = new TypeSelect();
                selectedFilter2.id = filter2Item.getDefault_id();
                selectedFilter2.name = filter2Item.getDefault_value();
                filter2Layout.setVisibility(View.VISIBLE);
                filter2Label.setText(filter2Item.getField_name() + ":");
                filter2Value.setText(filter2Item.getDefault_value());
                filter2Value.setTag(filter2Item);
                filter2Value.setOnClickListener(view -> showFilter2Dropdown(view));
                // Walks the linkage JSON. Under the key equal to filter 1's code, each option key
                // maps to an array of field objects. The object whose "code" equals filter 2's
                // code supplies that option's list, keeping only entries whose "visible" is the
                // string "true". A parse error ends the walk, keeping what was stored so far.
                try {
                    //解析linkage结构
                    JSONObject linkages = relStrategyInfo.getLinkagesHashMap();
                    Iterator<String> keys = linkages.keys();
                    while(keys.hasNext()) {
                        String linkageKey = keys.next();
                        if (filter1Item.getFilter_code().equals(linkageKey)) {
                            JSONObject linkageOptionObjs = (JSONObject)linkages.get(linkageKey);
                            Iterator<String> linkageOptionKeys = linkageOptionObjs.keys();
                            while(linkageOptionKeys.hasNext()) {
                                String linkageOptionKey = linkageOptionKeys.next();
                                // E.g. {"c1": {"A": [{"code": "c2", "options": [{"id": "x",
                                // "name": "X", "visible": "true"}]}]}} stores A -> [x] when the
                                // filter codes are c1 and c2.
                                JSONArray filter2OptionsObjs = (JSONArray) linkageOptionObjs.get(linkageOptionKey);
                                for(int j=0; j<filter2OptionsObjs.length(); j++) {
                                    JSONObject filter2Obj = filter2OptionsObjs.getJSONObject(j);
                                    if(filter2Item.getFilter_code().equals(filter2Obj.optString("code"))) {
                                        ArrayList<TypeSelect> filter2Options = new ArrayList<>();
                                        JSONArray filterOptions = filter2Obj.optJSONArray("options");
                                        if (filterOptions != null) {
                                            for (int k = 0; k < filterOptions.length(); k++) {
                                                JSONObject filterOptionObj = filterOptions.getJSONObject(k);
                                                String visible = filterOptionObj.optString("visible");
                                                if ("true".equals(visible)) {
                                                    TypeSelect filterOption = new TypeSelect();
                                                    filterOption.id = filterOptionObj.optString("id");
                                                    filterOption.name = filterOptionObj.optString("name");
                                                    filter2Options.add(filterOption);
                                                }
                                            }
                                        }
                                        // A matching entry with no options array still stores an
                                        // empty list, which showFilter2Dropdown treats the same as
                                        // no linkage.
                                        linkageOptions.put(linkageOptionKey, filter2Options);
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                //只有1个筛选框，隐藏第2个筛选框
                filter2Divider.setVisibility(View.GONE);
                filter2Layout.setVisibility(View.GONE);
            }

            priceFilterLayout.setVisibility(View.VISIBLE);
        } else {
            priceFilterLayout.setVisibility(View.GONE);
        }
        reloadHomeData();
    }

    /**
     * Shows the banner from the file cache under autoCachePath, and only when key "1" is present.
     * A file that yields no data leaves the banner unchanged. Clearing cacheLogin makes the next
     * onCreateView load from the server.
     */
    private void loadCachedBanner() {
        long loginTimeStartTime = System.currentTimeMillis();
        Gson gson = new Gson();
        if (AppUtils.getShopDecoration().containsKey("1")) {
            String cacheData = FileUtils.readTxtFile(CachePaths.autoCachePath + "banner", getContext());
            HttpGetBannerResponse bannerResponse = gson.fromJson(cacheData, HttpGetBannerResponse.class);
            if (bannerResponse != null && bannerResponse.getData() != null) {
                setBannerInfo(bannerResponse.getData());
            }
        }
        cacheLogin = false;
        // Posted so the scroll to top runs after the pending layout pass.
        pullScrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0,0);
            }
        });
        // Prints the elapsed milliseconds to standard output.
        System.out.println("logintime_goto = " + (System.currentTimeMillis() - loginTimeStartTime) + "");
    }

    /**
     * Resets paging, swaps in the new supplier and its menus, and rebuilds every section from the
     * decoration map. It then reloads without the menu request, since menus come from the new
     * supplier's menu info.
     */
    public void selectNewSupplier(SelectedSupplier newSupplier) {
        pageIndex = 1;
        loadingMore = false;
        selectedSupplier = newSupplier;
        if (selectedSupplier != null) {
            menuItems = selectedSupplier.getMenuInfo();
        } else {
            menuItems = null;
        }
        processDynamicView();
        companyNameText.setText(AppUtils.getCompanyName(selectedSupplier));
        scrollView.smoothScrollTo(0, 0);
        backToTopButton.setVisibility(View.GONE);
        loadHomeData(false);
    }

    /**
     * Resets paging and marks refreshing before the requests go out, so the coupon reply can stop
     * the pull animation through setRefreshEnd.
     */
    public void toRefresh() {
        refreshTipText.setText(getString(R.string.loading_tip));
        refreshing = true;
        pageIndex = 1;
        loadingMore = false;
        loadHomeData(true);
    }

    /**
     * The flag is set before the request, so further bottom touches do nothing until this page's
     * reply calls addHotProductsList.
     */
    private void loadNextPage() {
        loadingMore = true;
        pageIndex++;
        reqHotProducts(pageIndex);
    }

    /**
     * Goes through HttpRequestManager, while the other requests here use JsonRequestManager.
     */
    private void reqBanner() {
        if (!AppUtils.getShopDecoration().containsKey("1")) {
            return;
        }
        BannerRequest bannerRequest = new BannerRequest(requestHandler);
        HttpRequestManager.getInstance().addRequest(bannerRequest);
    }

    /**
     * Read by the handler to decide replace or append for a hot product reply.
     */
    public boolean isHotProductFirstPage() {
        return pageIndex == 1;
    }

    /**
     * The parameter shadows the field; callers pass the field's current value.
     */
    private void reqHotProducts(int pageIndex) {
        if (!AppUtils.getShopDecoration().containsKey("6")) {
            return;
        }
        HotProductRequest hotProductRequest = new HotProductRequest(requestHandler, pageIndex, selectedSupplier != null ? selectedSupplier.getSupplierId() : "");
        JsonRequestManager.getInstance().addRequest(hotProductRequest);
    }

    private void reqMenus() {
        if (!AppUtils.getShopDecoration().containsKey("3")) {
            return;
        }
        MenuInfoRequest menuInfoRequest = new MenuInfoRequest(requestHandler);
        JsonRequestManager.getInstance().addRequest(menuInfoRequest);
    }

    private void reqNoticeList() {
        if (!AppUtils.getShopDecoration().containsKey("2")) {
            return;
        }
        NoticeListRequest noticeListRequest = new NoticeListRequest(requestHandler, 0);
        JsonRequestManager.getInstance().addRequest(noticeListRequest);
    }

    /**
     * The four promotion methods all depend on key "4". Each queues one request with its page
     * argument and the supplier id, or "" when no supplier is selected.
     */
    private void reqTjPromotions() {
        if (!AppUtils.getShopDecoration().containsKey("4")) {
            return;
        }
        ZhPromotionRequest  zhPromotionRequest = new ZhPromotionRequest(requestHandler, 0, selectedSupplier != null ? selectedSupplier.getSupplierId() : "");
        JsonRequestManager.getInstance().addRequest(zhPromotionRequest);
    }

    private void reqMjPromotions() {
        if (!AppUtils.getShopDecoration().containsKey("4")) {
            return;
        }
        TjPromotionRequest tjPromotionRequest = new TjPromotionRequest(requestHandler, 1, selectedSupplier != null ? selectedSupplier.getSupplierId() : "");
        JsonRequestManager.getInstance().addRequest(tjPromotionRequest);
    }

    private void reqMzPromotions() {
        if (!AppUtils.getShopDecoration().containsKey("4")) {
            return;
        }
        MjPromotionRequest mjPromotionRequest = new MjPromotionRequest(requestHandler, 1, selectedSupplier != null ? selectedSupplier.getSupplierId() : "");
        JsonRequestManager.getInstance().addRequest(mjPromotionRequest);
    }

    private void reqZhPromotions() {
        if (!AppUtils.getShopDecoration().containsKey("4")) {
            return;
        }
        MzPromotionRequest mzPromotionRequest = new MzPromotionRequest(requestHandler, 1, selectedSupplier != null ? selectedSupplier.getSupplierId() : "");
        JsonRequestManager.getInstance().addRequest(mzPromotionRequest);
    }

    private void reqShopWindow() {
        if (!AppUtils.getShopDecoration().containsKey("5")) {
            return;
        }
        ShopWindowRequest shopWindowRequest = new ShopWindowRequest(requestHandler, selectedSupplier != null ? selectedSupplier.getSupplierId() : "");
        JsonRequestManager.getInstance().addRequest(shopWindowRequest);
    }

    /**
     * Skipped without key "8", because setAssetList needs that section's views.
     */
    public void reqAssetList() {
        if (!AppUtils.getShopDecoration().containsKey("8")) {
            return;
        }
        AssetListRequest assetListRequest = new AssetListRequest(requestHandler);
        JsonRequestManager.getInstance().addRequest(assetListRequest);
    }

    /**
     * goods_id is the comma-joined id list built in the handler's shop window case; the reply is
     * handled as case 43.
     */
    public void queryProducts(String goods_id) {
        ProductListRequest productListRequest = new ProductListRequest(requestHandler, goods_id);
        JsonRequestManager.getInstance().addRequest(productListRequest);
    }

    public SelectedSupplier getSelectSupplierData(){
        return selectedSupplier;
    }

    /**
     * Requests every section that depends on the price filters, and resets paging so the hot
     * product reply replaces the list.
     */
    private void reloadHomeData() {
        reqMjPromotions();
        reqZhPromotions();
        reqMzPromotions();
        reqTjPromotions();
        pageIndex = 1;
        loadingMore = false;
        reqHotProducts(pageIndex);
        reqShopWindow();

    }
    /**
     * reqMenu is false only when switching suppliers. When BaseActivity.sIsLoading is set, the
     * strategy is requested instead, and setRelStrategyInfo calls reloadHomeData once the filters
     * are in place. Otherwise the filter-dependent sections are requested at once.
     */
    private void loadHomeData(boolean reqMenu) {
        reqBanner();
        if(reqMenu){
            reqMenus();
        }
        reqNoticeList();
        reqWaitSendCountList();
        reqWaitReceiveCountList();
        reqCoupon();
        reqAssetList();
        if (BaseActivity.sIsLoading) {
            reqUserInfo();
        } else {
            reloadHomeData();
        }
    }
}
