/*
 * Describes a tab by its title, plus selected and unselected icons given both as int ids and as
 * URL strings.
 */
package com.wellavan.dhcloud.module.main.bean;

public interface CustomTabEntity {
     String getTabTitle();

     int getTabSelectedIcon();

     String getTabSelectedUrl();

     int getTabUnselectedIcon();

     String getTabUnselectedUrl();
}
