/*
 * Sends GET or POST requests through a new xUtils HttpUtils for each call and reports the outcome
 * to an HttpCallback. The caller's tag is handed back unchanged, so one callback can tell several
 * requests apart. Both methods set the same cache options before sending, and the result arrives
 * later through the callback, not as a return value.
 */
package com.wellavan.dhcloud.utils;

public class HttpUtil {

  public static void get(String url, com.lidroid.xutils.http.RequestParams params, final String tag, final HttpCallback callback) {
    com.lidroid.xutils.HttpUtils utils = new com.lidroid.xutils.HttpUtils();
    // Cache expiry is set to 2000, and the cache size to half of the JVM's current total heap,
    // cast to int.
    utils.configCurrentHttpCacheExpiry(2000);
    long size = Runtime.getRuntime().totalMemory() / 2;
    Logger.i("size =" + (int) size);
    int sizeInt = (int) size;
    utils.configHttpCacheSize(sizeInt);
    utils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET,  
        url, 
        params, 
        new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
          
          @Override  
          public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {  
            error.printStackTrace();
            // Only the message string and the tag reach the callback; the HttpException itself is
            // just printed.
            callback.URLDownloadError(msg,tag);
          }  
          
          @Override  
          public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
            callback.URLDownloadSuccess(responseInfo,tag);
          }  
      });
  }
  
  /**
   * Identical to get apart from using the POST method.
   */
  public static void post(String url, com.lidroid.xutils.http.RequestParams params, final String tag, final HttpCallback callback) {
    com.lidroid.xutils.HttpUtils utils = new com.lidroid.xutils.HttpUtils();
    utils.configCurrentHttpCacheExpiry(2000);
    long size = Runtime.getRuntime().totalMemory() / 2;
    Logger.i("size =" + (int) size);
    int sizeInt = (int) size;
    utils.configHttpCacheSize(sizeInt);
    utils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,  
        url, 
        params, 
        new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
          
          @Override  
          public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {  
            error.printStackTrace();
            callback.URLDownloadError(msg,tag);
          }  
          
          @Override  
          public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
            callback.URLDownloadSuccess(responseInfo,tag);
          }  
      }); 
  }
}
