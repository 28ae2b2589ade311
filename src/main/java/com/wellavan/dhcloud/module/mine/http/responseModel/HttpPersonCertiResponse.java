/*
 * BaseResponse whose data payload holds one certification status string, read through
 * getData().getAuth_status().
 */
package com.wellavan.dhcloud.module.mine.http.responseModel;

import app.network.BaseResponse;

public class HttpPersonCertiResponse extends BaseResponse {

    private PersonCertification data;

    public PersonCertification getData() {
        return data;
    }

    public void setData(PersonCertification data) {
        this.data = data;
    }

    public class PersonCertification {

        /**
         * Kept as a raw string with no fixed set of values checked here; null until set.
         */
        private String auth_status;

        public String getAuth_status() {
            return auth_status;
        }

        public void setAuth_status(String auth_status) {
            this.auth_status = auth_status;
        }
    }
}
