package com.wellavan.dhcloud;

/**
 * The payer's callbacks from the payment screens: the outcome of a payment (onResp), the QR code
 * of a WeChat ("2") or Alipay ("1") payment (onCode), and a share (onShare).
 */
public interface SdkListener {

	void onResp(PayResponse payResponse);

	void onCode(CodeInfo codeInfo);

	void onShare(ShareInfo shareInfo);
}
