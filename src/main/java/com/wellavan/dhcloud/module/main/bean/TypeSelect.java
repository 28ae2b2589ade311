/*
 * A Serializable id and name pair; both public fields start as empty strings.
 */
package com.wellavan.dhcloud.module.main.bean;

import java.io.Serializable;

public class TypeSelect implements Serializable {
    public String id = "";
    public String name ="";
}
