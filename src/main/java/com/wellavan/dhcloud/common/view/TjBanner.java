/*
 * Renders one timed promotion as a titled row of product cards, with an optional countdown and a
 * More button that opens the promotion's web page. init inflates the layout and wires the More
 * button. setItem then binds a TjPromotionInfo, starts a CountDownTimer when the promotion asks
 * for one, and rebuilds the cards from its products. Product cards open a product page in
 * H5ContentActivity, while the overflow card and the More button both go through
 * openPromotionPage. The public fields urlPrefix, productUrlPrefix, bannerType and showPriceFlag
 * are read while binding or on a tap, so callers set them before setItem.
 */
package com.wellavan.dhcloud.common.view;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.CountDownTimer;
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
import com.wellavan.dhcloud.module.main.bean.TjPromotionItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TjBanner extends LinearLayout {

    private LinearLayout countdownLayout;
    private TextView countdownText;
    private TextView moreButton;
    private LinearLayout productContainer;
    private TextView titleView;

    /**
     * Set by setItem and read by openPromotionPage, so the More button needs an item to have been
     * bound first.
     */
    private TjPromotionItem.TjPromotionInfo promotion;

    public String urlPrefix;
    public String productUrlPrefix;

    public String bannerType;
    public String showPriceFlag;

    /**
     * Non-null from the moment setItem starts a countdown until cancelTime clears it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Card views added by the last setItem call, in display order. setItem replaces this list
     * rather than clearing it.
     */
    public ArrayList itemViews = new ArrayList();


    public TjBanner(Context context) {
        this(context, null);
    }

    public TjBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TjBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected int getLayout() {
        return 2131493031;
    }

    private void openPromotionPage() {
        // Joins the server URL, urlPrefix, bannerType and the min price id. For example, urlPrefix
        // "/p", bannerType "x" and id 7 append "/p/x/7?isFromApp=1" to the server URL.
        String url = AppUtils.getServerUrl() + urlPrefix + "/" + bannerType + "/" + promotion.getMin_price_id() + "?isFromApp=1";
        Intent intent = new Intent(getContext(), H5ContentActivity.class);
        intent.putExtra("url", url);
        getContext().startActivity(intent);
        // The custom transition is applied only when the context is an Activity, since
        // overridePendingTransition belongs to Activity.
        if(getContext() instanceof Activity) {
            ((Activity) getContext()).overridePendingTransition(
                    com.wellavan.dhcloud.R.anim.activity_exit,
                    com.wellavan.dhcloud.R.anim.activity_enter);
        }
    }

    /**
     * Stops the ticking and drops the timer. A second call, or a call with no countdown running,
     * does nothing.
     */
    public void cancelTime() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Inflates the layout into this view itself, so the findViewById calls below search the
     * banner's own children.
     */
    public void init() {
        inflate(getContext(), getLayout(), this);

        this.titleView = (TextView) findViewById(2131297113);
        this.countdownLayout = (LinearLayout) findViewById(2131297111);
        this.countdownText = (TextView) findViewById(2131297112);

        this.moreButton = (TextView) findViewById(2131297114);
        this.moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPromotionPage();
            }
        });

        this.productContainer = (LinearLayout) findViewById(2131297110);
    }

    public void setItem(TjPromotionItem.TjPromotionInfo promotion, String nowTime) {
        // A null promotion leaves the previous binding, timer and cards untouched.
        if (promotion == null)
            return;

        this.promotion = promotion;

        this.titleView.setText(this.promotion.getName());

        // set count down
        if ("1".equals(this.promotion.getDisplay_countdown())) {
            try {
                // end_time must match yyyy-MM-dd HH:mm and is read in the device's default time
                // zone. A parse failure or a null end time lands in the catch below and hides the
                // countdown.
                long endTimeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(
                        this.promotion.getEnd_time()).getTime();

                // nowTime is compared with the parsed end instant, so it is read as epoch
                // milliseconds, with the device clock passed as the second argument.
                long startTime = AppUtils.parseToLong(nowTime, System.currentTimeMillis());

                if (startTime < endTimeStamp) {

                    this.countdownLayout.setVisibility(VISIBLE);
                    // Counts down the remaining gap in 1000 ms steps. For example, with 90000 ms
                    // left, the first tick shows secondToTime(90), then 89, and so on. onFinish
                    // leaves the last text in place.
                    countDownTimer = new CountDownTimer(endTimeStamp - startTime, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (countdownText != null) {
                                countdownText.setText(AppUtils.secondToTime(millisUntilFinished / 1000));
                            }
                        }

                        @Override
                        public void onFinish() {
                        }
                    }.start();
                } else {
                    // An end time at or before now hides the countdown instead of starting a zero
                    // or negative timer.
                    this.countdownLayout.setVisibility(GONE);
                }

            } catch (Exception e) {
                this.countdownLayout.setVisibility(GONE);
            }

        } else {
            this.countdownLayout.setVisibility(GONE);
        }
        // set product items
        ArrayList<TjPromotionItem.TjProduct> tjProducts = this.promotion.getProducts();
        // A null product list keeps the old cards and itemViews, while a non-null list, even an
        // empty one, clears them.
        if (tjProducts != null) {
            this.itemViews = new ArrayList();
            this.productContainer.removeAllViews();

            for (int i = 0; i < tjProducts.size(); i++) {

                View dialogView = LayoutInflater.from(getContext()).inflate(2131493006, null);

                LinearLayout itemLayout = (LinearLayout) dialogView.findViewById(2131296861);
                // Each card is 152 by 206 dp. The first gets a 12 dp left margin and the rest 8
                // dp, so the row starts 12 dp in, with 8 dp gaps between cards.
                LayoutParams params = new LayoutParams(
                        AppUtils.dip2px(BaseApplication.getAppContext(), 152),
                        AppUtils.dip2px(BaseApplication.getAppContext(), 206));

                if (i == 0) {
                    params.setMargins(AppUtils.dip2px(BaseApplication.getAppContext(), 12), 0, 0, 0);
                } else {
                    params.setMargins(AppUtils.dip2px(BaseApplication.getAppContext(), 8), 0, 0, 0);
                }
                itemLayout.setLayoutParams(params);

                RelativeLayout moreLayout = (RelativeLayout) dialogView.findViewById(2131296859);

                ImageView imageView = (ImageView) dialogView.findViewById(2131296865);
                TextView nameText = (TextView) dialogView.findViewById(2131296862);
                TextView hintText = (TextView) dialogView.findViewById(2131296860);
                TextView priceText = (TextView) dialogView.findViewById(2131296863);
                TextView salePriceText = (TextView) dialogView.findViewById(2131296866);

                boolean isBreak = false;
                TjPromotionItem.TjProduct product = tjProducts.get(i);

                // From the ninth product on, the card becomes a More card with a null tag, and the
                // loop stops after it. So at most eight product cards plus one More card are
                // built. For example, 12 products give cards for products 0 to 7 and a More card
                // at position 8.
                if (i >= 8) {

                    moreLayout.setVisibility(VISIBLE);
                    imageView.setVisibility(GONE);
                    nameText.setVisibility(GONE);
                    hintText.setVisibility(GONE);
                    priceText.setVisibility(GONE);
                    salePriceText.setVisibility(GONE);

                    dialogView.setTag(null);
                    isBreak = true;

                } else {

                    moreLayout.setVisibility(GONE);
                    imageView.setVisibility(VISIBLE);
                    nameText.setVisibility(VISIBLE);
                    hintText.setVisibility(VISIBLE);
                    priceText.setVisibility(VISIBLE);

                    // set product name
                    if (!TextUtils.isEmpty(product.getSpec())) {
                        nameText.setText(product.getName() + " " + product.getSpec());
                    } else {
                        nameText.setText(product.getName());
                    }

                    // set product hint
                    if (TextUtils.isEmpty(product.getHint())) {
                        hintText.setVisibility(GONE);
                    } else {
                        hintText.setVisibility(VISIBLE);
                        hintText.setText("(" + product.getHint() + ")");
                    }


                    // Prices appear only when showPriceFlag is the string "1". It is read here
                    // during binding, so it must be set before setItem.
                    if ("1".equals(showPriceFlag)) {

                        // Set market price
                        priceText.setText("¥ " + product.getPrice());
                        // Draws the market price crossed out.
                        priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        priceText.setVisibility(VISIBLE);

                        // Set discount price
                        CharSequence salePriceString = "¥ " + product.getSale_price();
                        String unitName = product.getUnit_name();
                        // The currency sign gets 11 sp and everything from the decimal point on
                        // gets 12 sp. For example, in "¥ 12.50" the sign at index 0 and ".50" at 4
                        // to 7 are resized. With unit "box" the text becomes "¥ 12.50/box": the 12
                        // sp span runs from 4 to 11, and "/box" at 7 to 11 is grey #999999 with
                        // normal style.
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

                        salePriceText.setText(spannableString);
                        // Registered users see a start-side drawable beside the sale price; other
                        // users get none, which clears any drawable set before.
                        if (BaseActivity.sIsRegistered) {
                            salePriceText.setCompoundDrawablesRelativeWithIntrinsicBounds(2131230979, 0, 0, 0);
                        } else {
                            salePriceText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                        }
                        salePriceText.setVisibility(VISIBLE);

                    } else {

                        priceText.setVisibility(GONE);
                        salePriceText.setVisibility(GONE);

                    }

                    // The tag carries the product path and query that the click handler appends
                    // after productUrlPrefix. A non-null tag marks this as a product card.
                    dialogView.setTag(product.getPd_id() + "?isFromApp=1&tjPromotion=" + this.promotion.getMin_price_id());

                    // set product image
                    String dir = product.getPicture();
                    String url;
                    // A slash is inserted only when the picture path lacks one, so "img/a.jpg" and
                    // "/img/a.jpg" both become the image base plus "/img/a.jpg".
                    if (TextUtils.isEmpty(dir) || !dir.startsWith("/")) {
                        url = AppUtils.getImageUrl() + "/" + dir;
                    } else {
                        url = AppUtils.getImageUrl() + dir;
                    }

                    GlideHelper.with(getContext()).load(url).error(ContextCompat.getDrawable(getContext(), 2131230996)).into(imageView);

                }

                dialogView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A null tag means the More card, which opens the promotion page. Any
                        // other tag opens the server URL plus productUrlPrefix, "/" and the tag.
                        if (v.getTag() == null) {
                            openPromotionPage();
                        } else {
                            Intent intent = new Intent(getContext(), H5ContentActivity.class);
                            intent.putExtra("url", AppUtils.getServerUrl() + productUrlPrefix + "/" + v.getTag());
                            getContext().startActivity(intent);
                            if(getContext() instanceof Activity) {
                                ((Activity) getContext()).overridePendingTransition(
                                        com.wellavan.dhcloud.R.anim.activity_exit,
                                        com.wellavan.dhcloud.R.anim.activity_enter);
                            }
                        }

                    }
                });

                this.itemViews.add(dialogView);
                this.productContainer.addView(dialogView);

                // Stops after the More card. The last-index check ends the loop at the same point
                // the for condition would.
                if (isBreak || i == tjProducts.size() - 1) {
                    break;
                }

            }
            // Only the last card added has this child forced to VISIBLE; earlier cards keep it as
            // inflated.
            if (this.itemViews.size() > 0) {
                ((View) this.itemViews.get(this.itemViews.size() - 1)).findViewById(2131296864).setVisibility(VISIBLE);
            }
        }
    }
}
