/*
 * Holds buy-and-get-free promotions with the same display settings as MjPromotionItem; only the
 * list's field name, mzPromotions, differs.
 */
package com.wellavan.dhcloud.module.main.bean;

import java.util.ArrayList;

/**
 * Buy-and-get-free promotions; each entry has the same shape as a full-discount one.
 */
public class MzPromotionItem {
    private ArrayList<MzPromotionInfo> mzPromotions;
    private String detailUrl;
    private String pd_detailUrl;
    private String price_visible;
    private String promotion_type;

    public ArrayList<MzPromotionInfo> getMzPromotions() {
        return mzPromotions;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getPd_detailUrl() {
        return pd_detailUrl;
    }

    public String getPrice_visible() {
        return price_visible;
    }

    public String getPromotion_type() {
        return promotion_type;
    }

    /**
     * Adds no members, so each entry has exactly the name, promotion_id and products of
     * MjPromotionInfo.
     */
    public static class MzPromotionInfo extends MjPromotionItem.MjPromotionInfo {
    }
}
