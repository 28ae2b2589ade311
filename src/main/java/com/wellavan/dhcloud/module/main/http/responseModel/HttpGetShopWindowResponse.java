/*
 * Response model that adds a list of ShopWindowItem entries to the fields of BaseResponse, kept in
 * data; it is null until setData stores one.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.network.BaseResponse;

import com.wellavan.dhcloud.module.main.bean.ShopWindowItem;

import java.util.ArrayList;

public class HttpGetShopWindowResponse extends BaseResponse {
    private ArrayList<ShopWindowItem> data;

    public ArrayList<ShopWindowItem> getData() {
        return data;
    }

    public void setData(ArrayList<ShopWindowItem> data) {
        this.data = data;
    }
}
