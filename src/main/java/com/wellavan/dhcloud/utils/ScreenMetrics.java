/*
 * Captures the screen's pixel width and height, its density scale and its density dpi once, when
 * built from an Activity, and hands them out through getters. The values are never refreshed, so
 * after a rotation a new instance is needed to get the swapped width and height.
 */
package com.wellavan.dhcloud.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenMetrics {
    private int     screenWidth;
    private int     screenHeight;
    private float   density;
    private int densityDpi;
    
    public ScreenMetrics(Activity activity){
        initMetrics(activity);
    }
    
    private void initMetrics(Activity activity){
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
        densityDpi = metrics.densityDpi;
    }

    public float getDensity() {
        return density;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    public int getHeight() {
        return screenHeight;
    }

    public int getWidth() {
        return screenWidth;
    }
    
}
