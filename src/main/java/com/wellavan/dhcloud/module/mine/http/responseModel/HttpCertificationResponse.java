package com.wellavan.dhcloud.module.mine.http.responseModel;

import app.network.BaseResponse;

/**
 * Company certification result: auth_status "0" to fill in, "1" rejected, "2" under review,
 * "3" passed.
 */
public class HttpCertificationResponse extends BaseResponse {

    private Certification data;

    public Certification getData() {
        return data;
    }

    public class Certification {

        private String auth_status;

        public String getAuth_status() {
            return auth_status;
        }
    }
}
