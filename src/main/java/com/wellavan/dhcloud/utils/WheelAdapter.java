package com.wellavan.dhcloud.utils;

/**
 * Wheel adapter
 * See android.widget.Adapter
 */
public interface WheelAdapter {

    /**
     * @return The number of items.
     */
    public int getItemsCount();
    
    /**
     * @return The maximum length.
     * */
    
    public int getMaximumLength();

    /**
     * @param index The item index.
     * @return Item at index.
     */
    public String getItem(int index);

}
