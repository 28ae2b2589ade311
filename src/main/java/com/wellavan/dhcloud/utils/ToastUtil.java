/*
 * Keeps one shared Toast so repeated calls update and reshow it instead of queueing new toasts.
 * The Toast is created with the context of the first call and reused for every later call. A
 * different message replaces the text, while the same message is shown again without changing it.
 */
package com.wellavan.dhcloud.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 重用toast
 */

public class ToastUtil {

  private static String        lastMessage;
  protected static Toast       toast;
  private static long          lastShowTime, currentTime;

  public static void showToast(Context context, String message) {

    if (toast == null) {
      toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
      toast.show();
      lastShowTime = System.currentTimeMillis();
    } else {
      currentTime = System.currentTimeMillis();
      if (message.equals(lastMessage)) {
        if (currentTime - lastShowTime > 0) {
          toast.show();
        }
      } else {
        lastMessage = message;
        toast.setText(message);
        toast.show();
      }
    }
    lastShowTime = currentTime;
  }

  public static void showToast(Context context, int resId) {
    showToast(context,context.getString(resId));
  }

}
