package com.wellavan.dhcloud.share;

/**
 * Settings of the Alipay share: the app id registered with Alipay (a placeholder, as the WeChat one).
 */
public class ShareConfig {

	public static final String appId = "YOUR_ZFB_APP_ID";
}
