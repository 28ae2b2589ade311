/*
 * Response model that adds one TjPromotionItem payload to the fields of BaseResponse, kept in
 * data; it is null until setData runs.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.network.BaseResponse;

import com.wellavan.dhcloud.module.main.bean.TjPromotionItem;

public class HttpGetTjPromotionsResponse extends BaseResponse {
    private TjPromotionItem data;

    public TjPromotionItem getData() {
        return data;
    }

    public void setData(TjPromotionItem data) {
        this.data = data;
    }
}
