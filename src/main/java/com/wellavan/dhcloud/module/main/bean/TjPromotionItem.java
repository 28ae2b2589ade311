/*
 * Holds the min-price promotions of one response plus the display settings shared by their cards.
 * It also defines TjProduct, the product card that MjPromotionItem's entries reuse. Every value,
 * times and prices included, is kept as a string as received. server_time is the server's clock in
 * epoch milliseconds, so a countdown can be measured against each promotion's end_time.
 */
package com.wellavan.dhcloud.module.main.bean;

import java.util.ArrayList;

/**
 * Min-price promotions: each has a countdown and product cards; server_time is epoch ms.
 */
public class TjPromotionItem {
    private ArrayList<TjPromotionInfo> minPrice;
    private String detailUrl;
    private String pd_detailUrl;
    private String price_visible;
    private String promotion_type;
    private String server_time;

    public ArrayList<TjPromotionInfo> getMinPrice() {
        return minPrice;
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

    public String getServer_time() {
        return server_time;
    }

    public static class TjPromotionInfo {
        private String name;
        private String display_countdown;
        /**
         * Also a string, so comparing it with server_time means parsing both first. Either one is
         * null when the response leaves it out.
         */
        private String end_time;
        private String min_price_id;
        private ArrayList<TjProduct> products;

        public String getName() {
            return name;
        }

        public String getDisplay_countdown() {
            return display_countdown;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getMin_price_id() {
            return min_price_id;
        }

        public ArrayList<TjProduct> getProducts() {
            return products;
        }
    }

    /**
     * Compared with HotProductItem.Product, this card adds hint; its other fields match by name.
     */
    public static class TjProduct {
        private String pd_id;
        private String name;
        private String spec;
        private String hint;
        private String price;
        private String sale_price;
        private String unit_name;
        private String picture;

        public String getPd_id() {
            return pd_id;
        }

        public String getName() {
            return name;
        }

        public String getSpec() {
            return spec;
        }

        public String getHint() {
            return hint;
        }

        public String getPrice() {
            return price;
        }

        public String getSale_price() {
            return sale_price;
        }

        public String getUnit_name() {
            return unit_name;
        }

        public String getPicture() {
            return picture;
        }
    }
}
