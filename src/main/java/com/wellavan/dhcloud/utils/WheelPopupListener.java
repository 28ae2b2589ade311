package com.wellavan.dhcloud.utils;

/**
 * Answers of a WheelPopup: the picked position, or a cancel. tag names the wheel that was shown.
 */
public interface WheelPopupListener {

  public void ChangerWheelSelect(int position, String tag);

  public void ChangerWheelCancel(String tag);

}
