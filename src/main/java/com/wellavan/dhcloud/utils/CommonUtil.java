/*
 * Static helpers for images, byte streams, files, money text and opening web pages, with no state
 * shared between methods. extractThumbNail reads an image's bounds first, picks a sample factor,
 * decodes, scales to the target aspect and can cut out the center. getHtmlByteArray opens a URL
 * and passes its stream to inputStreamToByte. jumpH5 and jumpH5OnlineLoan build a query string and
 * start a VIEW intent with it. readFromFile, inputStreamToByte and getHtmlByteArray log or print
 * failures and return null instead of throwing.
 */
package com.wellavan.dhcloud.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import junit.framework.Assert;

public class CommonUtil {

  /**
   * The bytes come from the platform default charset, and NO_WRAP keeps the Base64 on one line
   * with no trailing newline.
   */
  public static String Base64EncodeString(String str){
    return Base64.encodeToString(str.getBytes(),Base64.NO_WRAP);
  }

  public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    // PNG is lossless, so the quality value of 100 has no effect here.
    bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
    // The pixels are already written into output, so recycling does not affect the returned bytes;
    // the caller must not use bmp after passing true.
    if (needRecycle) {
      bmp.recycle();
    }

    byte[] result = output.toByteArray();
    try {
      output.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * Height comes before width in the arguments. With crop the image is scaled to cover the whole
   * box and its center is cut out; without crop it is scaled to fit inside the box, so one side
   * may come out smaller.
   */
  public static Bitmap extractThumbNail(final String path, final int height,
      final int width, final boolean crop) {
    // This is JUnit's Assert, so a null or empty path or a non-positive size throws
    // AssertionFailedError instead of returning null.
    Assert.assertTrue(path != null && !path.equals("") && height > 0 && width > 0);
    Bitmap bitmap = null;
    BitmapFactory.Options options = new BitmapFactory.Options();
    try {
      // With inJustDecodeBounds the decoder only fills outWidth and outHeight and returns no
      // bitmap, which is why the recycle is guarded by a null check.
      options.inJustDecodeBounds = true;
      bitmap = BitmapFactory.decodeFile(path, options);
      if (null != bitmap) {
        bitmap.recycle();
      }
      Logger.i("extractThumbNail: round=" + width + "x" + height + ", crop=" + crop);
      // beX and beY say how many times larger the source is than the box on each axis.
      final double beX = options.outWidth * 1.0 / width;
      final double beY = options.outHeight * 1.0 / height;
      Logger.i("extractThumbNail: extract beX = " + beX + ", beY = " + beY);
      // Crop takes the smaller ratio so the decoded image still covers the box, no crop the
      // larger. Example: a 4000x3000 file into width 200, height 100 gives beX 20 and beY 30; crop
      // picks 20, no crop picks 30.
      options.inSampleSize = crop ? beY > beX ? (int) beX : (int) beY : beY < beX ? (int) beX
          : (int) beY;
      // Ratios under 2 truncate to 0 or 1, and both mean decoding at full size.
      if (options.inSampleSize <= 1) {
        options.inSampleSize = 1;
      }
      // Raises the factor until source pixels divided by it are at most 4096*675; in the example
      // 12,000,000 / 20 is 600,000, so 20 stays.
      while ((options.outHeight * options.outWidth / options.inSampleSize) > 4096 * 675) {
        options.inSampleSize++;
      }

      int newHeight = height;
      int newWidth = width;
      // The target keeps the source aspect ratio: with crop (beY > beX) newWidth stays 200 and
      // newHeight is 200*3000/4000 = 150; without crop newHeight stays 100 and newWidth is
      // 100*4000/3000 = 133.
      if (crop) {
        if (beY > beX) {
          newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
        } else {
          newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
        }
      } else {
        if (beY < beX) {
          newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
        } else {
          newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
        }
      }
      options.inJustDecodeBounds = false;
      Logger.i("bitmap required size=" + newWidth + "x" + newHeight + ", orig="
          + options.outWidth + "x" + options.outHeight + ", sample=" + options.inSampleSize);
      bitmap = BitmapFactory.decodeFile(path, options);
      if (bitmap == null) {
        Logger.i("bitmap decode failed");
        return null;
      }
      Logger.i("bitmap decoded size=" + bitmap.getWidth() + "x" + bitmap.getHeight());
      // The sampled decode only gets near the wanted size, so this step brings it to exactly
      // newWidth x newHeight.
      final Bitmap bm = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
      if (null != bm) {
        bitmap.recycle();
        bitmap = bm;
      }

      if (crop) {
        // Offsets are half the surplus on each axis, so 200x150 cut to 200x100 starts at x 0, y
        // 25.
        final Bitmap cropped = Bitmap
            .createBitmap(bitmap, (bitmap.getWidth() - width) >> 1,
                (bitmap.getHeight() - height) >> 1, width, height);
        if (cropped == null) {
          return bitmap;
        }

        bitmap.recycle();
        Logger.i("bitmap croped size=" + cropped.getWidth() + "x" + cropped.getHeight());
        bitmap = cropped;

      }
    } catch (java.lang.OutOfMemoryError e) {
      // An out-of-memory error while decoding is logged and gives a null result instead of ending
      // the app.
      Logger.i("decode bitmap failed: " + e.getMessage());
      bitmap = null;
    }
    return bitmap;
  }

  /*
   * 获取Url网页转化为byte[]
   */
  public static byte[] getHtmlByteArray(final String url) {
    URL htmlUrl = null;
    InputStream inStream = null;
    HttpURLConnection connection = null;
    try {
      htmlUrl = new URL(url);
      connection = (HttpURLConnection) htmlUrl.openConnection();
      // Only a 200 response opens the stream; any other code or an exception leaves inStream null,
      // which inputStreamToByte turns into a null result through its catch.
      if (connection.getResponseCode() == 200) {
        inStream = connection.getInputStream();
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    byte[] result = inputStreamToByte(inStream);
    if (inStream != null) {
      try {
        inStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (connection != null) {
      connection.disconnect();
    }
    return result;
  }


  /**
   * Reads one byte at a time until end of stream and leaves is open; a null stream or any read
   * error is printed and yields null.
   */
  public static byte[] inputStreamToByte(InputStream is) {
    try {
      ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
      int ch;
      while ((ch = is.read()) != -1) {
        bytestream.write(ch);
      }
      byte imgdata[] = bytestream.toByteArray();
      bytestream.close();
      return imgdata;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  
  /**
   * Only dealerCode is URL-encoded with UTF-8, so "a b" becomes "a+b"; productId goes in as given,
   * and url must not carry a query yet because "?" is added. The VIEW intent opens the result in
   * whatever app handles the link.
   */
  public static void jumpH5(Context context,String url,String productId,String dealerCode){

    String param1;
    try {
      param1 = URLEncoder.encode(dealerCode, "UTF-8");
      StringBuffer totalUrl = new StringBuffer();
      url = totalUrl.append(url).append("?dealerCode=")
          .append(param1).append("&productId=").append(productId).toString();
      Logger.i("url=" + url);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    Intent intent = new Intent();
    intent.setAction("android.intent.action.VIEW");  
    Uri content_url = Uri.parse(url);
    intent.setData(content_url);
    context.startActivity(intent);

  }

  /**
   * Every parameter is joined with "&", so url must already contain a "?" query, and the values
   * are appended without encoding.
   */
  public static void jumpH5OnlineLoan(Context context,String url,String srcAmount,String overdueDate,String orderId){

    StringBuffer totalUrl = new StringBuffer();
    String total = totalUrl.append(url).append("&srcAmount=")
          .append(srcAmount).append("&overdueDate=").append(overdueDate).append("&orderId=").append(orderId).toString();
    Logger.i("url=" + total);
    Intent intent = new Intent();
    intent.setAction("android.intent.action.VIEW");  
    Uri content_url = Uri.parse(total);
    intent.setData(content_url);
    context.startActivity(intent);

  }

  /**
   * len -1 becomes the file length, e.g. 100 for a 100-byte file; any offset above 0 then fails
   * the bounds check, so -1 only works as "whole file from offset 0".
   */
  public static byte[] readFromFile(final String fileName, int offset, int len) {

    if (fileName == null) {
      return null;
    }

    File file = new File(fileName);
    if (!file.exists()) {

      Logger.i("readFromFile: file not found");
      return null;
    }

    if (len == -1) {

      len = (int) file.length();
    }

    Logger.i("readFromFile : offset = " + offset + " len = " + len + " offset + len = "
        + (offset + len));

    if (offset < 0) {
      Logger.i("readFromFile invalid offset:" + offset);
      return null;
    }
    if (len <= 0) {
      Logger.i("readFromFile invalid len:" + len);
      return null;
    }
    // Example: offset 10 and len 20 on a 25-byte file give 30 > 25, so null is returned.
    if ((offset + len) > (int) file.length()) {
      Logger.i("readFromFile invalid file len:" + file.length());
      return null;
    }

    byte[] b = null;
    RandomAccessFile in = null;
    try {
      in = new RandomAccessFile(fileName, "r");

      b = new byte[len];

      in.seek(offset);
      // readFully either fills all len bytes or throws, and the catch sets b to null, so a partial
      // buffer is not returned.
      in.readFully(b);

      in.close();

    } catch (Exception e) {
      Logger.i("readFromFile : errMsg = " + e.getMessage());
      e.printStackTrace();
      b = null;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return b;
  }
  
  /**
   * Rounds half-up to two places with BigDecimal before formatting, because DecimalFormat on its
   * own rounds half-even: 0.125 gives "0.13" here where formatting alone gives "0.12", and 3 gives
   * "3.00". The decimal separator follows the default locale.
   */
  public static String totalMoney(double capitalSum){
    BigDecimal bigDecimal = new BigDecimal(capitalSum).setScale(2, BigDecimal.ROUND_HALF_UP);
    DecimalFormat decimalFormat = new DecimalFormat( "0.00"); 
    String realytotalMoney = decimalFormat.format(bigDecimal.doubleValue());
    return realytotalMoney;
  }
  
 
}
