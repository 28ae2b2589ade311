/*
 * Wraps a RefreshToken payload under data; the getter and setter read and write that one field
 * without checks.
 */
package com.wellavan.dhcloud.module.login.http.responseModel;

import app.network.BaseResponse;

import com.wellavan.dhcloud.module.login.bean.RefreshToken;

public class HttpRefreshTokenResponse extends BaseResponse {
    private RefreshToken data;

    public RefreshToken getData() {
        return data;
    }

    public void setData(RefreshToken data) {
        this.data = data;
    }
}
