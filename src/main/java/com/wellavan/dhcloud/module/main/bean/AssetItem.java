package com.wellavan.dhcloud.module.main.bean;

/**
 * One asset entry of the home page: its label, the page it opens and the URL of its value.
 */
public class AssetItem {
    private String filterName;
    private String link;
    private String url;

    public String getFilterName() {
        return filterName;
    }

    public String getLink() {
        return link;
    }

    public String getUrl() {
        return url;
    }
}
