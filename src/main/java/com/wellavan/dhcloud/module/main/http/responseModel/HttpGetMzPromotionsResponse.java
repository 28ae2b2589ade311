/*
 * Response model that adds one MzPromotionItem payload to the fields of BaseResponse, kept in
 * data; it is null until setData runs.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.network.BaseResponse;

import com.wellavan.dhcloud.module.main.bean.MzPromotionItem;

public class HttpGetMzPromotionsResponse extends BaseResponse {
    private MzPromotionItem data;

    public MzPromotionItem getData() {
        return data;
    }

    public void setData(MzPromotionItem data) {
        this.data = data;
    }
}
