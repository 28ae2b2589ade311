/*
 * Response model that adds one HotProductItem payload to the fields of BaseResponse, kept in data;
 * it is null until setData runs.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.network.BaseResponse;

import com.wellavan.dhcloud.module.main.bean.HotProductItem;

public class HttpGetHotProductResponse extends BaseResponse {
    private HotProductItem data;

    public HotProductItem getData() {
        return data;
    }

    public void setData(HotProductItem data) {
        this.data = data;
    }
}
