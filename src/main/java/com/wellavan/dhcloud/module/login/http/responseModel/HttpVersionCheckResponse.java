/*
 * Holds one VersionCheckItem payload in data behind a plain getter and setter; nothing validates
 * it, and it reads null until set.
 */
package com.wellavan.dhcloud.module.login.http.responseModel;

import app.network.BaseResponse;

import com.wellavan.dhcloud.module.login.bean.VersionCheckItem;

/**
 * Version Check
 */
public class HttpVersionCheckResponse extends BaseResponse {
    private VersionCheckItem data;

    public VersionCheckItem getData() {
        return data;
    }

    public void setData(VersionCheckItem data) {
        this.data = data;
    }
}
