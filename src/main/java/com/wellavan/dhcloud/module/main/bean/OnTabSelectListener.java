/*
 * Callbacks from CommonTabLayout: onTabSelect for a newly chosen tab, onTabReselect for the
 * current one.
 */
package com.wellavan.dhcloud.module.main.bean;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
