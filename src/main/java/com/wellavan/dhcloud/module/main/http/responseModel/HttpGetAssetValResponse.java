/*
 * Response model that adds one AssetVal payload to the fields of BaseResponse, kept in data; it
 * stays null until setData is called.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.network.BaseResponse;

import com.wellavan.dhcloud.module.main.bean.AssetVal;

public class HttpGetAssetValResponse extends BaseResponse {
    private AssetVal data;

    public AssetVal getData() {
        return data;
    }

    public void setData(AssetVal data) {
        this.data = data;
    }
}
