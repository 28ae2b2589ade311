/*
 * Builds a horizontal bar of equal-width cells from the tab entities and keeps their look in step
 * with currentTab and the style fields. setTabData copies the entities and rebuilds every cell.
 * Each setter then only restyles the existing cells through updateTabStyles, which picks the
 * selected or unselected colour, icon URL and icon resource per cell. A click on another tab moves
 * the selection before telling the listener; a click on the current tab only reports a reselect.
 */
package com.wellavan.dhcloud.module.main.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellavan.dhcloud.common.glide.GlideHelper;
import com.wellavan.dhcloud.module.main.bean.CustomTabEntity;
import com.wellavan.dhcloud.module.main.bean.OnTabSelectListener;

import java.util.ArrayList;

/**
 * The bottom tab bar: one icon-over-title cell per tab. A tab with icon URLs shows them, the
 * others show their icon resources; the current tab uses the selected icon and text colour.
 */
public class CommonTabLayout extends LinearLayout {
    /**
     * Holds copies of the references passed to setTabData, so later changes to the caller's list
     * reach the bar only through another setTabData.
     */
    private final ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private OnTabSelectListener listener;
    /**
     * Index of the selected tab. setCurrentTab does not check it against the tab count; a value
     * out of range leaves no cell styled as selected.
     */
    private int currentTab = 0;
    private int textSelectColor = Color.parseColor("#eb464a");
    private int textUnselectColor = Color.parseColor("#666666");
    private float textSizeSp = 10;
    private float iconWidthDp = 25;
    private float iconHeightDp = 25;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(ArrayList<CustomTabEntity> entities) {
        tabEntities.clear();
        tabEntities.addAll(entities);
        notifyDataSetChanged();
    }

    /**
     * Converts dp to pixels for this display and truncates the result; 25 dp at density 2.0 gives
     * 50 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void notifyDataSetChanged() {
        removeAllViews();
        for (int i = 0; i < tabEntities.size(); i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            // Child 0 of each cell is the icon and child 1 the title. updateTabStyles reads them
            // back by these indexes, so this order must not change.
            cell.addView(icon, new LayoutParams(dp(iconWidthDp), dp(iconHeightDp)));
            TextView title = new TextView(getContext());
            title.setText(tabEntities.get(i).getTabTitle());
            title.setGravity(Gravity.CENTER);
            cell.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTab != position) {
                        setCurrentTab(position);
                        if (listener != null) {
                            listener.onTabSelect(position);
                        }
                    } else if (listener != null) {
                        listener.onTabReselect(position);
                    }
                }
            });
            // Width 0 with weight 1 gives every cell an equal share of the bar's width.
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        // Stops at the shorter of the child and entity counts, so a call made before setTabData
        // does nothing.
        for (int i = 0; i < getChildCount() && i < tabEntities.size(); i++) {
            LinearLayout cell = (LinearLayout) getChildAt(i);
            ImageView icon = (ImageView) cell.getChildAt(0);
            TextView title = (TextView) cell.getChildAt(1);
            CustomTabEntity entity = tabEntities.get(i);
            boolean selected = i == currentTab;
            title.setTextColor(selected ? textSelectColor : textUnselectColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            // Icon sizes are set again on every pass, so setIconWidth and setIconHeight also reach
            // cells that are already built.
            icon.getLayoutParams().width = dp(iconWidthDp);
            icon.getLayoutParams().height = dp(iconHeightDp);
            String url = selected ? entity.getTabSelectedUrl() : entity.getTabUnselectedUrl();
            int res = selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon();
            // A non-empty URL wins over the resource and is loaded through Glide, with the
            // resource as the error image. A selected tab with an empty selectedUrl just shows its
            // selectedIcon.
            if (!TextUtils.isEmpty(url)) {
                GlideHelper.with(getContext()).load(url).error(res).into(icon);
            } else {
                icon.setImageResource(res);
            }
        }
    }

    public void setTextSelectColor(int color) {
        this.textSelectColor = color;
        updateTabStyles();
    }

    public void setTextUnselectColor(int color) {
        this.textUnselectColor = color;
        updateTabStyles();
    }

    public void setTextsize(float textSize) {
        this.textSizeSp = textSize;
        updateTabStyles();
    }

    public void setIconWidth(float iconWidth) {
        this.iconWidthDp = iconWidth;
        updateTabStyles();
    }

    public void setIconHeight(float iconHeight) {
        this.iconHeightDp = iconHeight;
        updateTabStyles();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Only restyles and never calls the listener; the click handler calls the listener itself
     * after calling this.
     */
    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        updateTabStyles();
    }

    public int getCurrentTab() {
        return currentTab;
    }
}
