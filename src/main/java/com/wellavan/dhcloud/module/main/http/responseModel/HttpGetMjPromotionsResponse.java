/*
 * Response model that adds one MjPromotionItem payload to the fields of BaseResponse, kept in
 * data; it is null until setData runs.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.network.BaseResponse;

import com.wellavan.dhcloud.module.main.bean.MjPromotionItem;

public class HttpGetMjPromotionsResponse extends BaseResponse {
    private MjPromotionItem data;

    public MjPromotionItem getData() {
        return data;
    }

    public void setData(MjPromotionItem data) {
        this.data = data;
    }
}
