/*
 * Response model whose data payload is a RelStrategyInfo holding two parts: a raw JSONObject of
 * linkages and a typed list of PriceRangeFieldItem.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.network.BaseResponse;

import com.wellavan.dhcloud.module.main.bean.PriceRangeFieldItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class HttpGetRelStrategyResponse extends BaseResponse {

    private RelStrategyInfo data;

    public RelStrategyInfo getData() {
        return data;
    }

    public void setData(RelStrategyInfo data) {
        this.data = data;
    }
    /**
     * Non-static inner class, so every instance belongs to an enclosing response object; both
     * fields stay null until their setters are called.
     */
    public class RelStrategyInfo{
        /**
         * Held as an untyped org.json object rather than a model class, so readers must pull keys
         * out of it themselves.
         */
        private JSONObject linkagesHashMap;
        private ArrayList<PriceRangeFieldItem> priceRangeField;

        public JSONObject getLinkagesHashMap() {
            return linkagesHashMap;
        }

        public ArrayList<PriceRangeFieldItem> getPriceRangeField() {
            return priceRangeField;
        }

        public void setLinkagesHashMap(JSONObject linkagesHashMap) {
            this.linkagesHashMap = linkagesHashMap;
        }

        public void setPriceRangeField(ArrayList<PriceRangeFieldItem> priceRangeField) {
            this.priceRangeField = priceRangeField;
        }
    }
}
