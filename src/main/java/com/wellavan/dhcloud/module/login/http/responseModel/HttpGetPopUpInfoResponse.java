package com.wellavan.dhcloud.module.login.http.responseModel;

import app.network.BaseResponse;

/**
 * The pop-up to show on the home screen: the page at data.url, or none when data is absent.
 */
public class HttpGetPopUpInfoResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
