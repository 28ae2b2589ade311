/*
 * Renders a row of promotion cards under a fixed title taken from a string resource, one card per
 * ZhPromotionInfo, each opening that promotion's web page in H5ContentActivity. init inflates the
 * layout, sets the header label text, and hides the header's more button and one other header
 * view. setItem then binds a ZhPromotionItem and rebuilds every card from its promotion list.
 * urlPrefix and bannerType are read when a card is tapped and showPriceFlag while binding, so
 * callers set them first.
 */
package com.wellavan.dhcloud.common.view;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.glide.GlideHelper;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.main.bean.ZhPromotionItem;

import java.util.ArrayList;

public class ZhBanner extends LinearLayout {

    private LinearLayout itemContainer;
    private TextView titleView;

    /**
     * The last bound item. Each card's click listener captures its own promotion rather than
     * reading this field.
     */
    private ZhPromotionItem item;

    public String urlPrefix;

    public String bannerType;
    public String showPriceFlag;

    /**
     * Card views from the last setItem call, in display order. Each rebind replaces the list
     * rather than clearing it.
     */
    public ArrayList itemViews = new ArrayList();


    public ZhBanner(Context context) {
        this(context, null);
    }

    public ZhBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZhBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected int getLayout() {
        return 2131492997;
    }

    /**
     * Inflating into this view makes the banner itself the parent, so the findViewById calls below
     * search its own children.
     */
    public void init() {
        inflate(getContext(), getLayout(), this);
        TextView moreTv = (TextView) findViewById(2131296811);
        moreTv.setText(getContext().getString(2131689716));
        this.titleView = (TextView) findViewById(2131296810);
        View moreButton = findViewById(2131296812);
        // The more button and the view found next are hidden here, and nothing else in this class
        // shows them again.
        moreButton.setVisibility(View.GONE);
        View layout = findViewById(2131296808);
        layout.setVisibility(View.GONE);

        this.itemContainer = (LinearLayout) findViewById(2131296809);

    }

