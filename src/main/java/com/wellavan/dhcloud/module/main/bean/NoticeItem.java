package com.wellavan.dhcloud.module.main.bean;

import java.util.ArrayList;

/**
 * The notices shown in the home page marquee and the logo shown before them.
 */
public class NoticeItem {
    private ArrayList<Notice> informs;
    private String emsvrLogUrl;

    public ArrayList<Notice> getInforms() {
        return informs;
    }

    public String getEmsvrLogUrl() {
        return emsvrLogUrl;
    }

    public static class Notice {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
