/*
 * Fixed Chinese toast texts for the Alipay share outcomes: succeeded, cancelled, failed, denied
 * and unknown.
 */
package com.wellavan.dhcloud;

/**
 * Toasts of the Alipay share result.
 */
public abstract class Strings {

	public static final String shareSucceeded="分享成功";
	public static final String shareCancelled="分享已取消";
	public static final String shareFailed="分享失败";
	public static final String shareDenied="分享被拒绝";
	public static final String shareUnknownResult="分享结果未知";
}
