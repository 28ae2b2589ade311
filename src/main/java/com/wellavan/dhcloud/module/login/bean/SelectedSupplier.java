/*
 * Serializable model of the supplier chosen at login: ids, branding, contacts, system parameters,
 * menus and bottom tabs. Most members are plain accessors. getBottomNavigationMenu fills four
 * default tabs when none were supplied. getMenuInfo returns a version-filtered copy of the menus
 * and rebuilds the static allMenusMap, which every instance shares.
 */
package com.wellavan.dhcloud.module.login.bean;

import app.util.AppUtils;

import android.text.TextUtils;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.BaseApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectedSupplier implements Serializable {
    private static final long serialVersionUID = 6934252067663453991L;
    private String checkClientLoginEnv; // 是否进行登入环境的校验
    private String customCode;
    private String customId;
    private String customName;
    private String directSales;
    private String hashCodeForMenuAndParm;
    private String isMERP;
    private String isMain;
    private String logoUrl;
    private String mainBrand;
    private String mainMobile;
    private ArrayList<MenuInfo> menuInfo;
    private String multipleTenant;
    // 是否校验模拟器
    private String notEmulatorCheck;
    private String region;
    private String salerMobile;
    private String salerName;
    private String salesOrgName;
    private String supplierId;
    private String supplierName;
    private ArrayList<SysParms> sysParms;
    private String tenantId;
    private String tenantName;
    private String tenantUid;
    private String tenantUserName;
    private int type;
    private ArrayList<BottomMenuInfo> bottomNavigationMenu;
    /**
     * Static, so one map serves all instances. Each getMenuInfo call with a non-null list rebuilds
     * it with every entry that has a non-empty id, including entries the version filter drops.
     */
    public static HashMap<String,MenuInfo> allMenusMap = new HashMap<>();

    /**
     * Returns the stored list when it has entries. Otherwise it stores and returns four tabs, in
     * the order main, goods, shopping cart, mine, named from the i18n context. Only menuId and
     * name are set, so index stays 0. Because the defaults are stored, later calls return the same
     * list.
     */
    public ArrayList<BottomMenuInfo> getBottomNavigationMenu() {
        if (bottomNavigationMenu == null || bottomNavigationMenu.isEmpty()) {
            bottomNavigationMenu = new ArrayList<>();

            BottomMenuInfo bottomMenuInfo = new BottomMenuInfo();
            bottomMenuInfo.menuId = BottomMenuInfo.MENU_TYPE_MAIN;
            bottomMenuInfo.name = BaseApplication.getI18nContext().getString(R.string.home_page);
            bottomNavigationMenu.add(bottomMenuInfo);

            bottomMenuInfo = new BottomMenuInfo();
            bottomMenuInfo.menuId = BottomMenuInfo.MENU_TYPE_GOODS;
            bottomMenuInfo.name = BaseApplication.getI18nContext().getString(R.string.shopping);
            bottomNavigationMenu.add(bottomMenuInfo);

            bottomMenuInfo = new BottomMenuInfo();
            bottomMenuInfo.menuId = BottomMenuInfo.MENU_TYPE_SHOPPINGCART;
            bottomMenuInfo.name = BaseApplication.getI18nContext().getString(R.string.shoppingcar);
            bottomNavigationMenu.add(bottomMenuInfo);

            bottomMenuInfo = new BottomMenuInfo();
            bottomMenuInfo.menuId = BottomMenuInfo.MENU_TYPE_MINE;
            bottomMenuInfo.name = BaseApplication.getI18nContext().getString(R.string.mine);
            bottomNavigationMenu.add(bottomMenuInfo);
        }
        return bottomNavigationMenu;
    }

    public String getCheckClientLoginEnv() {
        return checkClientLoginEnv;
    }

    public String getCustomCode() {
        return customCode;
    }

    public String getCustomId() {
        return customId;
    }

    public String getCustomName() {
        return customName;
    }

    public String getDirectSales() {
        return directSales;
    }

    public String getHashCodeForMenuAndParm() {
        return hashCodeForMenuAndParm;
    }

    public String getIsMERP() {
        return isMERP;
    }

    public String getIsMain() {
        return isMain;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getMainBrand() {
        return mainBrand;
    }

    public String getMainMobile() {
        return mainMobile;
    }

    /**
     * Null menus give a new empty list and leave allMenusMap untouched. Otherwise the result is a
     * copy, so removals do not change the stored list.
     */
    public ArrayList<MenuInfo> getMenuInfo() {
        if (menuInfo == null) {
            return new ArrayList<MenuInfo>();
        } else {
            ArrayList<MenuInfo> infos = new ArrayList<>(menuInfo);
            allMenusMap.clear();
            // Walks from the end so that removing the current entry does not shift entries still
            // to be visited. With duplicate ids, the earliest entry is put last and stays in the
            // map.
            for (int i = infos.size()-1; i >= 0; i--) {
                MenuInfo menuInfo = infos.get(i);
                if (!TextUtils.isEmpty(menuInfo.getId())) {
                    allMenusMap.put(menuInfo.getId(),menuInfo);
                }
                // An entry is dropped when comparing the app version against its maxver gives a
                // positive result. An empty maxver keeps the entry, and minver is not checked
                // here.
                if (!TextUtils.isEmpty(menuInfo.getMaxver()) && AppUtils.compareVersion(AppUtils.getSoftwareVersionName(), menuInfo.getMaxver()) > 0) {
                    // MenuInfo does not override equals, so this removes the first occurrence of
                    // this same object.
                    infos.remove(menuInfo);
                }
            }
            return infos;
        }
    }

    public String getMultipleTenant() {
        return multipleTenant;
    }

    public String getNotEmulatorCheck() {
        return notEmulatorCheck;
    }

    public String getRegion() {
        return region;
    }

    public String getSalerMobile() {
        return salerMobile;
    }

    public String getSalerName() {
        return salerName;
    }

    public String getSalesOrgName() {
        return salesOrgName;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    /**
     * Unlike getMenuInfo, returns the stored list directly, which may be null.
     */
    public ArrayList<SysParms> getSysParms() {
        return this.sysParms;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public String getTenantUid() {
        return tenantUid;
    }

    public String getTenantUserName() {
        return tenantUserName;
    }

    public int getType() {
        return type;
    }

    /**
     * Null or an empty list makes the next getBottomNavigationMenu call install the default tabs.
     */
    public void setBottomNavigationMenu(ArrayList<BottomMenuInfo> bottomMenuInfos) {
        bottomNavigationMenu = bottomMenuInfos;
    }

    public void setCheckClientLoginEnv(String s) {
        checkClientLoginEnv = s;
    }

    public void setCustomCode(String s) {
        customCode = s;
    }

    public void setCustomId(String s) {
        customId = s;
    }

    public void setCustomName(String s) {
        customName = s;
    }

    public void setDirectSales(String s) {
        directSales = s;
    }

    public void setHashCodeForMenuAndParm(String s) {
        hashCodeForMenuAndParm = s;
    }

    public void setIsMERP(String s) {
        isMERP = s;
    }

    public void setIsMain(String s) {
        isMain = s;
    }

    public void setLogoUrl(String s) {
        logoUrl = s;
    }

    public void setMainBrand(String s) {
        mainBrand = s;
    }

    public void setMainMobile(String s) {
        mainMobile = s;
    }

    /**
     * Stores the list itself; getMenuInfo later copies it instead of filtering it in place.
     */
    public void setMenuInfo(ArrayList<MenuInfo> arrayList) {
    	menuInfo = arrayList;
    }

    public void setMultipleTenant(String s) {
        multipleTenant = s;
    }

    public void setNotEmulatorCheck(String s) {
        notEmulatorCheck = s;
    }

    public void setRegion(String s) {
        region = s;
    }

    public void setSalerMobile(String s) {
        salerMobile = s;
    }

    public void setSalerName(String s) {
        salerName = s;
    }

    public void setSalesOrgName(String s) {
        salesOrgName = s;
    }

    public void setSupplierId(String s) {
        supplierId = s;
    }
    public void setSupplierName(String s) {
        supplierName = s;
    }

    public void setSysParms(ArrayList<SysParms> arrayList) {
        sysParms = arrayList;
    }

    public void setTenantId(String s) {
        tenantId = s;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public void setTenantUid(String uid) {
        tenantUid = uid;
    }

    public void setTenantUserName(String s) {
        tenantUserName = s;
    }

    public void setType(int i) {
        type = i;
    }

}
