/*
 * Gives the Alipay QR screen its own names for view ids, each copied from a ViewIds constant so
 * both payment screens address the same views.
 */
package com.wellavan.dhcloud;

/**
 * View ids of the Alipay QR screen: the same views as the WeChat one (layout pay_qr_sure).
 */
public abstract class AlipaySureViewIds {

	public static final int qrImageViewId=ViewIds.qrImageViewId;
	public static final int tipViewId=ViewIds.tipViewId;
	public static final int payAmountViewId=ViewIds.payAmountViewId;
	public static final int estimatedFeeViewId=ViewIds.estimatedFeeViewId;
	public static final int arrivalViewId=ViewIds.arrivalViewId;
	public static final int cardNameViewId=ViewIds.cardNameViewId;
	public static final int cardNumViewId=ViewIds.cardNumViewId;
	public static final int showContentsViewId=ViewIds.showContentsViewId;
	public static final int prepaidAmountViewId=ViewIds.prepaidAmountViewId;
	/**
	 * The names differ from their sources here: brandFeeViewId takes ksfFeeViewId, finishButtonId
	 * takes finishButtonRefId and shareButtonId takes shareWxButtonId.
	 */
	public static final int brandFeeViewId=ViewIds.ksfFeeViewId;
	public static final int jxsFeeViewId=ViewIds.jxsFeeViewId;
	public static final int customerNameViewId=ViewIds.customerNameViewId;
	public static final int customerCodeViewId=ViewIds.customerCodeViewId;
	public static final int finishButtonId=ViewIds.finishButtonRefId;
	public static final int shareButtonId=ViewIds.shareWxButtonId;
	public static final int saveScreenshotButtonId=ViewIds.saveScreenshotButtonId;
}
