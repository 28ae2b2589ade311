/*
 * Response model that adds an asset list to the fields of BaseResponse, kept in data; getData
 * returns null until setData stores a list.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.network.BaseResponse;

import com.wellavan.dhcloud.module.main.bean.AssetItem;

import java.util.ArrayList;

public class HttpGetAssetListResponse extends BaseResponse {
    private ArrayList<AssetItem> data;

    public ArrayList<AssetItem> getData() {
        return data;
    }

    public void setData(ArrayList<AssetItem> data) {
        this.data = data;
    }
}
