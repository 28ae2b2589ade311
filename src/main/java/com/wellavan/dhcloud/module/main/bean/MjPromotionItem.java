/*
 * Holds the full-discount promotions of one response along with the settings shared by their
 * cards: the promotion page path, the product detail path, price_visible and promotion_type, all
 * as strings.
 */
package com.wellavan.dhcloud.module.main.bean;

import java.util.ArrayList;

/**
 * Full-discount promotions: each has a name, an id and product cards.
 */
public class MjPromotionItem {
    private ArrayList<MjPromotionInfo> fullDiscounts;
    private String detailUrl;
    private String pd_detailUrl;
    private String price_visible;
    private String promotion_type;

    public ArrayList<MjPromotionInfo> getFullDiscounts() {
        return fullDiscounts;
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

    public static class MjPromotionInfo {
        private String name;
        private String promotion_id;
        /**
         * Cards reuse TjPromotionItem.TjProduct, so min-price and full-discount products share one
         * shape. MzPromotionItem's entries inherit this list as well.
         */
        private ArrayList<TjPromotionItem.TjProduct> products;

        public String getName() {
            return name;
        }

        public String getPromotion_id() {
            return promotion_id;
        }

        public ArrayList<TjPromotionItem.TjProduct> getProducts() {
            return products;
        }
    }
}