    public void setItem(final ZhPromotionItem for_item) {
        // A null item leaves the previous title and cards untouched.
        if (for_item == null)
            return;
        this.item = for_item;
        // The title comes from a string resource, not from the item, so it is the same for every
        // binding.
        this.titleView.setText(getContext().getString(2131689713));


        // set product items
        ArrayList<ZhPromotionItem.ZhPromotionInfo> zhPromotionInfos = this.item.getZhPromotions();
        if (zhPromotionInfos != null) {
            // itemViews and itemContainer are both reset, so each call replaces the cards.
            this.itemContainer.removeAllViews();
            this.itemViews = new ArrayList();

            // There is no cap and no overflow card: every promotion in the list gets a card.
            for (int i = 0; i < zhPromotionInfos.size(); i++) {

                View dialogView = LayoutInflater.from(getContext()).inflate(2131493005, null);

                LinearLayout itemLayout = (LinearLayout) dialogView.findViewById(2131296854);
                // Cards are 152 by 190 dp, with a 12 dp left margin on the first and 8 dp on the
                // rest.
                LayoutParams params = new LayoutParams(
                        AppUtils.dip2px(BaseApplication.getAppContext(), 152),
                        AppUtils.dip2px(BaseApplication.getAppContext(), 190));

                if (i == 0) {
                    params.setMargins(AppUtils.dip2px(BaseApplication.getAppContext(), 12), 0, 0, 0);
                } else {
                    params.setMargins(AppUtils.dip2px(BaseApplication.getAppContext(), 8), 0, 0, 0);
                }
                itemLayout.setLayoutParams(params);

                RelativeLayout moreLayout = (RelativeLayout) dialogView.findViewById(2131296853);

                ImageView imageView = (ImageView) dialogView.findViewById(2131296857);
                TextView nameText = (TextView) dialogView.findViewById(2131296855);
                TextView priceText = (TextView) dialogView.findViewById(2131296858);
                // Final so the click listener below reads this card's own promotion id, not the
                // last one in the list.
                final ZhPromotionItem.ZhPromotionInfo promotion = zhPromotionInfos.get(i);

                moreLayout.setVisibility(GONE);
                imageView.setVisibility(VISIBLE);
                nameText.setVisibility(VISIBLE);

                // set product name
                nameText.setText(promotion.getName());
                // The price shows only when showPriceFlag is "1". The currency sign gets 11 sp and
                // the part from the decimal point gets 12 sp. For example, in "¥ 3.20/kg" the sign
                // is at 0, ".20/kg" runs from 3 to 9, and "/kg" at 6 to 9 is grey with normal
                // style.
                if ("1".equals(showPriceFlag)) {
                    // Set price
                    CharSequence salePriceString = "¥ " + promotion.getPrice();
                    String unitName = promotion.getUnit_name();
                    SpannableString spannableString;
                    if (TextUtils.isEmpty(unitName)) {
                        spannableString = new SpannableString(salePriceString);
                        spannableString.setSpan(new AbsoluteSizeSpan(11, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        int index = salePriceString.toString().indexOf(".");
                        if (index != -1) {
                            spannableString.setSpan(new AbsoluteSizeSpan(12, true), index, salePriceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        spannableString = new SpannableString(salePriceString + "/" + unitName);
                        spannableString.setSpan(new AbsoluteSizeSpan(11, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        int index = salePriceString.toString().indexOf(".");
                        if (index != -1) {
                            spannableString.setSpan(new AbsoluteSizeSpan(12, true), index, salePriceString.length() + unitName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), salePriceString.length(), salePriceString.length() + unitName.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        spannableString.setSpan(new StyleSpan(Typeface.NORMAL), salePriceString.length(), salePriceString.length() + unitName.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    priceText.setText(spannableString);
                    // Registered users get a start-side drawable next to the price; otherwise it
                    // is cleared.
                    if (BaseActivity.sIsRegistered) {
                        priceText.setCompoundDrawablesRelativeWithIntrinsicBounds(2131230979, 0, 0, 0);
                    } else {
                        priceText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    priceText.setVisibility(VISIBLE);

                } else {

                    priceText.setVisibility(GONE);

                }

                // set product image
                String dir = promotion.getPicture();
                String url;
                // A slash is added only when the path lacks a leading one, so "a.png" and "/a.png"
                // both resolve to the image base plus "/a.png".
                if (TextUtils.isEmpty(dir) || !dir.startsWith("/")) {
                    url = AppUtils.getImageUrl() + "/" + dir;
                } else {
                    url = AppUtils.getImageUrl() + dir;
                }

                GlideHelper.with(getContext()).load(url).error(ContextCompat.getDrawable(getContext(), 2131230996)).into(imageView);

                dialogView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Joins the server URL, urlPrefix, bannerType and the promotion id with
                        // "?isFromApp=1", reading the fields at tap time.
                        String url = AppUtils.getServerUrl() + urlPrefix + "/" + bannerType + "/" + promotion.getPromotion_id() + "?isFromApp=1";
                        Intent intent = new Intent(getContext(), H5ContentActivity.class);
                        intent.putExtra("url", url);
                        getContext().startActivity(intent);
                        // The transition is applied only when the context is an Activity.
                        if (getContext() instanceof Activity) {
                            ((Activity) getContext()).overridePendingTransition(
                                    com.wellavan.dhcloud.R.anim.activity_exit,
                                    com.wellavan.dhcloud.R.anim.activity_enter);
                        }
                    }
                });

                this.itemViews.add(dialogView);
                this.itemContainer.addView(dialogView);

                // Ends on the last index, where the for condition would also stop.
                if (i == zhPromotionInfos.size() - 1) {
                    break;
                }
            }
            // Only the last card has this child forced to VISIBLE; earlier cards keep it as
            // inflated.
            if (this.itemViews.size() > 0) {
                ((View) this.itemViews.get(this.itemViews.size() - 1)).findViewById(2131296856).setVisibility(VISIBLE);
            }
        }
    }
}
