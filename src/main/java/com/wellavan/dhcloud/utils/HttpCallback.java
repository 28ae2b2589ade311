/*
 * Callback pair for HttpUtil requests, each receiving the tag sent with the request.
 */
package com.wellavan.dhcloud.utils;

public interface HttpCallback {

  public void URLDownloadSuccess(
      com.lidroid.xutils.http.ResponseInfo<String> result,String tag);

  public void URLDownloadError(String strMsg,String tag);

}
