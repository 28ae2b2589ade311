/*
 * Holds the payload of a login reply: the outer response keeps one LoginData under data, and
 * LoginData groups the user id and phone number, the access and refresh tokens with their expiry
 * values, several URL strings, two key strings, and the supplier selection state. Every accessor
 * reads or writes one field as-is, with no validation or derived values.
 */
package com.wellavan.dhcloud.module.login.http.responseModel;

import app.network.BaseResponse;

import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;

/**
 * Login Response
 */
public class HttpLoginResponse extends BaseResponse {
    private LoginData data;

    public LoginData getData() {
        return data;
    }

    public void setData(LoginData data) {
        this.data = data;
    }

    /**
     * Non-static inner class: each LoginData holds a reference to its enclosing HttpLoginResponse,
     * so constructing one needs an outer instance.
     */
    public class LoginData{
        /**
         * The primitive fields (uid, the two expiry values and hasDefaultSupplier) read 0 or false
         * when never set, so a zero here cannot be told apart from a missing value.
         */
        private long uid;
        private String mobile;
        private String token;
        private String refreshToken;
        /**
         * The expiry values are stored as raw longs; nothing here records their unit or compares
         * them with the current time, so callers decide how to interpret them.
         */
        private long tokenExpireTime;
        private long refreshTokenExpireTime;
        /**
         * The URL fields are kept as plain strings, neither parsed nor checked.
         */
        private String image_url;
        private String upload_url;
        private String pns_url;
        private String baidu_ocr_apikey;
        private String baidu_ocr_secretkey;
        /**
         * selectedSupplier and hasDefaultSupplier are set independently; nothing keeps the flag
         * consistent with whether selectedSupplier is null.
         */
        private SelectedSupplier selectedSupplier;
        private boolean hasDefaultSupplier;

        public String getBaidu_ocr_apikey() {
            return baidu_ocr_apikey;
        }

        public String getBaidu_ocr_secretkey() {
            return baidu_ocr_secretkey;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getMobile() {
            return mobile;
        }

        public String getPns_url() {
            return pns_url;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public long getRefreshTokenExpireTime() {
            return refreshTokenExpireTime;
        }

        public SelectedSupplier getSelectedSupplier() {
            return selectedSupplier;
        }

        public String getToken() {
            return token;
        }

        public long getTokenExpireTime() {
            return tokenExpireTime;
        }

        public long getUid() {
            return uid;
        }

        public String getUpload_url() {
            return upload_url;
        }

        public boolean isHasDefaultSupplier() {
            return hasDefaultSupplier;
        }

        public void setBaidu_ocr_apikey(String baidu_ocr_apikey) {
            this.baidu_ocr_apikey = baidu_ocr_apikey;
        }

        public void setBaidu_ocr_secretkey(String baidu_ocr_secretkey) {
            this.baidu_ocr_secretkey = baidu_ocr_secretkey;
        }

        public void setHasDefaultSupplier(boolean hasDefaultSupplier) {
            this.hasDefaultSupplier = hasDefaultSupplier;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setPns_url(String pns_url) {
            this.pns_url = pns_url;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public void setRefreshTokenExpireTime(long refreshTokenExpireTime) {
            this.refreshTokenExpireTime = refreshTokenExpireTime;
        }

        public void setSelectedSupplier(SelectedSupplier selectedSupplier) {
            this.selectedSupplier = selectedSupplier;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setTokenExpireTime(long tokenExpireTime) {
            this.tokenExpireTime = tokenExpireTime;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public void setUpload_url(String upload_url) {
            this.upload_url = upload_url;
        }
    }
}
