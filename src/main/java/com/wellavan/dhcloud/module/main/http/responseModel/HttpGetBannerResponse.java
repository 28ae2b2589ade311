/*
 * Response model whose data payload is a BannerInfo holding two parts: a list of notice banners
 * and a single pop-up advert, both BannerItem.
 */
package com.wellavan.dhcloud.module.main.http.responseModel;

import app.network.BaseResponse;

import com.wellavan.dhcloud.module.main.bean.BannerItem;

import java.util.ArrayList;

public class HttpGetBannerResponse extends BaseResponse {

    private BannerInfo data;

    public BannerInfo getData() {
        return data;
    }

    public void setData(BannerInfo data) {
        this.data = data;
    }

    /**
     * Inner (non-static) class, so every instance is tied to an enclosing response; both fields
     * are null until their setters run.
     */
    public class BannerInfo {
        private ArrayList<BannerItem> notices;
        private BannerItem popAdvert;

        public ArrayList<BannerItem> getNotices() {
            return notices;
        }

        public BannerItem getPopAdvert() {
            return popAdvert;
        }

        public void setNotices(ArrayList<BannerItem> notices) {
            this.notices = notices;
        }

        public void setPopAdvert(BannerItem popAdvert) {
            this.popAdvert = popAdvert;
        }
    }
}
