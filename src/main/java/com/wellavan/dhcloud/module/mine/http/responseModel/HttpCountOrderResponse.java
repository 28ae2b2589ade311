/*
 * Response model with the same shape as HttpCountDmsOrderResponse: a BaseResponse whose data
 * payload holds three integer counts of orders to be confirmed, delivered and signed. Values are
 * set and read only through the plain getters and setters.
 */
package com.wellavan.dhcloud.module.mine.http.responseModel;

import app.network.BaseResponse;

public class HttpCountOrderResponse extends BaseResponse {

    /**
     * Null until setData runs; getData returns whatever was last set.
     */
    private CountOrder data;

    public CountOrder getData() {
        return data;
    }

    public void setData(CountOrder data) {
        this.data = data;
    }

    /**
     * Inner (non-static) class tied to an enclosing response; each count defaults to 0 when never
     * set.
     */
    public class CountOrder {

        private int to_be_confirmed_count;
        private int to_be_delivered_count;
        private int to_be_signed_count;

        public int getTo_be_confirmed_count() {
            return to_be_confirmed_count;
        }

        public void setTo_be_confirmed_count(int to_be_confirmed_count) {
            this.to_be_confirmed_count = to_be_confirmed_count;
        }

        public int getTo_be_delivered_count() {
            return to_be_delivered_count;
        }

        public void setTo_be_delivered_count(int to_be_delivered_count) {
            this.to_be_delivered_count = to_be_delivered_count;
        }

        public int getTo_be_signed_count() {
            return to_be_signed_count;
        }

        public void setTo_be_signed_count(int to_be_signed_count) {
            this.to_be_signed_count = to_be_signed_count;
        }
    }
}
