/*
 * Adds only a list of MenuInfo entries as data to the common BaseResponse fields.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.network.BaseResponse;

import com.wellavan.dhcloud.module.login.bean.MenuInfo;

import java.util.ArrayList;

public class HttpGetMenusResponse extends BaseResponse {
    private ArrayList<MenuInfo> data;

    public ArrayList<MenuInfo> getData() {
        return data;
    }
}
