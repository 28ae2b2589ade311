// Stand-in for the Baidu map SDK (com.baidu.mapapi.common): its initialisation error.
package com.baidu.mapapi.common;

public class BaiduMapSDKException extends RuntimeException {
    public BaiduMapSDKException(String message) {
        super(message);
    }
}
