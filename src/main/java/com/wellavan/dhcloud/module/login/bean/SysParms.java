package com.wellavan.dhcloud.module.login.bean;

import java.io.Serializable;

/**
 * One system parameter of a supplier: the owning appId, its code and its value.
 */
public class SysParms implements Serializable {
    private String appId;
    private String code;
    private String value;

    public String getAppId() {
        return appId;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
