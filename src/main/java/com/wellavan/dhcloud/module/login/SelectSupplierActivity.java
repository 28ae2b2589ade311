/*
 * Shows the suppliers a user can switch to, paged ten at a time and searchable by keyword, and
 * switches to the one tapped. Each request goes out through HttpRequestManager carrying
 * supplierHandler, and replies come back as message 4 for a list page or 5 for a selection. Shared
 * fields pageIndex, hasMore, loading and keyword drive paging: a new search or clear resets to
 * page 0, and scrolling to the bottom fetches the next page. The "from" extra stored in fromSource
 * decides whether back works, where an empty first page leads, and what happens after a supplier
 * is chosen.
 */
package com.wellavan.dhcloud.module.login;

import adapter.SupplierAdapter;
import app.bridge.result.SupplierHolder;
import app.network.HttpRequestManager;
import app.util.AppUtils;
import app.util.DebugLog;
import app.util.PermissionUtils;

import login.request.SelectSupplierRequest;
import login.request.SupplierListRequest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.tencent.smtt.sdk.WebStorage;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.glide.GlideHelper;
import com.wellavan.dhcloud.common.view.MessageDialog;
import com.wellavan.dhcloud.common.view.NoNetView;
import com.wellavan.dhcloud.common.view.ScrollListView;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpGetSupplierListResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SelectSupplierActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values compared with the "from" intent extra held in fromSource; each comparison calls
     * equals on the constant, so a missing extra (null) matches none of them.
     */
    public static String FROM_LOGIN = "from_login";
    public static String FROM_MAIN_EXPIRES = "from_main_expires";
    public static String FROM_MAIN = "from_main";
    private SupplierHandler supplierHandler;
    /**
     * Keeps only a weak reference to the activity, so a reply that arrives after the activity has
     * been collected is dropped instead of touching its views.
     */
    private static class SupplierHandler extends Handler {
        private WeakReference activityRef;

        private SupplierHandler(SelectSupplierActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        public void dispatchMessage(Message message) {
            SelectSupplierActivity activity = (SelectSupplierActivity)this.activityRef.get();
            if(activity != null) {
                switch (message.what) {
                    case 4:  // supplier list result
                        HttpGetSupplierListResponse obj = (HttpGetSupplierListResponse) message.obj;
                        activity.dismissProgressDialog();
                        // A null list reply is treated as a network failure: the no-net view is
                        // shown, and tapping it re-requests the current pageIndex.
                        if (obj == null) {
                            DebugLog.debugErrorMsg("SelectSupplierActivity GET_SUPPLIER_LIST_EVENT fail");
                            activity.noNetView.setVisibility(android.view.View.VISIBLE);
                            activity.emptyText.setVisibility(android.view.View.GONE);
                            activity.scrollView.setVisibility(android.view.View.GONE);
                        } else {
                            activity.noNetView.setVisibility(android.view.View.GONE);
                            activity.emptyText.setVisibility(android.view.View.GONE);
                            activity.scrollView.setVisibility(android.view.View.VISIBLE);
                            if (obj.getData() != null && obj.getData().getSupplierList() != null && obj.getData().getSupplierList().size() > 0) {
                                // A page shorter than pageSize is the last one: with pageSize 10,
                                // 7 items set hasMore false and scroll loading stops; exactly 10
                                // keeps hasMore true, so one more request may return an empty
                                // page.
                                if (obj.getData().getSupplierList().size() < activity.pageSize) {
                                    activity.hasMore = false;
                                } else {
                                    activity.hasMore = true;
                                }

                                // Page 0 replaces the whole list and rebuilds the
                                // selected-supplier card, while later pages are appended below it.
                                if (activity.pageIndex == 0) {
                                    activity.showSuppliers(obj.getData().getSupplierList());
                                } else {
                                    activity.appendSuppliers(obj.getData().getSupplierList());
                                }
                            } else {
                                // An empty first page of a search only shows the empty text. It returns
                                // before the login redirect below, so a search with no hits never
                                // logs the user out.
                                if (activity.pageIndex == 0 && !TextUtils.isEmpty(activity.keyword)) {
                                    activity.noNetView.setVisibility(android.view.View.GONE);
                                    activity.emptyText.setVisibility(android.view.View.VISIBLE);
                                    activity.scrollView.setVisibility(android.view.View.GONE);
                                    return;
                                }

                                // An empty first page without a keyword sends the user to login.
                                // Both main-screen sources clear the cache first, the login source
                                // does not, and any other source only logs.
                                if (activity.pageIndex == 0 && (SelectSupplierActivity.FROM_MAIN_EXPIRES.equals(activity.fromSource) || SelectSupplierActivity.FROM_MAIN.equals(activity.fromSource))) {
                                    Toast.makeText(activity, activity.getString(R.string.access_token_error), Toast.LENGTH_LONG).show();
                                    AppUtils.clearCache();
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                } else if (activity.pageIndex == 0 && SelectSupplierActivity.FROM_LOGIN.equals(activity.fromSource)) {
                                    Toast.makeText(activity, activity.getString(R.string.access_token_error), Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }

                                // For pages after the first, an empty reply only logs; neither
                                // loading nor hasMore is changed here.
                                DebugLog.debugErrorMsg("SelectSupplierActivity GET_SUPPLIER_LIST_EVENT list is null");
                            }
                        }
                        break;
                    case 5: // select supplier result
                        HttpSelectSupplierResponse selectResult = (HttpSelectSupplierResponse)message.obj;
                        if(selectResult != null) {
                            // A code of "1" is read as success; any other code falls to the
                            // message dialog below.
                            if("1".equals(selectResult.getCode())) {
                                if(selectResult.getData() != null) {
                                    if (FROM_MAIN.equals(activity.fromSource)) {
                                        //选择店 主页出来
                                        EventBus.getDefault().post(new SupplierHolder(selectResult.getData()));
                                    } else {
                                        // Any source other than FROM_MAIN is passed to
                                        // judgeJumpMain, with a flag telling whether it came from
                                        // login.
                                        AppUtils.judgeJumpMain(activity, "", selectResult.getData(), FROM_LOGIN.equals(activity.fromSource));
                                    }

                                    // After a successful switch the WebView storage is wiped and
                                    // the screen closes, whichever branch ran above.
                                    WebStorage.getInstance().deleteAllData();
                                    activity.finish();
                                } else {
                                    DebugLog.debugErrorMsg("SelectSupplierActivity SELECT_SUPPLIER_EVENT fail");
                                }
                            } else {
                                // Non-success replies show the server text in the single-button
                                // dialog; an empty message shows nothing.
                                String errorMessage = selectResult.getMessage();
                                if(!TextUtils.isEmpty(errorMessage)) {
                                    activity.dialog.setMessage(errorMessage);
                                    activity.dialog.show();
                                }
                            }
                        }
                    // Case 5 runs into this empty default, which has no effect.
                    default:
                }
            }
        }
    }
    private MessageDialog dialog;
    /**
     * Lowercased search text from the keyword box; null or empty means no search, which both
     * showSuppliers and the empty-page check test with TextUtils.isEmpty.
     */
    private String keyword;
    private TextView emptyText;
    private ScrollView scrollView;
    private NoNetView noNetView;
    private ImageView backButton;
    private TextView selectedTitle;
    private View selectedCard;
    private ImageView logoImage;
    private TextView tenantNameText;
    private TextView hiddenText;
    private TextView customNameText;
    private TextView customCodeText;
    private TextView salesOrgText;
    private TextView supplierNameText;
    private TextView mainBrandText;
    private TextView salerText;
    private TextView mainMobileText;
    private LinearLayout mainMobileLayout;
    private LinearLayout salerMobileLayout;
    private ImageView salerCallIcon;
    private TextView listTitle;
    private ScrollListView listView;
    private ImageButton clearButton;
    private SupplierAdapter adapter;
    /**
     * Page length sent to the server; requestPage multiplies it by pageIndex to get the row
     * offset.
     */
    private int pageSize = 10;
    private int pageIndex = 0;
    private boolean hasMore = true;
    /**
     * Set while a scroll-triggered page is in flight so repeated touches at the bottom do not
     * request the same page twice; appendSuppliers clears it.
     */
    private boolean loading = false;
    private String fromSource = "";
    /**
     * Rows shown in the list and indexed by item clicks; when no keyword is set, the first page
     * leaves the selected supplier out of it.
     */
    private ArrayList supplierList = new ArrayList();
    /**
     * Supplier passed in by the caller, shown in its own card; may be null when the extra is
     * absent.
     */
    private SelectedSupplier selectedSupplier = null;

    /**
     * Adds a later page, skipping any entry whose tenantId, tenantUid and supplierId all equal the
     * selected supplier's, so that supplier is not listed again under its card; a difference in
     * any one of the three keeps the row.
     */
    private void appendSuppliers(ArrayList list) {
        if(this.selectedSupplier != null) {
            for(int i = 0; i < list.size(); ++i) {
                if(!this.selectedSupplier.getTenantId().equals(((SelectedSupplier)list.get(i)).getTenantId()) || !this.selectedSupplier.getTenantUid().equals(((SelectedSupplier)list.get(i)).getTenantUid()) || !this.selectedSupplier.getSupplierId().equals(((SelectedSupplier)list.get(i)).getSupplierId())) {
                    this.supplierList.add((SelectedSupplier)list.get(i));
                }
            }
        } else {
            this.supplierList.addAll(list);
        }

        this.adapter.setDataList(this, this.supplierList);
        this.adapter.notifyDataSetChanged();
        // Clearing loading here is what lets the next bottom-of-scroll touch fetch another page.
        this.loading = false;
    }

    /**
     * Refetches page 0 only when a search was active; clearing an already empty box just empties
     * the text, which hides the clear button through the TextWatcher.
     */
    private void clearSearch(EditText editText, View view) {
        if(!TextUtils.isEmpty(this.keyword)) {
            this.keyword = "";
            this.pageIndex = 0;
            this.loading = false;
            this.emptyText.setVisibility(View.GONE);
            this.requestPage(this.pageIndex);
        }

        editText.setText("");
    }

    /**
     * Rebuilds the list from a first page. With a selected supplier and no keyword, the matching
     * row is pulled out and becomes the new selectedSupplier, so the card shows the server's
     * current copy, and the rest go to the list. A search, or no selection, hides the card and
     * lists every row.
     */
    private void showSuppliers(ArrayList list) {
        this.supplierList.clear();
        if(this.selectedSupplier != null) {
            if(TextUtils.isEmpty(this.keyword)) {
                for(int i = 0; i < list.size(); ++i) {
                    if(this.selectedSupplier.getTenantId().equals(((SelectedSupplier)list.get(i)).getTenantId()) && this.selectedSupplier.getTenantUid().equals(((SelectedSupplier)list.get(i)).getTenantUid()) && this.selectedSupplier.getSupplierId().equals(((SelectedSupplier)list.get(i)).getSupplierId())) {
                        this.selectedSupplier = (SelectedSupplier)list.get(i);
                    } else {
                        this.supplierList.add((SelectedSupplier)list.get(i));
                    }
                }

                this.selectedTitle.setVisibility(View.VISIBLE);
                this.selectedCard.setVisibility(View.VISIBLE);
                this.listTitle.setVisibility(View.VISIBLE);
                // Loads the tenant logo into the card, falling back to the logo_default drawable
                // if loading fails.
                GlideHelper.with(context)
                        .load(this.selectedSupplier.getLogoUrl())
                        .error(ContextCompat.getDrawable(context, R.drawable.logo_default))
                        .into(this.logoImage);
                this.tenantNameText.setText(this.selectedSupplier.getTenantName());
                String text = this.getString(R.string.custom_name) + this.getString(R.string.string_colon) + this.selectedSupplier.getCustomName();
                this.customNameText.setText(text);
                text = this.getString(R.string.custom_code) + this.getString(R.string.string_colon) + this.selectedSupplier.getCustomCode();
                this.customCodeText.setText(text);
                if(!TextUtils.isEmpty(this.selectedSupplier.getSalesOrgName())) {
                    text = this.getString(R.string.sales_org) + this.getString(R.string.string_colon) + this.selectedSupplier.getSalesOrgName();
                    this.salesOrgText.setText(text);
                    this.salesOrgText.setVisibility(View.VISIBLE);
                } else {
                    this.salesOrgText.setVisibility(View.GONE);
                }

                text = this.getString(R.string.supplier_name) + this.getString(R.string.string_colon) + this.selectedSupplier.getSupplierName();
                this.supplierNameText.setText(text);
                text = this.getString(R.string.main_brand) + this.getString(R.string.string_colon) + this.selectedSupplier.getMainBrand();
                this.mainBrandText.setText(text);
                // Name and mobile are joined by two spaces, for example a name and number of 10
                // digits give "label: name  0123456789".
                text = this.getString(R.string.saler) + this.getString(R.string.string_colon) + this.selectedSupplier.getSalerName() + "  " + this.selectedSupplier.getSalerMobile();
                this.salerText.setText(text);
                if(!TextUtils.isEmpty(this.selectedSupplier.getMainMobile())) {
                    this.mainMobileLayout.setVisibility(View.VISIBLE);
                    // The number is kept in the view tag so the click listener can read it back
                    // for the call-permission check.
                    this.mainMobileLayout.setTag(this.selectedSupplier.getMainMobile());
                    this.mainMobileText.setText(this.selectedSupplier.getMainMobile());
                } else {
                    this.mainMobileLayout.setVisibility(View.GONE);
                }

                this.mainMobileLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        PermissionUtils.judgeCallPermission((Activity) SelectSupplierActivity.this.context, view.getTag().toString());
                    }
                });
                // The tag is set even when the number is empty, but a listener is attached only
                // for a non-empty number; the else branch removes any listener left from an
                // earlier page 0.
                this.salerMobileLayout.setTag(this.selectedSupplier.getSalerMobile());
                if(!TextUtils.isEmpty(this.selectedSupplier.getSalerMobile())) {
                    this.salerCallIcon.setVisibility(View.VISIBLE);
                    this.salerMobileLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            PermissionUtils.judgeCallPermission((Activity) SelectSupplierActivity.this.context, view.getTag().toString());
                        }
                    });
                } else {
                    this.salerCallIcon.setVisibility(View.GONE);
                    this.salerMobileLayout.setOnClickListener(null);
                }
            } else {
                this.supplierList.addAll(list);
                this.selectedTitle.setVisibility(View.GONE);
                this.selectedCard.setVisibility(View.GONE);
                this.listTitle.setVisibility(View.GONE);
            }
        } else {
            this.supplierList.addAll(list);
            this.selectedTitle.setVisibility(View.GONE);
            this.selectedCard.setVisibility(View.GONE);
            this.listTitle.setVisibility(View.GONE);
        }

        // With no rows left, for example when the only result was the selected supplier, the list
        // and its title are hidden.
        if(this.supplierList.size() == 0) {
            this.listTitle.setVisibility(View.GONE);
            this.listView.setVisibility(View.GONE);
        } else {
            // loginChecked becomes true only when the source is login and the list holds other
            // than exactly one row: 3 rows give true, 1 row gives false, as does any non-login
            // source.
            if(FROM_LOGIN.equals(this.fromSource) && this.supplierList.size() != 1) {
                DHApplication.loginChecked = true;
            } else {
                DHApplication.loginChecked = false;
            }

            // The list title shows only when no search is active.
            if(TextUtils.isEmpty(this.keyword)) {
                this.listTitle.setVisibility(View.VISIBLE);
            } else {
                this.listTitle.setVisibility(View.GONE);
            }

            this.listView.setVisibility(View.VISIBLE);
            // The adapter gets supplierList itself, so item click positions index the same list.
            this.adapter.setDataList(this, this.supplierList);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks for one page starting at page times pageSize, for example page 2 gives offset 20 and
     * count 10, filtered by the current uid and keyword; the progress dialog it opens is dismissed
     * when reply 4 arrives.
     */
    private void requestPage(int page) {
        this.showProgressDialog("");
        SupplierListRequest request = new SupplierListRequest(this.supplierHandler, page * this.pageSize, this.pageSize, AppUtils.getUid(), this.keyword);
        HttpRequestManager.getInstance().addRequest(request);
    }

    /**
     * Only the FROM_MAIN source can leave this screen by back; for login and expired sources back
     * does nothing, which matches the back button being hidden for them.
     */
    private void handleBack() {
        if(FROM_MAIN.equals(this.fromSource)) {
            this.finish();
        }
    }

    public void initData() {
        // May be null when the extra is missing; every check on fromSource is null-tolerant.
        this.fromSource = this.getIntent().getStringExtra("from");
        this.selectedSupplier = (SelectedSupplier)this.getIntent().getSerializableExtra("selected_supplier");
        // requestPage passes supplierHandler to each request, so it must be created before the first page
        // is requested.
        this.supplierHandler = new SupplierHandler(this);
    }

    /**
     * Binds the search box, scroll paging, retry view, selected-supplier card, list and message
     * dialog; the card and list title start hidden until showSuppliers decides.
     */
    public void initView() {
        final EditText keywordEdit = (EditText)this.findViewById(R.id.keyword_edit);
        SelectSupplierActivity activity = this;
        (this.clearButton = (ImageButton)this.findViewById(R.id.clear_button)).setOnClickListener(v -> {
            activity.clearSearch(keywordEdit, v);
        });
        keywordEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // INVISIBLE rather than GONE keeps the clear button's space, so the text box does
                // not shift as text is typed or removed.
                if(editable.length() > 0) {
                    SelectSupplierActivity.this.clearButton.setVisibility(View.VISIBLE);
                } else {
                    SelectSupplierActivity.this.clearButton.setVisibility(View.INVISIBLE);
                }

            }

            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Runs the search for the IME search action or for action id 0, which is
                // EditorInfo.IME_NULL; every other action is left to the default handling.
                if(actionId != EditorInfo.IME_ACTION_SEARCH) {
                    if(actionId != 0) {
                        return false;
                    }
                }

                // A new search starts again from page 0 with loading cleared, so any paging state
                // from the previous query is dropped.
                SelectSupplierActivity.this.keyword = keywordEdit.getText().toString().toLowerCase();
                SelectSupplierActivity.this.pageIndex = 0;
                SelectSupplierActivity.this.loading = false;
                SelectSupplierActivity.this.requestPage(SelectSupplierActivity.this.pageIndex);
                return true;
            }
        });
        this.scrollView = (ScrollView)this.findViewById(R.id.scroll_root);
        // load the next page once the list is scrolled to the bottom
        this.scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                SelectSupplierActivity.this.scrollView.getScrollY();
                // Bottom is reached when content height minus viewport height is at most scrollY:
                // content 2000, viewport 800 and scrollY 1200 give 1200 <= 1200, so the next page
                // is requested. This is checked only on touch events.
                if(SelectSupplierActivity.this.scrollView.getChildAt(0).getHeight() - SelectSupplierActivity.this.scrollView.getHeight() <= SelectSupplierActivity.this.scrollView.getScrollY() && SelectSupplierActivity.this.hasMore && !SelectSupplierActivity.this.loading) {
                    // pageIndex advances before the request, and loading stays true until
                    // appendSuppliers resets it.
                    SelectSupplierActivity.this.pageIndex = SelectSupplierActivity.this.pageIndex + 1;
                    SelectSupplierActivity.this.loading = true;
                    SelectSupplierActivity.this.requestPage(SelectSupplierActivity.this.pageIndex);
                }

                // Returning false lets the ScrollView still handle the touch and scroll normally.
                return false;
            }
        });
        (this.noNetView = (NoNetView)this.findViewById(R.id.no_net_view)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Retries whatever page failed, since pageIndex was already set when that page was
                // requested.
                SelectSupplierActivity.this.requestPage(SelectSupplierActivity.this.pageIndex);
            }
        });
        (this.emptyText = (TextView)this.findViewById(R.id.empty_text)).setVisibility(View.GONE);
        (this.backButton = (ImageView)this.findViewById(R.id.back_button)).setOnClickListener(this);
        // Hidden for the login and expired sources, whose back handling does nothing.
        if(FROM_LOGIN.equals(this.fromSource) || FROM_MAIN_EXPIRES.equals(this.fromSource)) {
            this.backButton.setVisibility(View.INVISIBLE);
        }

        this.selectedTitle = (TextView)this.findViewById(R.id.selected_title);
        this.selectedCard = this.findViewById(R.id.selected_supplier_card);
        // Card clicks reach onClick, which only reacts to back_button, so tapping the card has no
        // effect there.
        this.selectedCard.setOnClickListener(this);
        this.tenantNameText = (TextView)this.selectedCard.findViewById(R.id.tenant_name_text);
        this.logoImage = (ImageView)this.selectedCard.findViewById(R.id.tenant_logo_image);
        this.hiddenText = (TextView)this.selectedCard.findViewById(R.id.hidden_text);
        this.hiddenText.setVisibility(View.GONE);
        this.customNameText = (TextView)this.selectedCard.findViewById(R.id.custom_name_text);
        this.customCodeText = (TextView)this.selectedCard.findViewById(R.id.custom_code_text);
        this.salesOrgText = (TextView)this.selectedCard.findViewById(R.id.sales_org_text);
        this.supplierNameText = (TextView)this.selectedCard.findViewById(R.id.supplier_name_text);
        this.mainBrandText = (TextView)this.selectedCard.findViewById(R.id.main_brand_text);
        this.salerText = (TextView)this.selectedCard.findViewById(R.id.saler_text);
        this.mainMobileText = (TextView)this.selectedCard.findViewById(R.id.main_mobile_text);
        this.mainMobileLayout = (LinearLayout)this.selectedCard.findViewById(R.id.main_mobile_layout);
        this.salerMobileLayout = (LinearLayout)this.selectedCard.findViewById(R.id.saler_mobile_layout);
        this.salerCallIcon = (ImageView)this.selectedCard.findViewById(R.id.saler_call_icon);
        this.listTitle = (TextView)this.findViewById(R.id.list_title);
        this.selectedTitle.setVisibility(View.GONE);
        this.selectedCard.setVisibility(View.GONE);
        this.listTitle.setVisibility(View.GONE);
        this.listView = (ScrollListView)this.findViewById(R.id.listview);
        this.listView.setFocusable(false);
        this.adapter = new SupplierAdapter();
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position maps straight into supplierList, the same list the adapter
                // displays.
                SelectedSupplier supplier = (SelectedSupplier)SelectSupplierActivity.this.supplierList.get(position);
                // Sends the chosen supplier's customId, supplierId, tenantId and type; the reply
                // comes back to supplierHandler as message 5, and no progress dialog is shown
                // meanwhile.
                SelectSupplierRequest request = new SelectSupplierRequest(SelectSupplierActivity.this.supplierHandler, supplier.getCustomId(), supplier.getSupplierId(), supplier.getTenantId(), supplier.getType());
                HttpRequestManager.getInstance().addRequest(request);
            }
        });
        // Single-button dialog used for server error messages from a selection; its button
        // msg_dialog_btn3 simply dismisses it.
        this.dialog = new MessageDialog(this, "", MessageDialog.SINGLE_BUTTON, new MessageDialog.ButtonClickListener() {
            public void onClick(View view) {
                switch(view.getId()) {
                    case R.id.msg_dialog_btn3:
                        SelectSupplierActivity.this.dialog.dismiss();
                    default:
                }
            }
        });
    }

    public void onClick(View view) {
        switch(view.getId()) {
            // The case runs into an empty default, so only back_button has an effect.
            case R.id.back_button:
                this.handleBack();
            default:
        }
    }

    /**
     * Requests the first page once super.onCreate has returned; the request carries
     * supplierHandler, which initData creates.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestPage(this.pageIndex);
    }

    /**
     * The back key is always consumed, so it closes the screen only through handleBack's FROM_MAIN
     * check.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            this.handleBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Layout inflated for this screen, holding every view id that initView looks up.
     */
    public int getLayoutId() {
        return R.layout.activity_select_supplier;
    }
}
