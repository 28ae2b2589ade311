package com.wellavan.dhcloud.utils;

import java.util.ArrayList;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {

  // Values
  private int minValue;
  private int maxValue;
  
  // format
  private String format;
    
  private ArrayList items;

  /**
   * Default constructor
   */
  public NumericWheelAdapter() {
    this(0, 9);
  }

  /**
   * Constructor
   * @param minValue the wheel min value
   * @param maxValue the wheel max value
   */
  public NumericWheelAdapter(int minValue, int maxValue) {
    this(minValue, maxValue, null,null);
  }
  
  /**
   * Constructor
   * 
   * @param minValue
   *            the wheel min value
   * @param maxValue
   *            the wheel max value
   * @param letters
   *            the items used when minValue is not positive
   * @param format
   *            the format string
   */
  public NumericWheelAdapter(int minValue, int maxValue,
      ArrayList<String> letters, String format) {
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.items = letters;
    this.format = format;
  }

  @Override
  public int getItemsCount() {
    // When minValue is 0 and an item list is given, the list decides the count.
    return minValue == 0 && items != null ? items.size() : maxValue - minValue + 1;
  }

  @Override
  public String getItem(int index) {
    if (index >= 0 && index < getItemsCount()) {
      // Values are computed for a positive minValue, or for any minValue without an item list.
      // With min 1 and format "%02d", index 4 gives "05".
      if (minValue > 0 || items == null) {
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer
            .toString(value);
      } else {
        return (String) items.get(index);
      }
    }
    return null;
  }

  @Override
  public int getMaximumLength() {
    // Length of the wider bound, plus one for a minus sign. For -12..5 the result is 3.
    int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
    int maxLen = Integer.toString(max).length();
    if (minValue < 0) {
      maxLen++;
    }
    return maxLen;
  }

}
