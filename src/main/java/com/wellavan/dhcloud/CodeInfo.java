package com.wellavan.dhcloud;

/**
 * A payment QR code: code "1" Alipay or "2" WeChat, value the code's content.
 */
public class CodeInfo {

	public String code;
	public String value;
}
