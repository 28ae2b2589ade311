/*
 * Fills the tj_banner layout with a title and one fixed-size card per product of a promotion.
 * Tapping the title's button or a card opens a page in H5ContentActivity. The owner sets the four
 * public strings before use: the URL prefixes and bannerType build the paths, and showPriceFlag
 * decides whether prices appear. setItem rebuilds every card on each call, and it must have run
 * before the title button is tapped, because that path reads the stored promotion.
 */
package com.wellavan.dhcloud.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.common.glide.GlideHelper;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.main.bean.MjPromotionItem;
import com.wellavan.dhcloud.module.main.bean.TjPromotionItem;

import java.util.ArrayList;

import app.util.AppUtils;

/**
 * Full-discount promotion banner, built like TjBanner without the countdown: a title with a
 * "more" button opening the promotion page, and one card per product opening its detail page.
 */
public class MjBanner extends LinearLayout {

    /**
     * Path prefixes that are joined with ids to form page paths; open() puts the server URL in
     * front.
     */
    public String urlPrefix;
    public String productUrlPrefix;
    public String bannerType;
    public String showPriceFlag;

    private final TextView titleView;
    private final LinearLayout productContainer;
    private MjPromotionItem.MjPromotionInfo promotion;

    public MjBanner(Context context) {
        this(context, null);
    }

    public MjBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.tj_banner, this);
        titleView = findViewById(R.id.tj_banner_id_359);
        // This part of the shared layout is hidden for every instance.
        findViewById(R.id.tj_banner_id_357).setVisibility(GONE);
        productContainer = findViewById(R.id.tj_banner_id_356);
        findViewById(R.id.tj_banner_id_35a).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds urlPrefix/bannerType/<promotion id>?isFromApp=1 from the promotion stored
                // by setItem.
                open(urlPrefix + "/" + bannerType + "/" + promotion.getPromotion_id() + "?isFromApp=1");
            }
        });
    }

    private void open(String path) {
        Intent intent = new Intent(getContext(), H5ContentActivity.class);
        intent.putExtra("url", AppUtils.getServerUrl() + path);
        getContext().startActivity(intent);
        // The transition override needs an Activity, so other contexts open the page with the
        // default animation.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).overridePendingTransition(R.anim.activity_exit, R.anim.activity_enter);
        }
    }

    public void setItem(MjPromotionItem.MjPromotionInfo info) {
        // A null promotion leaves the current title and cards in place.
        if (info == null) {
            return;
        }
        this.promotion = info;
        titleView.setText(info.getName());
        // Old cards are removed first so repeated calls don't append to them. A promotion without
        // products ends with the title set and no cards.
        productContainer.removeAllViews();
        ArrayList<TjPromotionItem.TjProduct> products = info.getProducts();
        if (products == null) {
            return;
        }
        for (int i = 0; i < products.size(); i++) {
            final TjPromotionItem.TjProduct product = products.get(i);
            View card = LayoutInflater.from(getContext()).inflate(R.layout.tj_banner_item, null);
            LayoutParams params = new LayoutParams(AppUtils.dip2px(BaseApplication.getAppContext(), 152),
                    AppUtils.dip2px(BaseApplication.getAppContext(), 206));
            // Cards are 152 by 206 dp; the first gets a 12 dp left margin and the rest get 8 dp.
            params.setMargins(AppUtils.dip2px(BaseApplication.getAppContext(), i == 0 ? 12 : 8), 0, 0, 0);
            card.findViewById(R.id.tj_banner_id_25d).setLayoutParams(params);
            card.findViewById(R.id.tj_banner_id_25b).setVisibility(GONE);
            card.findViewById(R.id.tj_banner_id_25c).setVisibility(GONE);
            ((TextView) card.findViewById(R.id.tj_banner_id_25e)).setText(TextUtils.isEmpty(product.getSpec())
                    ? product.getName() : product.getName() + " " + product.getSpec());
            TextView priceText = card.findViewById(R.id.tj_banner_id_262);
            card.findViewById(R.id.tj_banner_id_25f).setVisibility(GONE);
            // Only the exact string "1" shows prices, so a null flag hides them. With sale price
            // 12.5 and unit name box the text reads ¥ 12.5/box; without a unit it reads ¥ 12.5.
            if ("1".equals(showPriceFlag)) {
                String unit = TextUtils.isEmpty(product.getUnit_name()) ? "" : "/" + product.getUnit_name();
                priceText.setText("¥ " + product.getSale_price() + unit);
                priceText.setVisibility(VISIBLE);
            } else {
                priceText.setVisibility(GONE);
            }
            String dir = product.getPicture();
            // Puts exactly one slash between the image host and the picture path: img/a.png
            // becomes /img/a.png, while /img/a.png is kept as it is.
            String url = AppUtils.getImageUrl() + (TextUtils.isEmpty(dir) || !dir.startsWith("/") ? "/" + dir : dir);
            GlideHelper.with(getContext()).load(url).error(ContextCompat.getDrawable(getContext(), R.drawable.banner_item_bg))
                    .into((ImageView) card.findViewById(R.id.tj_banner_id_261));
            card.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(productUrlPrefix + "/" + product.getPd_id() + "?isFromApp=1");
                }
            });
            productContainer.addView(card);
        }
        // Only the last card gets this view made visible.
        if (productContainer.getChildCount() > 0) {
            productContainer.getChildAt(productContainer.getChildCount() - 1).findViewById(R.id.tj_banner_id_260).setVisibility(VISIBLE);
        }
    }
}
