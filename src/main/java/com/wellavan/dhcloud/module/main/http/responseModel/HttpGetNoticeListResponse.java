/*
 * Response model that adds one NoticeItem payload, not a list, to the fields of BaseResponse, kept
 * in data until setData replaces it.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.network.BaseResponse;

import com.wellavan.dhcloud.module.main.bean.NoticeItem;

public class HttpGetNoticeListResponse extends BaseResponse {
    private NoticeItem data;

    public NoticeItem getData() {
        return data;
    }

    public void setData(NoticeItem data) {
        this.data = data;
    }
}
