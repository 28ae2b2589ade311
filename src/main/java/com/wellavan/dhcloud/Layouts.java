package com.wellavan.dhcloud;

/**
 * Layout of the Alipay QR screen (shared with the WeChat one).
 */
public abstract class Layouts {

	public static final int alipaySureLayout=R.layout.pay_qr_sure;
}
