package com.wellavan.dhcloud.module.login.bean;

/**
 * A version check's answer: the newest client and its URL, the version to hint at and its URL,
 * isforce ("1" forces the upgrade) and the upgrade message.
 */
public class VersionCheckItem {
    private String clientversion;
    private String clienturl;
    private String hintClientVersion;
    private String hintClientUrl;
    private String isforce;
    private String msg;

    public String getClientversion() {
        return clientversion;
    }

    public String getClienturl() {
        return clienturl;
    }

    public String getHintClientVersion() {
        return hintClientVersion;
    }

    public String getHintClientUrl() {
        return hintClientUrl;
    }

    public String getIsforce() {
        return isforce;
    }

    public String getMsg() {
        return msg;
    }
}
