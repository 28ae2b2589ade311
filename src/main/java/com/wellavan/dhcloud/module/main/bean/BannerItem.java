/*
 * Carries seven string fields with plain getters and setters and no validation. Every value,
 * including the ones whose names suggest a flag, a type or a link, is kept as raw text exactly as
 * it was set.
 */
package com.wellavan.dhcloud.module.main.bean;

public class BannerItem {
    /**
     * Held as a String rather than a boolean, so any text passes through unchanged; nothing here
     * parses it.
     */
    private String can_pop;
    private String cover;
    private String id;
    private String mediaType;
    private String pop_type;
    private String summary;
    private String urlDetail;

    /**
     * Accessor names keep the underscore spelling of their fields, such as getCan_pop and
     * getPop_type.
     */
    public String getCan_pop() {
        return can_pop;
    }

    public String getCover() {
        return cover;
    }

    public String getId() {
        return id;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getPop_type() {
        return pop_type;
    }

    public String getSummary() {
        return summary;
    }

    public String getUrlDetail() {
        return urlDetail;
    }

    public void setCan_pop(String can_pop) {
        this.can_pop = can_pop;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setPop_type(String pop_type) {
        this.pop_type = pop_type;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setUrlDetail(String urlDetail) {
        this.urlDetail = urlDetail;
    }
}
