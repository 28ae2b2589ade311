/*
 * Response model that adds a single string, userFieldBackData, to the fields of BaseResponse; it
 * is null until its setter is called.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.network.BaseResponse;

public class HttpSaveUserFieldResponse extends BaseResponse {
    private String userFieldBackData;

    public String getUserFieldBackData() {
        return userFieldBackData;
    }

    public void setUserFieldBackData(String userFieldBackData) {
        this.userFieldBackData = userFieldBackData;
    }
}
