/*
 * Holds combination promotions with their page path and display settings. Unlike the other
 * promotion types there is no product detail path. Each entry is itself a card (name, price, unit,
 * picture and promotion id) rather than a list of products.
 */
package com.wellavan.dhcloud.module.main.bean;

import java.util.ArrayList;

/**
 * Combination promotions, shown together as cards of one banner.
 */
public class ZhPromotionItem {
    private ArrayList<ZhPromotionInfo> zhPromotions;
    private String detailUrl;
    private String price_visible;
    private String promotion_type;

    public ArrayList<ZhPromotionInfo> getZhPromotions() {
        return zhPromotions;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getPrice_visible() {
        return price_visible;
    }

    public String getPromotion_type() {
        return promotion_type;
    }

    public static class ZhPromotionInfo {
        private String name;
        private String price;
        private String unit_name;
        private String picture;
        private String promotion_id;

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getUnit_name() {
            return unit_name;
        }

        public String getPicture() {
            return picture;
        }

        public String getPromotion_id() {
            return promotion_id;
        }
    }
}
