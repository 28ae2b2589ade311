/*
 * Holds one page of products and the detailUrl under which their detail pages open. There are no
 * setters or constructor, so each field stays null until something fills it from a response.
 */
package com.wellavan.dhcloud.module.main.bean;

import java.util.ArrayList;

/**
 * A page of products and the H5 path their detail pages live under.
 */
public class HotProductItem {
    private ArrayList<Product> products;
    private String detailUrl;

    public ArrayList<Product> getProducts() {
        return products;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    /**
     * Ids, prices and units are kept as strings; price and sale_price are two separate values
     * shown for one card.
     */
    public static class Product {
        private String pd_id;
        private String name;
        private String spec;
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
