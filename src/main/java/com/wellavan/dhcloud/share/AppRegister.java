/*
 * When the broadcast this receiver is registered for arrives, it creates a WeChat API handle from
 * the given context and registers the app ID with it.
 */
package com.wellavan.dhcloud.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null, false);
		msgApi.registerApp("YOUR_WX_APP_ID");
	}
}
