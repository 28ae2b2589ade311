/*
 * Response model that adds one ZhPromotionItem payload to the fields of BaseResponse, kept in
 * data; it is null until setData runs.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.network.BaseResponse;

import com.wellavan.dhcloud.module.main.bean.ZhPromotionItem;

public class HttpGetZhPromotionsResponse extends BaseResponse {
    private ZhPromotionItem data;

    public ZhPromotionItem getData() {
        return data;
    }

    public void setData(ZhPromotionItem data) {
        this.data = data;
    }
}
