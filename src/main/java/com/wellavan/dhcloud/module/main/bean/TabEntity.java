/*
 * Gives CommonTabLayout one tab's title and icons. The constructor sets the title and both icon
 * resources; the two icon URLs stay null unless assigned through the public fields.
 * CommonTabLayout shows a non-empty URL first and falls back to the resource otherwise.
 */
package com.wellavan.dhcloud.module.main.bean;

/**
 * One bottom tab: its title, its two icon resources and, for H5 tabs, its two icon URLs.
 */
public class TabEntity implements CustomTabEntity {
    public String title;
    public int selectedIcon;
    public int unSelectedIcon;
    public String selectedUrl;
    public String unSelectedUrl;

    public TabEntity(String title, int selectedIcon, int unSelectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public String getTabSelectedUrl() {
        return selectedUrl;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unSelectedIcon;
    }

    @Override
    public String getTabUnselectedUrl() {
        return unSelectedUrl;
    }
}
