package com.wellavan.dhcloud;

import android.app.Activity;
import android.content.Intent;

/**
 * Entry of the payment screens. openPay keeps the caller's listener, which the screens answer, and
 * opens WantToPayActivity for an order payment (type 0).
 */
public class DhCloudSdk {

	public static SdkListener listener;

	public static void openPay(Activity activity, String appKey, String dealerCode, String orderId,
			float payAmount, SdkListener sdkListener) {
		listener = sdkListener;
		Intent intent = new Intent(activity, WantToPayActivity.class);
		intent.putExtra("appKey", appKey);
		intent.putExtra("dealerCode", dealerCode);
		intent.putExtra("orderId", orderId);
		intent.putExtra("payAmount", payAmount);
		intent.putExtra("type", 0);
		activity.startActivity(intent);
	}
}
