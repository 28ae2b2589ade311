/*
 * Holds only a goods id, kept as a string, for one shop-window entry.
 */
package com.wellavan.dhcloud.module.main.bean;

public class ShopWindowItem {
    private String goods_id;

    public String getGoods_id() {
        return goods_id;
    }
}
