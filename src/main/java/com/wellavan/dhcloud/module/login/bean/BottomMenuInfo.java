/*
 * Serializable record for one bottom navigation tab; the MENU_TYPE constants are the menuId values
 * SelectedSupplier gives its default tabs.
 */
package com.wellavan.dhcloud.module.login.bean;

import java.io.Serializable;

public class BottomMenuInfo implements Serializable {
    public static final String MENU_TYPE_GOODS = "-2";
    public static final String MENU_TYPE_MAIN = "-1";
    public static final String MENU_TYPE_MINE = "-4";
    public static final String MENU_TYPE_SHOPPINGCART = "-3";
    public String icon;
    public String id;
    public String menuId;
    public String name;
    public String selectedIcon;
    public String url;
    public int index;
}
